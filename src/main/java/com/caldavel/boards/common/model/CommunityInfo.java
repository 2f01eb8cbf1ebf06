/*
 * Serializable record that ties a community id and name to a board id; Node exposes it in JSON
 * through getCommunity.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

public class CommunityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String communityId;
	private String communityName;
	private String boardId;
	
	
	/**
	 * Prints all three values, including any that are null.
	 */
	@Override
	public String toString() {
		return "CommunityInfo [communityId=" + communityId + ", communityName="
				+ communityName + ", boardId=" + boardId + "]";
	}

	/**
	 * This is the only constructor, so every instance starts with all three values set; none of
	 * them is checked, and nulls are stored as given.
	 */
	public CommunityInfo (String communityId, String communityName, String boardId) {
		this.communityId = communityId;
		this.communityName = communityName;
		this.boardId = boardId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getCommunityId() {
		return communityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}
}

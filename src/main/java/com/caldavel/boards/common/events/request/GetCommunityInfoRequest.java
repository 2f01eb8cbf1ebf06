/*
 * Carries a board id in and community info back out. The constructor sets only the board id, and
 * the info stays null until setCommunityInfo is called.
 */
package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.model.CommunityInfo;

public class GetCommunityInfoRequest  extends RestRequest
{
	private String boardId;

	private CommunityInfo communityInfo;
	
	public GetCommunityInfoRequest(String boardId)
	{	
		this.boardId = boardId;
	}

	public String getBoardId()
	{
		return boardId;
	}

	public CommunityInfo getCommunityInfo()
	{
		return communityInfo;
	}

	public void setCommunityInfo(CommunityInfo communityInfo)
	{
		this.communityInfo = communityInfo;
	}
}

package com.caldavel.boards.data.model;

import com.caldavel.boards.common.enums.Role;

/**
 * The role a user holds on a board (one OA_ACLENTRY row)
 * 
 */
public class BoardRole {

	/**
	 * Mutable bean; both fields stay null until set, and nothing here checks them.
	 */
	private String boardId;
	private Role role;

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	@Override
	public String toString() {
		return "BoardRole [boardId=" + boardId + ", role=" + role + "]";
	}
}

/*
 * User subclass that copies a User's fields at construction and adds a role, a public role and a
 * community-board flag. The two roles stay null and the flag stays false until their setters run.
 */
package com.caldavel.boards.common.model;

import com.caldavel.boards.common.enums.Role;

public class BoardMember extends User 
{
	private static final long serialVersionUID = 1L;
	private Role role				= null;
	private Role publicRole			= null;
	private boolean communityBoard	= false;

	/**
	 * Reads from user without a null check, so a null argument throws NullPointerException. It
	 * copies the external flag as well.
	 */
	public BoardMember(User user) {
		setActivitiesId(user.getActivitiesId());
		setAdmin(user.isAdmin());
		setEmail(user.getEmail());
		setExternal(user.isExternal());
		setName(user.getName());
		setUserId(user.getUserId());
		setUserMeta(user.getUserMeta());
		
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Role getRole() {
		return role;
	}

	public void setPublicRole(Role publicRole) {
		this.publicRole = publicRole;
	}

	public Role getPublicRole() {
		return publicRole;
	}

	public void setCommunityBoard(boolean communityBoard) {
		this.communityBoard = communityBoard;
	}

	public boolean isCommunityBoard() {
		return communityBoard;
	}
}

/*
 * Plain holder pairing a community id with the Role a user holds in that community, plus a
 * toString that prints both fields.
 */
package com.caldavel.boards.data.model;

import com.caldavel.boards.common.enums.Role;

/**
 * The role a user holds in a community (SNCOMM.MEMBER / GROUPMEMBER row)
 * 
 */
public class CommunityRole {

	private String communityId;
	private Role role;

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	@Override
	public String toString() {
		return "CommunityRole [communityId=" + communityId + ", role=" + role + "]";
	}
}

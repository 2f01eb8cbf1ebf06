/*
 * Links a node id and a role id to a User and a member type, and maps the role id to a fixed
 * permission mask.
 */
package com.caldavel.boards.common.model;

public class Member {
	
	private String nodeId;
	private String roleId;
	
	@Override
	public String toString() {
		return "Member [nodeId=" + nodeId + ", roleId=" + roleId
				+ ", memberType=" + memberType + ", user=" + user + "]";
	}

	private int memberType = 0;
	private User user;
	
	public void setUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public int getMemberType() {
		return memberType;
	}

	// Permission bit mask for the member's role
	public int getMask() {
		// roleId must not be null here, or equals throws NullPointerException; any role other than
		// "reader" and "member", for example "owner", falls through to the last mask.
		if (roleId.equals("reader")) {
			return 262146;
		} else if (roleId.equals("member")) {
			return 483234;
		} else {
			return 524287;
		}
	}
}

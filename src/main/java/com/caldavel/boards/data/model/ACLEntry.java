/*
 * Holds one access entry for a board: the member's id, name, access type and node-level role, plus
 * the linked profile's external id, community access type and dynamic value. It is a plain mutable
 * bean with no checks; each field starts null, or 0 for profileDynamic, until set.
 */
package com.caldavel.boards.data.model;

import com.caldavel.boards.common.enums.Role;

/**
 * A single entry in a boards access control list
 * 
 */
public class ACLEntry {
	private String memberId;
	private String memberName;
	/**
	 * Both memberType and profileType use AccessType but describe different things: the member's
	 * own access versus the profile's community access.
	 */
	private AccessType memberType;
	private Role memberRole; 		// The node level role
	private String profileEXID;
	private AccessType profileType;	// the community access type
	private int profileDynamic;		// the dynamic value for non-community access
	
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getMemberName() {
		return memberName;
	}
	public AccessType getMemberType() {
		return memberType;
	}
	public void setMemberType(AccessType memberType) {
		this.memberType = memberType;
	}
	public Role getMemberRole() {
		return memberRole;
	}
	public void setMemberRole(Role memberRole) {
		this.memberRole = memberRole;
	}
	public void setProfileEXID(String profID) {
		this.profileEXID = profID;
	}
	public String getProfileEXID() {
		return profileEXID;
	}
	public void setProfileType(AccessType profileType) {
		this.profileType = profileType;
	}
	public AccessType getProfileType() {
		return profileType;
	}
	public void setProfileDynamic(int profileDynamic) {
		this.profileDynamic = profileDynamic;
	}
	public int getProfileDynamic() {
		return profileDynamic;
	}	
		
}

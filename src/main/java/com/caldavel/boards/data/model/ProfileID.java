package com.caldavel.boards.data.model;

/**
 * The profile ID of a user that marries the users two forms of id
 * 
 */
public class ProfileID {
	/**
	 * Both ids start null and are set independently, so either may be missing.
	 */
	private String exId;
	private String memberId;

	@Override
	public String toString() {
		return "ProfileID [exId=" + exId + ", memberId=" + memberId + "]";
	}

	public String getExId() {
		return exId;
	}
	public void setExId(String exId) {
		this.exId = exId;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}    
}

/*
 * Serializable user record: ids, display name, email, locale, admin and external flags, and an
 * attached UserMetaData. Fields are filled by the two-argument constructor or the setters, and
 * toString prints every field except external.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String activitiesId;
	private String name;
	private String email;
	private String locale;
	private UserMetaData userMeta;


	/**
	 * userMeta is appended through String.valueOf, so an unset value prints as null.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
		.append("User [userId=").append(userId)
		.append(", activitiesId=").append(activitiesId)
		.append(", name=").append(name)	
		.append(", email=").append(email)
		.append(", userMeta=").append(userMeta)
		.append(", admin=").append(admin)
		.append(" locale=").append(locale)
		.append("]")
		.toString();
	}

	/**
	 * Both flags start false, so a User from either constructor is non-admin and non-external
	 * until the setters change that.
	 */
	private boolean admin = false;
	private boolean external = false;

	
	/**
	 * Leaves every reference field null and both flags false; frameworks that need a no-argument
	 * constructor can build the object this way.
	 */
	public User() {
		
	}
	
	/**
	 * Sets only userId and name; activitiesId, email, locale and userMeta stay null.
	 */
	public User(String userId, String name) {
		this.userId = userId;
		this.name = name;
	}
	

	public String getUserId() {
		return userId;
	}

	public void setUserId(String id) {
		this.userId = id;
	}
	
	public void setActivitiesId(String activitiesId) {
		this.activitiesId = activitiesId;
	}
	
	public String getActivitiesId() {
		return activitiesId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUserMeta(UserMetaData userMeta) {
		this.userMeta = userMeta;
	}

	public UserMetaData getUserMeta() {
		return this.userMeta;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isAdmin() {
		return admin;
	}
	
	public void setExternal(boolean external) {
		this.external = external;
	}

	public boolean isExternal() {
		return external;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getLocale() {
		return this.locale;
		
	}
	
	
}

/*
 * Serializable holder of three numeric values and one timestamp. Each is read and written through
 * plain accessors, and toString prints them in a bracketed name=value form.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class ActivitiesMeta implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Typed as Number, so any numeric subclass such as Integer or Long can be stored here, and
	 * callers must convert it before doing arithmetic.
	 */
	private Number priority;
	private Timestamp lastAccessed;
	private Number following;
	private Number favourite;
	
	public Number getPriority() {
		return priority;
	}
	public void setPriority(Number priority) {
		this.priority = priority;
	}
	public Timestamp getLastAccessed() {
		return lastAccessed;
	}
	public void setLastAccessed(Timestamp lastAccessed) {
		this.lastAccessed = lastAccessed;
	}
	public Number getFollowing() {
		return following;
	}
	public void setFollowing(Number following) {
		this.following = following;
	}
	public Number getFavourite() {
		return favourite;
	}
	public void setFavourite(Number favourite) {
		this.favourite = favourite;
	}
	/**
	 * Fields that were never set print as the text null, because StringBuilder.append of a null
	 * object appends that word.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ActivitiesMeta [priority=");
		builder.append(priority);
		builder.append(", lastAccessed=");
		builder.append(lastAccessed);
		builder.append(", following=");
		builder.append(following);
		builder.append(", favourite=");
		builder.append(favourite);
		builder.append("]");
		return builder.toString();
	}
}

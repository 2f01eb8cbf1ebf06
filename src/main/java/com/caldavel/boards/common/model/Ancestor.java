/*
 * Serializable record of one ancestor in a hierarchy. The constructor sets its id, name, type
 * string and int level. An optional Role starts null and is filled in later only through setRole.
 */
package com.caldavel.boards.common.model;

import com.caldavel.boards.common.enums.Role;

import java.io.Serializable;

public class Ancestor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ancestorId;
	private String ancestorName;
	private String ancestorType;
	private int level;
	private Role role = null;
	
	/**
	 * Routes each argument through its setter, so a subclass overriding a setter sees the
	 * constructor's values. The role is not set here.
	 */
	public Ancestor(String aId, String aName, String aType, int level)
	{
		setAncestorId(aId);
		setAncestorName(aName);
		setAncestorType(aType);
		setLevel(level);
	}

	public String getAncestorId() {
		return ancestorId;
	}

	public void setAncestorId(String ancestorId) {
		this.ancestorId = ancestorId;
	}

	public String getAncestorName() {
		return ancestorName;
	}

	public void setAncestorName(String ancestorName) {
		this.ancestorName = ancestorName;
	}

	public String getAncestorType() {
		return ancestorType;
	}

	public void setAncestorType(String ancestorType) {
		this.ancestorType = ancestorType;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public Role getRole() {
		return role;
	}
}

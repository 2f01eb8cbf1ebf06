/*
 * Type-ahead result for a person. It extends TypeAheadEntry with an email string and an external
 * flag; both are set in the constructor and can be changed later through setters.
 */
package com.caldavel.boards.common.model;

public class TypeAheadPerson extends TypeAheadEntry {
	private static final long serialVersionUID = 1L;
	private String email;
	private boolean external;
	
	/**
	 * Prints id, category, name and email; the external flag does not appear in the output.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
				.append("TypeAheadPerson [id=").append(super.getId())
				.append(", category=").append(super.getCategory())
				.append(", name=").append(super.getName())
				.append(", email=").append(email)
				.append("]")
				.toString();
	}

	/**
	 * email is assigned directly while external goes through setExternal; both simply store the
	 * argument.
	 */
	public TypeAheadPerson(String id, String category, String name, String email, boolean external) {
		super(id, category, name);
		this.email = email;
		setExternal(external);
	}


	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}

	public void setExternal(boolean external) {
		this.external = external;
	}
	
	public boolean isExternal() {
		return external;
	}
	
	
	
}

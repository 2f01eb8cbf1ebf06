/*
 * Type-ahead result for a file. It adds visibility and url to the id, category and name kept by
 * TypeAheadEntry, and toString prints all five.
 */
package com.caldavel.boards.common.model;

public class TypeAheadFile extends TypeAheadEntry {
	private static final long serialVersionUID = 1L;
	private String visibility;
	private String url;
	
	@Override
	public String toString() {
		return new StringBuilder()
				.append("TypeAheadPerson [id=").append(super.getId())
				.append(", category=").append(super.getCategory())
				.append(", name=").append(super.getName())
				.append(", visibility=").append(visibility)
				.append(", url=").append(url)
				.append("]")
				.toString();
	}

	/**
	 * The superclass stores id, category and name first; visibility and url then go through their
	 * setters, which store the arguments unchanged, nulls included.
	 */
	public TypeAheadFile(String id, String category, String name, String visibility, String url) {
		super(id, category, name);
		setVisibility(visibility);
		setURL(url);
	}


	public String getVisibility() {
		return visibility;
	}
	
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	
	public String getURL() {
		return url;
	}
	
	public void setURL(String  url) {
		this.url = url;
	}

}

package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A user's settings for one board: pinned, and the tile categories it is in. */
public class BoardUserConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private boolean isPinned;
	/**
	 * Starts empty, so it is never null unless setCategoryIds(null) is called. The getter returns
	 * this list itself.
	 */
	private List<Integer> categoryIds = new ArrayList<Integer>();

	/** @return the board id */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Named getIsPinned, so the bean property name is "isPinned", not "pinned".
	 */
	public boolean getIsPinned() {
		return isPinned;
	}

	public void setIsPinned(boolean isPinned) {
		this.isPinned = isPinned;
	}

	public List<Integer> getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(List<Integer> categoryIds) {
		this.categoryIds = categoryIds;
	}
}

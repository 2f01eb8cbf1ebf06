/*
 * A search hit with an id, a category and a name that is fixed once built. Hits sort by name, with
 * case ignored.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.util.Comparator;

/** A search result: sorted by name, ignoring case. */
public class TypeAheadEntry implements Serializable, Comparable<TypeAheadEntry> {

	private static final long serialVersionUID = 1L;
	/**
	 * Null names sort first. Case is ignored, so "beta" sorts before "Gamma", and "Apple" and
	 * "apple" compare as equal (0).
	 */
	private static final Comparator<String> BY_NAME = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);
	private String id;
	private String category;
	private String name;

	public TypeAheadEntry(String id, String category, String name) {
		this.id = id;
		this.category = category;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(TypeAheadEntry other) {
		// Only the name takes part, so two entries with different ids but the same name in any
		// case compare as 0.
		return BY_NAME.compare(name, other.name);
	}

	@Override
	public String toString() {
		return "TypeAheadEntry [id=" + id + ", category=" + category + ", name=" + name + "]";
	}
}

/*
 * Node subtype that can carry an optional, ordered list of Ancestor entries, created lazily on the
 * first indexed insertion.
 */
package com.caldavel.boards.common.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ToDoListNode extends Node {
	

	private static final long serialVersionUID = 1L;
	//optionally set
	private List<Ancestor> ancestors = null;
	
	/**
	 * Inserts at pos, where pos equal to the size appends: with 2 ancestors, pos 2 appends and pos
	 * 3 returns false with nothing added. A negative pos reaches List.add and throws
	 * IndexOutOfBoundsException.
	 */
	@JsonIgnore
	public boolean addAncestorByIndex(Ancestor ancestor, int pos) {
		if(getAncestors() == null) {
			setAncestors(new ArrayList<Ancestor>());
		}
		if(pos > getAncestors().size())
			return false;
		getAncestors().add(pos, ancestor);
		return true;
	}
	
	public void setAncestors(List<Ancestor> ancestors) {
		this.ancestors = ancestors;
	}



	public List<Ancestor> getAncestors() {
		return ancestors;
	}
	
}

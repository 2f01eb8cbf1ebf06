/*
 * A serializable bean of an id and a name. The id is a boxed Integer, so it stays null until setId
 * is called.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

/** A category a user sorts board tiles into. */
public class BoardTileCategory implements Serializable {

	/**
	 * A fixed serial version keeps instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

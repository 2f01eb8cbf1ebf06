/*
 * A serializable pair of an id and a colour string. Both are plain bean properties with no checks,
 * and the boxed id is null until it is set.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

/** A colour offered for cards or tiles (boardsConfig.json). */
public class ColorLabelConfigurationObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String color;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}

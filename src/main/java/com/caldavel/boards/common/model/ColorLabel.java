/*
 * Serializable pairing of an integer id with a label string.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

public class ColorLabel implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String lbl;

	public Integer getId() {
		return id;
	}

	public void setId(Integer colorId) {
		this.id = colorId;
	}

	public String getLbl() {
		return lbl;
	}

	public void setLbl(String label) {
		this.lbl = label;
	}

	/**
	 * The printed names are colorId and label, not the field names id and lbl.
	 */
	@Override
	public String toString() {
		return "ColorLabel [colorId=" + id + ", label=" + lbl + "]";
	}

}

/*
 * Serializable bean holding one theme's settings: an int themeId plus color and cssClassName
 * strings, read and written through plain getters and setters with no checks.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

public class ThemeConfigurationObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int getThemeId() {
		return themeId;
	}
	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getCssClassName() {
		return cssClassName;
	}
	public void setCssClassName(String cssClassName) {
		this.cssClassName = cssClassName;
	}

	/**
	 * themeId starts at 0 and both strings start null until their setters run.
	 */
	private int themeId;
	private String color;
	private String cssClassName;
	
	
}

/*
 * Serializable holder for static board settings: theme settings, two separate lists of color-label
 * settings, and the names of default lists. Each getter returns the stored list itself, so changes
 * made through it change this object, and every list stays null until its setter runs.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BoardsStaticConfigurationObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private ArrayList<ThemeConfigurationObject> themesConfig;
	private ArrayList<ColorLabelConfigurationObject> colorsConfig;
	/**
	 * Kept apart from colorsConfig even though both hold the same element type.
	 */
	private ArrayList<ColorLabelConfigurationObject> tileColorsConfig;

	private ArrayList<String> defaultLists;
	
	public BoardsStaticConfigurationObject() {
		super();
	}

	public ArrayList<ThemeConfigurationObject> getThemesConfig() {
		return themesConfig;
	}

	public void setThemesConfig(ArrayList<ThemeConfigurationObject> themesConfig) {
		this.themesConfig = themesConfig;
	}

	public ArrayList<ColorLabelConfigurationObject> getColorsConfig() {
		return colorsConfig;
	}

	public void setColorsConfig(ArrayList<ColorLabelConfigurationObject> colorsConfig) {
		this.colorsConfig = colorsConfig;
	}

	public ArrayList<String> getDefaultLists() {
		return defaultLists;
	}

	public void setDefaultLists(ArrayList<String> defaultLists) {
		this.defaultLists = defaultLists;
	}

	public void setTileColorsConfig(
			ArrayList<ColorLabelConfigurationObject> tileColorsConfig) {
		this.tileColorsConfig = tileColorsConfig;
	}

	public ArrayList<ColorLabelConfigurationObject> getTileColorsConfig() {
		return tileColorsConfig;
	}
	
	
}

/*
 * Serializable holder for three per-user lists: board tile categories, board user configs and tile
 * color labels. Each list starts null rather than empty. The setters store the given list
 * reference itself, so the caller and this object share that same list.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserMetaData implements Serializable{

	private static final long serialVersionUID = 1L;
	private ArrayList<BoardTileCategory> boardTileCategories = null;
	private ArrayList<BoardUserConfig> boardUserConfigs = null;
	private ArrayList<TileColorLabel> tileColorLabels = null;
	

	/**
	 * Static accessor for the serialVersionUID constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public ArrayList<BoardTileCategory> getBoardTileCategories() {
		return boardTileCategories;
	}

	public void setBoardTileCategories(ArrayList<BoardTileCategory> categories) {
		this.boardTileCategories = categories;
	}

	public ArrayList<BoardUserConfig> getBoardUserConfigs() {
		return boardUserConfigs;
	}

	public void setBoardUserConfigs(ArrayList<BoardUserConfig> boardConfigs) {
		this.boardUserConfigs = boardConfigs;
	}

	public void setTileColorLabels(ArrayList<TileColorLabel> tileColors) {
		this.tileColorLabels = tileColors;
	}

	public ArrayList<TileColorLabel> getTileColorLabels() {
		return this.tileColorLabels;
	}

}

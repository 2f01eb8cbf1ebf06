package com.caldavel.boards.common.model;

/** A user's label for a tile colour. */
public class TileColorLabel extends ColorLabel {

	/**
	 * Adds no fields of its own; the subclass only gives tile colour labels a type separate from
	 * other labels.
	 */
	private static final long serialVersionUID = 1L;
}

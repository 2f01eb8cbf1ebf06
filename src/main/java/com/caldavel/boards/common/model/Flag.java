/*
 * Pairs an AWT Color with a text label, held only in private fields.
 */
package com.caldavel.boards.common.model;

import java.awt.Color;

public class Flag {
	private Color colour;
	private String label;
}

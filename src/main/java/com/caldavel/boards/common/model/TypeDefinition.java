package com.caldavel.boards.common.model;

// Used to store what type of Node this is.
public class TypeDefinition {
	/**
	 * Type code that every new instance starts with.
	 */
	public static final int DEFAULT = 0;
	
	private int type = DEFAULT;
	
	
}

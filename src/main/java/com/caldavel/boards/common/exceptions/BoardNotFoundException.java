/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.caldavel.boards.common.exceptions;

public class BoardNotFoundException extends Exception{
	
	private static final long serialVersionUID = 1L;
	
	public BoardNotFoundException(String msg){
		super(msg);
	}

}

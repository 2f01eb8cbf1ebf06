/*
 * Checked exception that holds only a message, so every caller must catch or declare it.
 */
package com.caldavel.boards.common.exceptions;

public class TooManyResultsException extends Exception {
	private static final long serialVersionUID = 1L;

	public TooManyResultsException(String msg) {
		super(msg);
	}
}

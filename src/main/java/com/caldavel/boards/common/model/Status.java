/*
 * Bundles the result of one operation: a success flag, a message and the name of the operation.
 * All three are fixed at construction and have no setters.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;

/** The outcome of an operation on a node ("update", "delete"). */
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean success;
	private String message;
	private String operation;

	public Status(boolean success, String message, String operation) {
		this.success = success;
		this.message = message;
		this.operation = operation;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getOperation() {
		return operation;
	}

	/**
	 * Lists all three fields, which is handy for logs.
	 */
	@Override
	public String toString() {
		return "Status [success=" + success + ", message=" + message + ", operation=" + operation + "]";
	}
}

// Stand-in for WebSphere com.ibm.websphere.servlet.session.UnauthorizedSessionRequestException: a session used by a principal other than its owner (unchecked).
package com.ibm.websphere.servlet.session;

public class UnauthorizedSessionRequestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedSessionRequestException(String message) {
		super(message);
	}
}

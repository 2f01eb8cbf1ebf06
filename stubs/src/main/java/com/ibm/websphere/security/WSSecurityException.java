// Stand-in for WebSphere com.ibm.websphere.security.WSSecurityException: the checked security exception.
package com.ibm.websphere.security;

public class WSSecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public WSSecurityException(String message) {
		super(message);
	}
}

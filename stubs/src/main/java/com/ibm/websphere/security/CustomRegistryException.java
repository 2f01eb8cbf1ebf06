// Stand-in for WebSphere com.ibm.websphere.security.CustomRegistryException: a user registry failure.
package com.ibm.websphere.security;

public class CustomRegistryException extends WSSecurityException {

	private static final long serialVersionUID = 1L;

	public CustomRegistryException(String message) {
		super(message);
	}
}

// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.ClientServicesException: the checked error of every Connections call.
package com.ibm.sbt.services.client;

public class ClientServicesException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientServicesException(Throwable cause) {
		super(cause);
	}

	public ClientServicesException(String message) {
		super(message);
	}

	public ClientServicesException(Throwable cause, String message) {
		super(message, cause);
	}
}

// Stand-in for SBT SDK com.ibm.sbt.services.client.email.MimeEmailException: a mail that cannot be built or sent.
package com.ibm.sbt.services.client.email;

public class MimeEmailException extends Exception {

	private static final long serialVersionUID = 1L;

	public MimeEmailException(String message) {
		super(message);
	}

	public MimeEmailException(Throwable cause) {
		super(cause);
	}
}

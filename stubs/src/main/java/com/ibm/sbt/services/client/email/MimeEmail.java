// Stand-in for SBT SDK com.ibm.sbt.services.client.email.MimeEmail: a mail that can be sent.
package com.ibm.sbt.services.client.email;

public interface MimeEmail {

	void send() throws MimeEmailException;
}

// Stand-in for SBT SDK com.ibm.sbt.services.client.email.MimeEmailFactory: makes mails from their JSON form.
package com.ibm.sbt.services.client.email;

import com.ibm.commons.util.io.json.JsonObject;

public interface MimeEmailFactory {

	MimeEmail createMimeEmail(JsonObject json) throws MimeEmailException;
}

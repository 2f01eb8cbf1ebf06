/*
 * Licence-handling contract: it verifies a request, looks up licence info for a server name,
 * updates the licence from file content and a URL, and reloads it from a JMS ObjectMessage.
 */
package com.caldavel.boards.core.licence;

import com.caldavel.boards.common.events.request.LicenceVerifyRequest;
import com.caldavel.boards.common.events.response.LicenceVerifyResponse;
import com.caldavel.boards.common.events.response.UpdateLicenceResponse;
import com.caldavel.boards.common.model.BoardsLicenceInfo;

import javax.jms.ObjectMessage;

public interface LicenceManagerInterface {

	LicenceVerifyResponse verifyLicence(LicenceVerifyRequest licenceVerifyRequest);

	BoardsLicenceInfo getBoardsLicence(String requestServerName);

	UpdateLicenceResponse updateLicence(String fileContent, String url);

	void reloadLicence(ObjectMessage obj);

}

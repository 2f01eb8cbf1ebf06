/*
 * Returns a Credential after an update to the credential configuration. The bad-request factory
 * gives a null credential with badRequest set and success false.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.Credential;

public class UpdateCredentialConfigResponse extends RestResponse
{
	private Credential credential;

	public UpdateCredentialConfigResponse(Credential credential)
	{
		this.credential = credential;
	}

	public Credential getCredential()
	{
		return credential;
	}

	public static UpdateCredentialConfigResponse createBadRequestResponse()
	{
		return badRequest(new UpdateCredentialConfigResponse(null));
	}
}

/*
 * Carries a Credential back to the caller. With no failure factories, each instance starts out
 * with success true.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.Credential;

public class GetCredentialConfigResponse extends RestResponse
{
	private Credential credential;

	public GetCredentialConfigResponse(Credential credential)
	{
		this.credential = credential;
	}

	public Credential getCredential()
	{
		return credential;
	}
}

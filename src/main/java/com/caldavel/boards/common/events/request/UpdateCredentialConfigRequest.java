/*
 * Wraps a credential to be stored as the new credential configuration, and it has no setter.
 */
package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.model.Credential;

public class UpdateCredentialConfigRequest extends RestRequest
{
	private Credential credential;
	
	public UpdateCredentialConfigRequest(Credential cred)
	{
		this.credential = cred;
	}

	public Credential getCredential()
	{
		return credential;
	}
	
}

/*
 * Requests the credential configuration and carries no parameters.
 */
package com.caldavel.boards.common.events.request;

public class GetCredentialConfigRequest extends RestRequest
{
	//empty request
	public GetCredentialConfigRequest()
	{
	}
}

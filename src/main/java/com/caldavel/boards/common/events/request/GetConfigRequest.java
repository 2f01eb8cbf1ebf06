/*
 * Requests configuration for the named requesting server, and that name can be replaced after
 * construction through its setter.
 */
package com.caldavel.boards.common.events.request;

public class GetConfigRequest extends RestRequest
{
	private String requestServerName = null;
	
	public GetConfigRequest(String requestServerName)
	{
		this.requestServerName = requestServerName;
	}

	public void setRequestServerName(String requestServerName)
	{
		this.requestServerName = requestServerName;
	}

	public String getRequestServerName()
	{
		return requestServerName;
	}
	
}

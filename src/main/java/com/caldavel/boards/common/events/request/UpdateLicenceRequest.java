/*
 * Carries the text contents of a licence file together with the requesting server's name. Both are
 * set through setters in the constructor and can be replaced later. The class does not extend
 * RestRequest, so code typed to that base cannot accept it.
 */
package com.caldavel.boards.common.events.request;

public class UpdateLicenceRequest
{
	private String licenceFileContents;
	private String requestServerName;
	
	public UpdateLicenceRequest(String licFileContents, String requestServerName)
	{
		this.setLicenceFileContents(licFileContents);
		this.setRequestServerName(requestServerName);
	}

	public void setLicenceFileContents(String licenceFileContents)
	{
		this.licenceFileContents = licenceFileContents;
	}

	public String getLicenceFileContents()
	{
		return licenceFileContents;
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

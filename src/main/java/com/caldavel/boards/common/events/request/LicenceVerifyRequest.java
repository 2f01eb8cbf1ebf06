/*
 * Holds a URL whose licence is to be checked and the licence type it is expected to meet. The
 * one-argument constructor keeps the field's default type, and like UpdateLicenceRequest this
 * class does not extend RestRequest.
 */
package com.caldavel.boards.common.events.request;

import com.caldavel.licence.model.LicenceType;

public class LicenceVerifyRequest
{
	private String url;
	private LicenceType licenceLevel = LicenceType.ENTERPRISE;
	
	public LicenceVerifyRequest(String url)
	{
		this.url = url;
		// assume Enterprise licence is expected
	}
	
	public LicenceVerifyRequest(String url, LicenceType licenceLevel)
	{
		this.url = url;
		this.licenceLevel = licenceLevel;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setLicenceLevel(LicenceType licenceLevel)
	{
		this.licenceLevel = licenceLevel;
	}

	public LicenceType getLicenceLevel()
	{
		return licenceLevel;
	}
}

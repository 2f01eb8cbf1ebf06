/*
 * Reports two licence checks, valid and licenced, as fixed flags. Unlike the other responses it
 * does not extend RestResponse, so it has no status flags or message.
 */
package com.caldavel.boards.common.events.response;

public class LicenceVerifyResponse
{
	private boolean valid;
	private boolean licenced;

	public LicenceVerifyResponse(boolean valid, boolean licenced)
	{
		this.valid = valid;
		this.licenced = licenced;
	}

	public boolean isValid()
	{
		return valid;
	}

	public boolean isLicenced()
	{
		return licenced;
	}
}

/*
 * Returns the admin configuration object after an update. The not-allowed factory leaves it null,
 * sets notAllowed and clears success.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.AdminConfigurationObject;

public class UpdateAdminConfigResponse extends RestResponse
{
	private AdminConfigurationObject config;

	public UpdateAdminConfigResponse(AdminConfigurationObject config)
	{
		this.config = config;
	}

	public AdminConfigurationObject getConfig()
	{
		return config;
	}

	public static UpdateAdminConfigResponse createNotAllowedResponse()
	{
		return notAllowed(new UpdateAdminConfigResponse(null));
	}
}

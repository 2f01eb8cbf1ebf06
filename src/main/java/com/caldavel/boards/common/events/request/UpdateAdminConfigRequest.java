/*
 * Wraps an admin configuration object to be saved. The object is kept by reference and cannot be
 * swapped afterwards.
 */
package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.model.AdminConfigurationObject;

public class UpdateAdminConfigRequest extends RestRequest 
{
	private AdminConfigurationObject config;
	
	public UpdateAdminConfigRequest(AdminConfigurationObject cfg)
	{
		this.config = cfg;
	}
	
	public AdminConfigurationObject getConfig() 
	{
		return config;
	}
}

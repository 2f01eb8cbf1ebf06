/*
 * Carries a boards configuration to apply along with the name of the server that sent the request.
 * The configuration is fixed at construction, while the server name has a setter.
 */
package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.model.BoardsConfig;

public class UpdateConfigRequest extends RestRequest
{
	private BoardsConfig config;
	private String requestServerName;
	
	public UpdateConfigRequest(BoardsConfig cfg, String requestServerName)
	{
		this.config = cfg;
		this.requestServerName = requestServerName;
	}

	public BoardsConfig getConfig()
	{
		return config;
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

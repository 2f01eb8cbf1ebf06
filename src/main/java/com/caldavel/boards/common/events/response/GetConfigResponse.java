/*
 * Carries the boards configuration. It has no failure factory, so a new instance counts as
 * successful unless a caller changes it.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.BoardsConfig;

public class GetConfigResponse extends RestResponse
{
	private BoardsConfig config;

	public GetConfigResponse(BoardsConfig config)
	{
		this.config = config;
	}

	public BoardsConfig getConfig()
	{
		return config;
	}
}

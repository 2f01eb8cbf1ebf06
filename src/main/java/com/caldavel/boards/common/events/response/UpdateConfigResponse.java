/*
 * Carries the updated configuration through a setter. With no declared constructor, the
 * not-allowed factory uses the default one and leaves config null.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.BoardsConfig;

public class UpdateConfigResponse extends RestResponse
{
	private BoardsConfig config;

	public BoardsConfig getConfig()
	{
		return config;
	}

	public void setConfig(BoardsConfig config)
	{
		this.config = config;
	}

	public static UpdateConfigResponse createNotAllowedResponse()
	{
		return notAllowed(new UpdateConfigResponse());
	}
}

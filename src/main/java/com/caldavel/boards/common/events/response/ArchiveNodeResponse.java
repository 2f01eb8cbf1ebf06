/*
 * Returns the Status of an archive operation on a node.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.Status;

public class ArchiveNodeResponse extends RestResponse
{
	private Status status;

	public ArchiveNodeResponse(Status status)
	{
		this.status = status;
	}

	public Status getStatus()
	{
		return status;
	}

	/**
	 * Each factory builds a response with a null status. RestResponse then marks it as a bad
	 * request or not allowed, which also clears success.
	 */
	public static ArchiveNodeResponse createBadRequestResponse()
	{
		return badRequest(new ArchiveNodeResponse(null));
	}

	public static ArchiveNodeResponse createNotAllowedResponse()
	{
		return notAllowed(new ArchiveNodeResponse(null));
	}
}

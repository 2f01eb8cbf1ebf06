/*
 * Returns the node that was created. Both factories leave the node null and set one failure flag,
 * badRequest or notAllowed, which also turns success to false.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.Node;

public class CreateNodeResponse extends RestResponse
{
	private Node node;

	public CreateNodeResponse(Node node)
	{
		this.node = node;
	}

	public Node getNode()
	{
		return node;
	}

	public static CreateNodeResponse createBadRequestResponse()
	{
		return badRequest(new CreateNodeResponse(null));
	}

	public static CreateNodeResponse createNotAllowedResponse()
	{
		return notAllowed(new CreateNodeResponse(null));
	}
}

/*
 * Returns a single node. Both factories give a null node and set notAllowed or notFound, which
 * clears success.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.Node;

public class GetNodeResponse extends RestResponse
{
	private Node node;

	public GetNodeResponse(Node node)
	{
		this.node = node;
	}

	public Node getNode()
	{
		return node;
	}

	public static GetNodeResponse createNotAllowedResponse()
	{
		return notAllowed(new GetNodeResponse(null));
	}

	public static GetNodeResponse createNotFoundResponse()
	{
		return notFound(new GetNodeResponse(null));
	}
}

/*
 * Returns a list of nodes. Both factories give a null list with notAllowed or notFound set, and
 * success becomes false in each case.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.Node;

import java.util.List;

public class GetNodesResponse extends RestResponse
{
	private List<Node> nodes;

	public GetNodesResponse(List<Node> nodes)
	{
		this.nodes = nodes;
	}

	public List<Node> getNodes()
	{
		return nodes;
	}

	public static GetNodesResponse createNotAllowedResponse()
	{
		return notAllowed(new GetNodesResponse(null));
	}

	public static GetNodesResponse createNotFoundResponse()
	{
		return notFound(new GetNodesResponse(null));
	}
}

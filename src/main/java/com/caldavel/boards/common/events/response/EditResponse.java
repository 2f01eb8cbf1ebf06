/*
 * Returns the list of nodes after an edit. Both factories leave the list null and set badRequest
 * or notAllowed, which also makes isSuccess false.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.Node;

import java.util.List;

public class EditResponse extends RestResponse
{
	private List<Node> nodes;

	public EditResponse(List<Node> nodes)
	{
		this.nodes = nodes;
	}

	public List<Node> getNodes()
	{
		return nodes;
	}

	public static EditResponse createBadRequestResponse()
	{
		return badRequest(new EditResponse(null));
	}

	public static EditResponse createNotAllowedResponse()
	{
		return notAllowed(new EditResponse(null));
	}
}

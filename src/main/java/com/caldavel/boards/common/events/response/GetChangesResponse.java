/*
 * Returns a NodeCollection holding the changes to a board. Both factories leave the collection
 * null: one sets badRequest and the other notAuthenticated, and either clears success.
 */
package com.caldavel.boards.common.events.response;

import com.caldavel.boards.common.model.NodeCollection;

public class GetChangesResponse extends RestResponse
{
	private NodeCollection changes;

	public GetChangesResponse(NodeCollection changes)
	{
		this.changes = changes;
	}

	public NodeCollection getChanges()
	{
		return changes;
	}

	public static GetChangesResponse createBadRequestResponse()
	{
		return badRequest(new GetChangesResponse(null));
	}

	public static GetChangesResponse createNotAuthenticatedResponse()
	{
		return notAuthenticated(new GetChangesResponse(null));
	}
}

/*
 * Asks for the members of the node with the given id, together with an expand flag. Both the id
 * and the flag can be reset after construction through setters.
 */
package com.caldavel.boards.common.events.request;

public class GetMembersRequest extends RestRequest
{
	private String nodeId;
	private boolean expand;

	public GetMembersRequest(String nodeId, boolean expand)
	{
		this.nodeId = nodeId;
		this.expand = expand;
	}

	public void setNodeId(String nodeId)
	{
		this.nodeId = nodeId;
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public void setExpand(boolean expand)
	{
		this.expand = expand;
	}

	public boolean isExpand()
	{
		return expand;
	}
}

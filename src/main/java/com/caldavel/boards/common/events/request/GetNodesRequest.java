package com.caldavel.boards.common.events.request;

/**
 * Carries only a node id, with no setter to change it.
 */
public class GetNodesRequest extends RestRequest
{
	private String nodeId;

	public GetNodesRequest(String nodeId)
	{
		this.nodeId = nodeId;
	}

	public String getNodeId()
	{
		return nodeId;
	}
}

/*
 * Carries the id of the node to archive, which is fixed at construction.
 */
package com.caldavel.boards.common.events.request;

public class ArchiveNodeRequest extends RestRequest
{
	private String nodeId;

	public ArchiveNodeRequest(String nodeId)
	{
		this.nodeId = nodeId;
	}

	public String getNodeId()
	{
		return nodeId;
	}
}

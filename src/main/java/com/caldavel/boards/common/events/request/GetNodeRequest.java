/*
 * Asks for one node by id, with flags for including deleted content and for fetching child nodes.
 * Only the deleted flag can be changed after construction.
 */
package com.caldavel.boards.common.events.request;

public class GetNodeRequest extends RestRequest
{
	private String nodeId;
	private boolean deleted;

	private boolean getChildNodes;
	
	public GetNodeRequest(String nodeId, boolean deleted, boolean getChildNodes)
	{
		this.nodeId = nodeId;
		this.deleted = deleted;
		this.getChildNodes = getChildNodes;
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public boolean isDeleted()
	{
		return deleted;
	}


	public boolean getChildNodes()
	{
		return getChildNodes;
	}
}

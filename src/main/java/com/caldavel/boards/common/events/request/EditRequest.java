package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.model.Node;

import java.util.List;

public class EditRequest extends RestRequest
{
	private String id;
	private List<Node> nodes;

	/**
	 * @param id the node id of the request path
	 * @param nodes the nodes to update
	 */
	public EditRequest(String id, List<Node> nodes)
	{
		this.id = id;
		// Stores the caller's list itself, not a copy, so later changes to it show in getNodes.
		this.nodes = nodes;
	}

	public String getId()
	{
		return id;
	}

	public List<Node> getNodes()
	{
		return nodes;
	}
}

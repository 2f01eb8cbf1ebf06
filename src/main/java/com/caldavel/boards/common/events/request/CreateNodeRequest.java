/*
 * Carries a node to create and a flag asking that it be created as a template. Both are fixed in
 * the constructor and only read afterwards.
 */
package com.caldavel.boards.common.events.request;

import com.caldavel.boards.common.model.Node;

public class CreateNodeRequest extends RestRequest
{
	private Node node;
	private boolean createTemplate;

	public CreateNodeRequest(Node node, boolean createTemplate)
	{
		this.node = node;
		this.createTemplate = createTemplate;
	}

	public Node getNode()
	{
		return node;
	}

	public boolean isCreateTemplate()
	{
		return createTemplate;
	}
}

package com.caldavel.boards.data.model;

import com.caldavel.boards.common.model.Ancestor;

/**
 * Data model object to associate a node ID with an ancestor
 * 
 */
public class NodeAncestor {

	/**
	 * Each instance holds one ancestor, so a node with several ancestors needs several instances.
	 */
	private String nodeId;
	private Ancestor ancestor;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setAncestor(Ancestor ancestor) {
		this.ancestor = ancestor;
	}

	public Ancestor getAncestor() {
		return ancestor;
	}
}

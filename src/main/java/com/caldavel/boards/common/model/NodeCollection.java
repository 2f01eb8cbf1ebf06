package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.util.List;

/** The nodes of a board changed since a time; sent to the browser and over JMS. */
public class NodeCollection implements Serializable {

	private static final long serialVersionUID = 1L;
	private String boardId;
	private long lastUpdated;
	private List<Node> nodes;

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	/** @return the time (epoch ms) the changes run to: the next query asks for changes since then */
	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	/** @return the changed nodes, null when nothing changed */
	public List<Node> getNodes() {
		return nodes;
	}

	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	@Override
	public String toString() {
		// Prints the node count rather than the nodes, so log lines stay short however many nodes
		// changed.
		return "NodeCollection [boardId=" + boardId + ", lastUpdated=" + lastUpdated
				+ ", nodes=" + (nodes == null ? 0 : nodes.size()) + "]";
	}
}

/*
 * Tree node model whose only own behaviour is a toString printing the inherited id, parentId,
 * boardId and childNodes.
 */
package com.caldavel.boards.common.model;

public class NodeTreeItem extends BaseNodeClass<NodeTreeItem> {

	@Override
	public String toString() {
		return new StringBuilder()
				.append("NodeTreeItem [id=").append(id)
				.append(", parentId=").append(parentId)
				.append(", boardId=").append(boardId)
				.append(", childNodes=").append(childNodes)
				.append("]")
				.toString();
	}
	
}

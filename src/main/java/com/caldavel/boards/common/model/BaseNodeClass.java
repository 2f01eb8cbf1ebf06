/*
 * Generic tree node. The self-referencing type parameter T lets each subclass hold children of its
 * own type. The node, its parent and its board are identified by plain strings. The child list is
 * created lazily on the first addChildNode and is left out of Jackson output while it is null.
 */
package com.caldavel.boards.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

public class BaseNodeClass<T extends BaseNodeClass<T>> implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * These three fields are package-private, so classes in this package can read and write them
	 * directly, bypassing the setters.
	 */
	String id;
	
	String parentId;

	String boardId;

	@JsonSerialize(include=Inclusion.NON_NULL)
	protected List<T> childNodes;
	
	/**
	 * Returns a string representation of the object
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BaseNodeClass [id=");
		builder.append(id);
		builder.append(", parentId=");
		builder.append(parentId);
		builder.append(", boardId=");
		builder.append(boardId);
		builder.append(", childNodes=");
		builder.append(childNodes);
		builder.append("]");
		return builder.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	public String getBoardId() {
		return boardId;
	}


	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	
	/**
	 * Stores the caller's list reference as is, so later changes the caller makes to that list
	 * show up in this node.
	 */
	public void setChildNodes(List<T> childNodes) {
		this.childNodes = childNodes;
	}


	public List<T> getChildNodes() {
		return childNodes;
	}

	/**
	 * Creates the list on first use. A node is never added as its own direct child, but
	 * duplicates, null and deeper cycles are not checked.
	 */
	public void addChildNode(T node)
	{
		if (getChildNodes() == null)
		{
			setChildNodes(new ArrayList<T>());
		}
		if(this != node)
		{
			childNodes.add(node);
		}
	}
	
	/**
	 * List.remove deletes the first element equal to node by its equals. A null list makes this
	 * call do nothing.
	 */
	public void removeChildNode(T node)
	{
		if (childNodes != null)
		{
			childNodes.remove(node);
		}
	}
}

/*
 * Declares attaching node metadata to a board, a node or a list, editing nodes' metadata, and
 * moving boards' metadata to a target ID.
 */
package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.Node;

import java.util.List;

public interface NodeMetaDao {
	public void attachNodeMetaToBoard(Node boardNode);

	public void attachNodeMetaToNode(Node node);

	public void attachNodeMetaToNodes(List<? extends Node> nodes);

	public void editNodeMetaData(List<Node> nodes);

	public void moveBoardsMeta(List<String> boardIds, String targetID);

}

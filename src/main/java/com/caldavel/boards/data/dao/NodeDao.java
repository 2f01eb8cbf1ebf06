package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeCollection;

import java.util.List;

/**
 * Node reads and writes; the board of a node is found with getBoardIdByNodeId, and
 * getNodeWithChildren may return null.
 */
public interface NodeDao {
	/**
	 * This method will return a node with its *entire subtree* for the given
	 * node. If the node does not exist, this method may return NULL.
	 * 
	 * @param node
	 * @return Node
	 */
	public Node getNodeWithChildren(Node node);

	/**
	 * Callers should allow for a null result, as with getNodeWithChildren.
	 */
	public Node getNodeById(String nodeId);

	public List<Node> getNodesWithChildren(Node node);

	/**
	 * All entries have same order ID, and are sorted by their creation date.
	 * If this behaviour is not acceptable (e.g. to-dos re-ordering) then the
	 * implementation of this method needs to change.
	 * 
	 * @param node
	 * @return
	 */
	public List<Node> getActivityNodesWithChildren(Node node);

	/**
	 * Retrieves the node ID of the parent board for the given node. The parent
	 * node must be a board.
	 * 
	 * @param nodeId
	 * @return
	 */
	public String getBoardIdByNodeId(String nodeId);

	/**
	 * Verifies if the current user is the author of the node requested.
	 * 
	 * @param node
	 * @return
	 */
	public boolean checkCurrentUserIsCreator(Node node);

	public List<AssignedUser> getNodeAssignedToUsers(String nodeId);

	public boolean nodeIsAssignedTo(Node node, int minNumUsers);

	/**
	 * Looks assignments up by node id, while currentUserIsAssigned works on a list the caller has
	 * already loaded.
	 */
	public boolean currentUserIsAssignedTo(String nodeId);

	public boolean currentUserIsAssigned(List<AssignedUser> assignedUsers);

	/**
	 * Returns a Node, so callers should use the returned value rather than assume the argument was
	 * changed.
	 */
	public Node createNode(Node node);

	public Node updateNode(Node node) throws Exception; // data exception might
														// occur.

	public NodeCollection updateNodes(List<Node> nodes);

	public Node deleteNode(Node node);

	/**
	 * Returns collection of the nodes in a given board modified
	 * after a given date
	 * @param boardId - the board ID to check
	 * @param timeStamp - a long literal representing the time
	 * @return the node collection
	 */
	public NodeCollection getNodesInBoardWithChangesSince(String boardId,
			long timeStamp);

	public List<Node> getTrashNodesInBoard(String boardId);

	/**
	 * Takes a board id; for any other node, resolve its board first with getBoardIdByNodeId.
	 */
	public CommunityInfo getCommunityInfo(String boardId);

	/**
	 * Returns the list of directly nested ids for the node in question
	 * 
	 * @param nodeId
	 * @return
	 */
	public List<String> getChildrenIds(String nodeId);

	/**
	 * Converts the node *with all children* into a string long description. As
	 * such, the returned string is only an approximation of the content of this
	 * node. If there is any validation of parsability of the request, make sure
	 * it is done at higher level.
	 * 
	 * @param node
	 * @return
	 * @throws Exception
	 */
	public String getNodeLongDescription(Node node) throws Exception;

}

package com.caldavel.boards.data.utilities;

import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.enums.Role;
import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.Node;

import java.util.List;
import java.util.Set;

public interface UserAuthorisation {
	/**
	 * This method is for verifying if the current user has the privilege to
	 * perform requested action(s) to a particular node. Returns true if the
	 * should action be permitted and false if not.
	 * 
	 * @param node
	 *            -the node to be examined.
	 * @param actions
	 *            -the actions needed to be performed on the node.
	 * @return
	 */
	public boolean verifyCurrentUserPrivilege(Node node,
			Set<RequestActionType> actions);

	/**
	 * Single-action form of the Set overload above.
	 */
	public boolean verifyCurrentUserPrivilege(Node node, RequestActionType action);

	/**
	 * 
	 * @param boardId
	 * @return Role - returns the role of the user for a given board. Only one
	 *         role is reported.
	 */
	public Role getCurrentUserRole(String boardId);

	public List<String> getMyBoardIDsForCurrentUser(Role minimumRole);

	/**
	 * Same as the overload above, but also takes a set of relationship GUIDs alongside the minimum
	 * role.
	 */
	public List<String> getMyBoardIDsForCurrentUser(Role minimumRole,
			Set<String> relationshipGuids);

	/**
	 * Public counterpart to getMyBoardIDsForCurrentUser, taking the same minimum role.
	 */
	public List<String> getPublicBoardIDs(Role minimumRole);

	/**
	 * Returns void, so the roles are set on the given board nodes in place.
	 */
	public void attachUserRolesForBoardNodes(List<BoardNode> boardNodes);

	public List<String> getBoardIDsAccessibleToCommunity(String communityId);

	/**
	 * Ownership lookups come in single and list forms. Access by a community is a separate query.
	 */
	public List<String> getBoardIDsOwnedByCommunity(String communityId);

	public List<String> getBoardIDsOwnedByCommunities(List<String> communityIDs);

	public List<String> getExternalCommunityIDsFromDB();

	public Role getPublicRole(String boardId);

}

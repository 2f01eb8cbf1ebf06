package com.caldavel.boards.data.dao;

import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;

import java.util.List;

/**
 * Every lookup here is batched by a list of IDs or GUIDs. attachUsers returns void, so it changes
 * the given nodes in place.
 */
public interface MemberProfileDao {
	/**
	 * Attaches user info to each of the nodes supplied (direct creator,
	 * modifier, etc) as well as marks if currently logged in user has added
	 * themselves as a follower.
	 * 
	 * @param nodes
	 *            - the nodes to whom we wish to attach the user information
	 */
	public void attachUsers(List<? extends Node> nodes);

	/**
	 * Returns a list of the assignments (role, user), such that the node is
	 * assigned to user as user-role
	 * 
	 * @param nodeID
	 * @return
	 */
	public List<AssignedUser> getAssignmentsForNode(String nodeID);

	public List<User> getUsersForActivitiesIDs(List<String> IDs);

	public List<User> getUsersForProfGUIDs(List<String> profGUIDs);

	/**
	 * Returns a boxed Integer rather than an int.
	 */
	public Integer getNumActiveActivityProfiles();

}

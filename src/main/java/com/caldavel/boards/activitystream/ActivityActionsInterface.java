/*
 * Declares the board actions that produce activity-stream output: creating, updating, completing
 * and reopening a node, making an activity public, adding members and notifying people. Each
 * action takes the affected node and returns a list of strings.
 */
package com.caldavel.boards.activitystream;

import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;

import java.util.List;
import java.util.Map;

public interface ActivityActionsInterface {

	/**
	 * changedAssignedUsers groups assignment changes by request action type, the same map shape
	 * that NodeHelper.getChangedAssignments returns.
	 */
	public abstract List<String> createNode(Node node, Map<RequestActionType, List<AssignedUser>> changedAssignedUsers, List<User> mentionedUsers);

	public abstract List<String> updateNode(Node node, Map<RequestActionType, List<AssignedUser>> changedAssignedUsers, List<User> mentionedUsers);
	
	public abstract List<String> completeNode(Node node);

	public abstract List<String> reopenNode(Node node);
	
	public abstract List<String> makeActivityPublic(Node node);
	
	public abstract List<String> addActivityMember(Node node, String userId);
	
	public abstract List<String> addActivityMembers(Node node,List<String> newMemberIds);
	
	public abstract List<String> notifyPeople(Node node,List<String> notifyPersonIds);
}

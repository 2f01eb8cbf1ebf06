package com.caldavel.boards.activitystream;

import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;

import java.util.List;
import java.util.Locale;

public interface ActivityStreamPostInterface {
	
	
	public abstract String postEmail(String title, Profile user, Node node,
			Node updatedNode, Node board, List<java.lang.Object> assignees,
			Locale locale);
	/**
	 * Post email to user about node updates. If user is in assignedUsers, set User to emailBody, "Assigned To"
	 *  otherwise, provide more generic email about the node update with no assigned to section
	 * @param node  the current node with updated properties
	 * @param updatedNode  the node from the cache before changes
	 * @param board  the parent board for the node
	 * @param assignedUsers  the users assigned to the todo
	 * @param title  the email subject
	 * @param profile  the sender
	 */
	public abstract String postEmailToAssignedUsers(String title, Profile profile,
			Node node, Node updatedNode, Node board, List<AssignedUser> assignedUsers);

	/**
	 * Post email to mentioned users about node updates.
	 * @param node  the current node with updated properties
	 * @param updatedNode  the node from the cache before changes
	 * @param board  the parent board for the node
	 * @param mentionedUsers  the users mentioned in the node
	 * @param title  the email subject
	 * @param profile  the sender
	 */
	public abstract String postEmailToMentionedUsers(String title, Profile profile,
			Node node, Node updatedNode, Node board, List<User> mentionedUsers);
	
	/**
	 * Post email to user about node updates. If user is in assignedUsers, set User to emailBody, "Assigned To"
	 *  otherwise, provide more generic email about the node update with no assigned to section
	 * @param node  the current node with updated properties
	 * @param updatedNode  the node from the cache before changes
	 * @param board  the parent board for the node
	 * @param user   the user to email
	 * @param title  the email subject
	 * @param profile  the sender
	 */
	public abstract String postEmailToUser(String title, Profile profile,
			Node node, Node updatedNode, Node board, User user);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverCreateEntry(String title, Node node, Node board);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a "privacy" change in an App Update
	 */
	public abstract String postDiscoverUpdateEntry(String title, Node node, Node board);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingCreateEntry(String title, Node node, Node board, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingUpdateEntry(String title, Node node, Node board, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverCreateTodo(String title, Node node, Node board);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingCreateTodo(String title, Node node, Node board, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update.
	 */
	public abstract List<String> postActionableReopenTodo(String title, Node node, Node board);
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update.
	 */
	public abstract List<String> postActionableAssignTodo(String title, Node node, Node board, boolean shareFlag, List<AssignedUser> recipients);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverUpdateTodo(String title, Node node, Node board);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingUpdateTodo(String title, Node node, Node board, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverComment(String title, Node node, Node board, Node comment);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingComment(String title, Node node, Node board, Node comment, String userGUID);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverUpdateComment(String title, Node node, Node board, Node comment);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingUpdateComment(String title, Node node, Node board, Node comment, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverMemberAdd(String title, Node node, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingNotifyAdd(String title, Node node, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverReopenTodo(String title, Node node,
			Node board);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingReopenTodo(String title, Node node,
			Node board, String userGUID);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postActionableCompleteTodo(String title, Node todo);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverCompleteTodo(String title, Node node,
			Node board);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingCompleteTodo(String title, Node node,
			Node board, String userGUID);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for an action in an App Update
	 */
	public abstract String postDiscoverActivityPublic(String title,	Node node);

	
	/**
	 * Post an actionable NewsStory to a community that is the basis for an action when a user follows an activity
	 */
	public abstract String postFollowingActivityPublic(String title, Node node, String userGUID);
	
	/**
	 * Post an actionable NewsStory generically
	 */
	public abstract String postGeneric(String title, String verb, boolean post,
			String titleLink, Node rootNode, Node node, Node parent, String count,
			String subTitle, String footer);

	/**
	 *  Post an actionable NewsStory generically using objectId string
	 */
	public abstract String postGeneric(String title, String verb, boolean post,
			String titleLink, Node rootNode, Node node, String objectId,
			String count, String subTitle, String footer);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postMentionStream(String title, Node node,
			Node board, Node comment, List<User> mentionedUsers);
	
}

package com.caldavel.boards.activitystream;

import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;

import java.util.List;
import java.util.Locale;

/**
 * Posts activity-stream stories and emails about boards nodes. Every method returns a String
 * except postActionableReopenTodo and postActionableAssignTodo, which return a List<String>. The
 * Discover and Following methods come in pairs with the same leading arguments, and each Following
 * method adds a trailing userGUID that its Discover twin lacks. The two postGeneric overloads
 * differ only in the seventh argument: a Node objNode in one, a String objectUserId in the other.
 * A call that passes a bare null there is ambiguous and does not compile until the null is cast to
 * one of those types. The email methods take the actor as a Profile, while the other methods take
 * only an actorId string.
 */
public interface ActivityStreamPostInterface {
	
	
	/**
	 * Unlike the other email methods, this one takes its recipients as a List<Object>, so the
	 * compiler does not check the element type. It is also the only email method that takes an
	 * explicit Locale. Its siblings describe parNode as the parent node, if any, so
	 * implementations should expect it to be absent.
	 */
	public abstract String postEmail(String templateName, Profile actor, Node actNode,
			Node parNode, Node objNode, List<Object> sendTo,
			Locale locale);
	/**
	 * Post email to user about node updates. If user is in assignedUsers, set User to emailBody, "Assigned To"
	 *  otherwise, provide more generic email about the node update with no assigned to section
	 * @param objNode  the current node with updated properties
	 * @param parNode  the parent node, if any
	 * @param actNode  the board of the node
	 * @param assignedUsers  the users assigned to the todo
	 * @param templateName  the email template
	 * @param actor  the sender
	 */
	public abstract String postEmailToAssignedUsers(String templateName, Profile actor,
			Node actNode, Node parNode, Node objNode, List<AssignedUser> assignedUsers);

	/**
	 * Post email to mentioned users about node updates.
	 * @param objNode  the current node with updated properties
	 * @param parNode  the parent node, if any
	 * @param actNode  the board of the node
	 * @param mentionedUsers  the users mentioned in the node
	 * @param templateName  the email template
	 * @param actor  the sender
	 */
	public abstract String postEmailToMentionedUsers(String templateName, Profile actor,
			Node actNode, Node parNode, Node objNode, List<User> mentionedUsers);
	
	/**
	 * Post email to user about node updates. If user is in assignedUsers, set User to emailBody, "Assigned To"
	 *  otherwise, provide more generic email about the node update with no assigned to section
	 * @param objNode  the current node with updated properties
	 * @param parNode  the parent node, if any
	 * @param actNode  the board of the node
	 * @param user   the user to email
	 * @param templateName  the email template
	 * @param actor  the sender
	 */
	public abstract String postEmailToUser(String templateName, Profile actor,
			Node actNode, Node parNode, Node objNode, User user);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverCreateEntry(String actorId, Node actNode, Node objNode);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a "privacy" change in an App Update
	 */
	public abstract String postDiscoverUpdateEntry(String actorId, Node actNode, Node objNode);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingCreateEntry(String actorId, Node actNode, Node objNode, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingUpdateEntry(String actorId, Node actNode, Node objNode, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverCreateTodo(String actorId, Node actNode, Node objNode);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingCreateTodo(String actorId, Node actNode, Node objNode, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update.
	 */
	public abstract List<String> postActionableReopenTodo(String actorId, Node actNode, Node objNode);
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update.
	 */
	public abstract List<String> postActionableAssignTodo(String actorId, Node actNode, Node objNode, boolean update, List<AssignedUser> recipients);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverUpdateTodo(String actorId, Node actNode, Node objNode);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingUpdateTodo(String actorId, Node actNode, Node objNode, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverComment(String actorId, Node actNode, Node parNode, Node comment);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingComment(String actorId, Node actNode, Node parNode, Node comment, String userGUID);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverUpdateComment(String actorId, Node actNode, Node parNode, Node comment);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingUpdateComment(String actorId, Node actNode, Node parNode, Node comment, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverMemberAdd(String actorId, Node actNode, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingNotifyAdd(String actorId, Node actNode, String userGUID);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverReopenTodo(String actorId, Node actNode,
			Node objNode);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingReopenTodo(String actorId, Node actNode,
			Node objNode, String userGUID);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postActionableCompleteTodo(String actorId, Node todo);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postDiscoverCompleteTodo(String actorId, Node actNode,
			Node objNode);

	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postFollowingCompleteTodo(String actorId, Node actNode,
			Node objNode, String userGUID);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for an action in an App Update
	 */
	public abstract String postDiscoverActivityPublic(String actorId,	Node actNode);

	
	/**
	 * Post an actionable NewsStory to a community that is the basis for an action when a user follows an activity
	 */
	public abstract String postFollowingActivityPublic(String actorId, Node actNode, String userGUID);
	
	/**
	 * Post an actionable NewsStory generically
	 */
	public abstract String postGeneric(String recipId, String group, boolean actionable,
			String actorId, Node actNode, Node parNode, Node objNode, String targetObjType,
			String titleTmpl, String verb);

	/**
	 *  Post an actionable NewsStory generically using objectId string
	 */
	public abstract String postGeneric(String recipId, String group, boolean actionable,
			String actorId, Node actNode, Node parNode, String objectUserId,
			String targetObjType, String titleTmpl, String verb);
	
	/**
	 * Post an actionable NewsStory to a community that is the basis for a comment in an App Update
	 */
	public abstract String postMentionStream(String actorId, Node actNode,
			Node parNode, Node objNode, List<User> mentionedUsers);
	
}

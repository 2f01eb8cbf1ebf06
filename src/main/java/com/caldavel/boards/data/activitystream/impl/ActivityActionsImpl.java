package com.caldavel.boards.data.activitystream.impl;

import com.ibm.sbt.services.client.connections.profiles.Profile;
import com.caldavel.boards.activitystream.ActivityActionsInterface;
import com.caldavel.boards.activitystream.ActivityStreamPostInterface;
import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.MemberManagementDao;
import com.caldavel.boards.data.dao.impl.NodeDaoImpl;
import com.caldavel.boards.data.utilities.SBTUtils;
import com.caldavel.boards.sbt.SBTMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Turns board changes into activity stream events (Discover, Following, Actionable and mentions)
 * and notification emails. Public methods return the ids of the events that were created.
 */
@Component
public class ActivityActionsImpl implements ActivityActionsInterface {

    @Autowired
    NotificationPreferences nPrefs;

    @Autowired
    SBTUtils sbtUtils;

    /** Service object for config. */
    @Autowired
    ConfigServiceInterface configService;

    @Autowired
    MemberManagementDao memberManagementDao;

    /** Class name of this, for logging. */
    private static final String clsName = ActivityActionsImpl.class.getName();

    private static final Logger log = Logger.getLogger(clsName);
    
    /** FreeMarker template for todo assignment messages. */
    private static final String EMAIL_TEMPLATE_TODO_ASSIGNMENT = "boards/assignTodoMail.ftl";

    /** FreeMarker template for mentioned messages. */
    private static final String EMAIL_TEMPLATE_MENTION = "boards/mentionedMail.ftl";

    /** FreeMarker template for comment messages. */
    private static final String EMAIL_TEMPLATE_COMMENT = "boards/commentMail.ftl";
    
    /** FreeMarker template for assigned users commented on messages. */
    private static final String EMAIL_TEMPLATE_COMMENT_ASSIGNED = "boards/commentAssignedMail.ftl";    

    /**
     * Dependency-injected reference to a class capable of publishing ActivityStream posts to SBT.
     */
    @Autowired
    private ActivityStreamPostInterface asPostInterface;

    @Autowired
    private NodeDaoImpl nodeDao;

    public ActivityActionsImpl() {
        super();
    }

    @Override
    public List<String> addActivityMember(Node node, String recipId) {
        return addActivityMembers(node, Collections.singletonList(recipId));
    }

    // =========================================================================
    @Override
    public List<String> addActivityMembers(Node node, List<String> recipIds) {
        final String funcName = "addActivityMembers";
        boolean isPublic;
        String actorId, eventId, lastRecipId;
        List<String> result;

        node = getActivityNode(node);
        if (node == null) {
            log.logp(Level.WARNING, clsName, funcName, "Activity node is null.");
            return null;
        }

        if ((recipIds == null) || recipIds.isEmpty()) {
            log.logp(Level.INFO, clsName, funcName, "No members have been specified.");
            return null;
        }
        lastRecipId = null;
        actorId = sbtUtils.getCurrentUserId();
        if (actorId == null) {
            log.logp(Level.WARNING, clsName, funcName, "Actor id is null.");
            return null;
        }

        result = new ArrayList<String>(recipIds.size());
        // Creates one Following event per recipient. lastRecipId is the last recipient whose post
        // returned an id, and it is used for the single Discover event.
        for (int i = 0; i < recipIds.size(); i++) {
            eventId = addEventIdToList(result,
                                       asPostInterface.postFollowingNotifyAdd(actorId, node, recipIds.get(i)));
            if (eventId != null) {
                lastRecipId = recipIds.get(i);
            }
        } // end for i

        // Add one event for all new members, located in Discover tab.
        if (!result.isEmpty()) {
            isPublic = isActivityPublic(node);
            if (isPublic && nPrefs.postASMemberCreate()) {
                addEventIdToList(result,
                                 asPostInterface.postDiscoverMemberAdd(actorId, node, lastRecipId));
            } // end if public
        } // end if something created

        // Return all event ids.
        return result;
    }

    // =========================================================================
    /**
     * Store event id in list of strings. If the new event id is null, do nothing.
     * 
     * @param List<String> list - The list of event ids.
     * @param String id - The new event id to be added to the list.
     * @return String - Returns parameter "id".
     */
    protected String addEventIdToList(List<String> list, String id) {
        if ((list != null) && (id != null)) {
            list.add(id);
        }
        return id;
    }

    // =========================================================================
    /**
     * Store event ids in list of strings.
     * 
     * @param List<String> list - List to which array strings should be added.
     * @param List<String> newIds - List of strings to be added.
     */
    protected void addEventIdToList(List<String> list, List<String> newIds) {
        if ((list != null) && (newIds != null)) {
            list.addAll(newIds);
        }
    }

    // =========================================================================
    @Override
    public List<String> completeNode(Node node) {
        final String funcName = "completeNode";
        boolean isPublic;
        Node actNode;
        String actorId;
        List<String> result;
        if ((node == null) || node.isPrivate()) {
            return null;
        }

        actNode = getActivityNode(node);
        if (actNode == null) {
            log.logp(Level.WARNING, clsName, funcName, "Activity node is null.");
            return null;
        }
        isPublic = isActivityPublic(actNode);

        actorId = sbtUtils.getCurrentUserId();
        if (actorId == null) {
            log.logp(Level.WARNING, clsName, funcName, "Actor id is null.");
            return null;
        }

        result = new ArrayList<String>();
        if (!NodeHelper.isActivity(node)
                && NodeHelper.isTodo(node)) {

            // Do not create ActivityStream items for entries, comments, etc.
            if (isPublic && nPrefs.postASToDoComplete()) {
                addEventIdToList(result,
                                 asPostInterface.postDiscoverCompleteTodo(actorId, actNode, node));
            } // end if public

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result,
                                 asPostInterface.postFollowingCompleteTodo(actorId, actNode, node, recipId));
            } // end for follower

            // Complete the action item in Actionable tab.
            asPostInterface.postActionableCompleteTodo(actorId, node);

        } // end if NodeHelper.isTodo

        // Return all event ids.
        return result;
    }

    // =========================================================================
    @Override
    public List<String> createNode(Node node, Map<RequestActionType, List<AssignedUser>> changedAssignments,
                                   List<User> mentionedUsers) {
        final String funcName = "createNode";
        boolean isPublic;
        String actorId, nodeType;
        List<String> result;
        Node actNode;
        List<AssignedUser> newAssignments;
        Node parNode;
        Profile actor;

        if (node == null) {
            log.logp(Level.WARNING, clsName, funcName, "Object node is null.");
            return null;
        }

        // If node is comment, use parent node status instead.
        parNode = NodeHelper.isComment(node) ? getParentNode(node) : null;

        if ((parNode != null) ? parNode.isPrivate() : node.isPrivate()) {
            return null;
        }

        actNode = getActivityNode(node);
        if (actNode == null) {
            log.logp(Level.WARNING, clsName, funcName, "Activity node is null.");
            return null;
        }

        result = new ArrayList<String>();
        isPublic = isActivityPublic(actNode);

        // The full profile is needed because the email calls take the actor itself, not only an
        // id.
        actor = sbtUtils.getCurrentUserProfile();
        if (actor == null) {
            log.logp(Level.WARNING, clsName, funcName, "Actor is null.");
            return null;
        }
        actorId = actor.getUserid();

        if (log.isLoggable(Level.FINE)) {
            nodeType = node.getCommonType();
            log.logp(Level.FINE, clsName, funcName, "nodeType="+nodeType+". actorId="+actorId+". isPublic="+isPublic);
        }

        if (NodeHelper.isActivity(node)) {
            List<SBTMember> members = node.getMembers();
            if (members != null) {
                for (int i = 0; i < members.size(); i++) {
                    final SBTMember m = members.get(i);
                    // Only members with category "person" get a notify event. Other members are
                    // logged and skipped.
                    if (m.getCategory().equals("person")) {
                        addEventIdToList(result,
                                         asPostInterface.postFollowingNotifyAdd(actorId, actNode, m.getUserId()));
                    } else {
                        if (log.isLoggable(Level.FINE)) {
                            log.logp(Level.FINE, clsName, funcName, "Member is not a person: " + m.getName());
                        }
                    }
                } // end for i
            }
        }
        else if (NodeHelper.isTodo(node)) {
            // Create one event for all followers in Discover tab.
            if (isPublic && nPrefs.postASToDoCreate()) {
                addEventIdToList(result,
                                 asPostInterface.postDiscoverCreateTodo(actorId, actNode, node));
            } // end if public

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result,
                                 asPostInterface.postFollowingCreateTodo(actorId, actNode, node, recipId));
            }

            // Add notifications for newly created assignment changes in the Actionable tab
            if (changedAssignments != null) {
                if (log.isLoggable(Level.FINE)) {
                    log.logp(Level.FINE, clsName, funcName, "ToDo AssignmentChanged");
                }

                newAssignments = changedAssignments.get(RequestActionType.CREATE);
                if ((newAssignments != null) && !newAssignments.isEmpty()) {
                    if (log.isLoggable(Level.FINE)) {
                        log.logp(Level.FINE, clsName, funcName, "New Assignments: " + newAssignments);
                    }

                    if (nPrefs.postASToDoAssigned()) {
                        // Passes false here, where updateNode passes true for the same call.
                        addEventIdToList(result,
                                         asPostInterface.postActionableAssignTodo(actorId, actNode, node, false,
                                                                                  newAssignments));
                    }
                } // end if something created
            } // end if changedAssignments
        } // end if NodeHelper.isTodo
        else if (NodeHelper.isEntry(node)) {
            // Entry created.
            if (log.isLoggable(Level.FINE)) {
                log.logp(Level.FINE, clsName, funcName, "Entry name = " + node.getName());
            }

            if (isPublic && nPrefs.postASEntryCreate()) {
                // Create one event for all followers, located in Discover tab.
                addEventIdToList(result,
                                 asPostInterface.postDiscoverCreateEntry(actorId, actNode, node));
            } // end if public

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result,
                                 asPostInterface.postFollowingCreateEntry(actorId, actNode, node, recipId));
            }
        } // end if NodeHelper.isEntry
        else if (NodeHelper.isComment(node)) {
            // Comment created.
            if (isPublic && nPrefs.postASCommentCreate()) {
                // Create one event for all followers, located in Discover tab.
                addEventIdToList(result,
                                 asPostInterface.postDiscoverComment(actorId, actNode, parNode, node));
            } // end if public

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result,
                                 asPostInterface.postFollowingComment(actorId, actNode, parNode, node, recipId));
            }

            if (parNode == null) {
                log.logp(Level.WARNING, clsName, funcName, "Parent node is null.");
            } else {
                if (log.isLoggable(Level.FINE)) {
                    log.logp(Level.FINE, clsName, funcName,
                             "Parent node type: " + parNode.getCommonType() + ". Id: " + parNode.getId() + ". created by userId: " +
                                 NodeHelper.getCreatedByUserId(parNode) + ". created by name: " +
                                 NodeHelper.getCreatedByUserName(parNode));
                } // end if fine
            } // end parNode != null
        } // end if NodeHelper.isComment

        // Handle mentions for creating a new node
        if (mentionedUsers != null && !mentionedUsers.isEmpty() &&
                nPrefs.postASMentions()) {
            addEventIdToList(result,
                             asPostInterface.postMentionStream(actorId, actNode,
                                                               parNode, node, mentionedUsers));
        }

        // Email failures are logged and never change the returned event ids.
        try {
            // The keys are userIds for users who have received emails so far
            HashMap<String, User> emailedUsers = new HashMap<String, User>();            

            // Send emails
            log.logp(Level.FINEST, clsName, funcName, "New emailing logic start");
            if (nPrefs.sendEmails()) {
                // 1. Send emails to newly assigned users
                if (changedAssignments != null
                        && changedAssignments.get(RequestActionType.CREATE) != null) {
                    log.logp(Level.FINEST, clsName, funcName,
                             "Emailing changed assignments: " + changedAssignments);

                    List<AssignedUser> createdAssignments = changedAssignments.get(RequestActionType.CREATE);

                    // Add the new assignments to the hashmap
                    for (AssignedUser user : createdAssignments) {
                        emailedUsers.put(user.getUserId(), user);
                    }
                    if (createdAssignments != null && !createdAssignments.isEmpty()) {
                        // 1a. Email the assigned users
                        asPostInterface.postEmailToAssignedUsers(EMAIL_TEMPLATE_TODO_ASSIGNMENT, actor, actNode,
                                                                 null, node, createdAssignments);
                    }
                }

                // 2. Send email to mentioned users
                if (mentionedUsers != null && !mentionedUsers.isEmpty()) {
                    // A copy is kept, so entries can be removed while the original list is
                    // iterated.
                    final List<User> mentionsToEmail = new ArrayList<User>(mentionedUsers);

                    log.logp(Level.FINEST, clsName, funcName,
                             "Emailing mentioned users: " + mentionedUsers);

                    // Make sure we don't spam one user twice
                    for (User user : mentionedUsers) {
                        if (emailedUsers.get(user.getUserId()) == null) {
                            emailedUsers.put(user.getUserId(), user);
                        } else {
                            // Already emailed
                            mentionsToEmail.remove(user);
                        }
                    }

                    // 2a. Email the mentioned users
                    asPostInterface.postEmailToMentionedUsers(EMAIL_TEMPLATE_MENTION, actor, actNode, parNode,
                                                              node, mentionsToEmail);
                }

                // 3. Send email to assigned users if it's a comment
                if (NodeHelper.isComment(node)
                        && parNode != null) {
                    List<AssignedUser> assignedUsers = parNode.getAssignedToUsers();
                    
                    log.logp(Level.FINEST, clsName, funcName,
                             "Checking emails for comment created. assignedUsers:" + assignedUsers);

                    if (assignedUsers != null && assignedUsers.size() > 0) {
                        // As with mentions, the copy is pruned while the original list is
                        // iterated.
                        final List<AssignedUser> assigneesToEmail = new ArrayList<AssignedUser>(assignedUsers);

                        // 3a. Go through assigned users. If they are already receiving emails, do not send
                        // another one
                        for (AssignedUser user : assignedUsers) {
                            if (emailedUsers.get(user.getUserId()) == null) {
                                emailedUsers.put(user.getUserId(), user);
                            } else {
                                // Already emailed
                                assigneesToEmail.remove(user);
                            }
                        }

                        // 3b. Send emails to assigned users.
                        if (assigneesToEmail.size() > 0) {
                            asPostInterface.postEmailToAssignedUsers(EMAIL_TEMPLATE_COMMENT_ASSIGNED, actor, actNode,
                                                                     parNode, node, assigneesToEmail);
                        }
                    }                                       

                    // 4. Email "someone commented on your item" if creator of parentNode isn't already getting
                    // emails because of some previous rule
                    final User parentNodeCreator = parNode.getCreatedByUser(); 

                    // The creator gets the comment email only if no earlier rule covered them. For
                    // example, a creator who is also assigned only gets the assigned-comment
                    // email.
                    if (emailedUsers.get(parentNodeCreator.getUserId()) == null) {
                        log.logp(Level.FINEST, clsName, funcName,
                                 "Email 'omeone commented on a node that you created': "
                                  + parentNodeCreator);

                        // 4a. Email "someone commented on a node that you created"
                        asPostInterface.postEmailToUser(EMAIL_TEMPLATE_COMMENT, actor, actNode, parNode,
                                                        node, parentNodeCreator);
                        emailedUsers.put(parentNodeCreator.getUserId(), parentNodeCreator);
                    }
                }
            }
        } catch (final Exception e) {
            log.logp(Level.SEVERE, clsName, funcName, "Sending emails threw: ", e);
        }
        // Return all event ids.
        return result;
    }

    // =========================================================================
    /**
     * Returns the activity (board) node the given node belongs to, or the node itself if it is an activity.
     */
    protected Node getActivityNode(Node node) {
        final String funcName = "getActivityNode";
        Node result;

        result = null;
        try {
            if (NodeHelper.isActivity(node)) {
                return node;
            }

            result = nodeDao.getNodeById(node.getBoardId());
            if (result == null) {
                log.logp(Level.WARNING, clsName, funcName, "Could not retrieve activity node: " + node.getBoardId());
            }

        } catch (final Exception e) {
            log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage());
        }

        return result;
    }

    // =========================================================================
    /**
     * Returns the parent node of the given node, or null if it has none or it cannot be retrieved.
     */
    protected Node getParentNode(Node node) {
        final String funcName = "getParentNode";
        Node result;
        String parId;

        result = null;
        try {
            if (node == null) {
                return null;
            }

            parId = node.getParentId();
            // A null or empty parent id returns null without a lookup.
            if ((parId == null) || (parId.length() == 0)) {
                return null;
            }

            result = nodeDao.getNodeById(parId);
            if (result == null) {
                log.logp(Level.WARNING, clsName, funcName, "Could not retrieve parent node: " + parId);
            }

        } catch (final Exception e) {
            log.logp(Level.WARNING, clsName, funcName, e.getLocalizedMessage());
        }

        return result;
    }

    // =========================================================================
    protected boolean isActivityPublic(Node actNode) {
        // Visibility is looked up by board id, with the Connections version flag passed along.
        return sbtUtils.isActivityPublic(actNode.getBoardId(), configService.isConnectionsGTE5());
    }

    // =========================================================================
    @Override
    public List<String> makeActivityPublic(Node node) {
        final String funcName = "makeActivityPublic";
        String actorId;
        List<String> result;

        if (node == null) {
            return null;
        }
        node = getActivityNode(node);
        if (node == null) {
            log.logp(Level.WARNING, clsName, funcName, "Activity node is null.");
            return null;
        }

        actorId = sbtUtils.getCurrentUserId();
        if (actorId == null) {
            log.logp(Level.WARNING, clsName, funcName, "Actor id is null.");
            return null;
        }

        result = new ArrayList<String>();

        // First create the public entry that appears in the Discover tab.
        addEventIdToList(result, asPostInterface.postDiscoverActivityPublic(actorId, node));

        // Create one event per follower, located in Following tab.
        for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
            addEventIdToList(result,
                             asPostInterface.postFollowingActivityPublic(actorId, node, recipId));
        }

        // Return all event ids.
        return result;
    }

    // =========================================================================
    @Override
    public List<String> notifyPeople(Node node, List<String> recipIds) {
        if (node == null) {
            return null;
        }

        return null;
    }

    // =========================================================================
    @Override
    public List<String> reopenNode(Node node) {
        final String funcName = "reopenNode";
        boolean isPublic;
        String actorId;
        List<String> result;
        Node actNode;

        if ((node == null) || node.isPrivate()) {
            return null;
        }

        result = new ArrayList<String>();
        actNode = getActivityNode(node);
        // Unlike the other methods, this returns null without logging.
        if (actNode == null) {
            return null;
        }
        isPublic = isActivityPublic(actNode);

        actorId = sbtUtils.getCurrentUserId();
        if (actorId == null) {
            log.logp(Level.WARNING, clsName, funcName, "Actor id is null.");
            return null;
        }

        if (!NodeHelper.isActivity(node) && NodeHelper.isTodo(node)) {

            // Do not create ActivityStream items for entries, comments, etc.
            if (isPublic && nPrefs.postASToDoReopen()) {
                addEventIdToList(result,
                                 asPostInterface.postDiscoverReopenTodo(actorId, actNode, node));
            } // end if public

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result,
                                 asPostInterface.postFollowingReopenTodo(actorId, actNode, node, recipId));
            }

            // Reopen the action item in Actionable tab.
            addEventIdToList(result,
                             asPostInterface.postActionableReopenTodo(actorId, actNode, node));

        } // end if NodeHelper.isTodo

        // Return all event ids.
        return result;
    }

    // =========================================================================
    @Override
    public List<String> updateNode(Node node, Map<RequestActionType, List<AssignedUser>> changedAssignments,
                                   List<User> mentionedUsers) {
        final String funcName = "updateNode";
        boolean isPublic;
        String actorId, nodeType;
        List<String> result;
        Node actNode;
        Node parNode;
        List<AssignedUser> newAssignments;
        Profile actor;

        if (node == null) {
            log.logp(Level.WARNING, clsName, funcName, "Object node is null.");
            return null;
        }

        // If node is comment, use parent node status instead.
        parNode = NodeHelper.isComment(node) ? getParentNode(node) : null;

        if ((parNode != null) ? parNode.isPrivate() : node.isPrivate()) {
            return null;
        }

        actNode = getActivityNode(node);
        if (actNode == null) {
            log.logp(Level.WARNING, clsName, funcName, "Activity node is null.");
            return null;
        }

        result = new ArrayList<String>();

        isPublic = isActivityPublic(actNode);
        actor = sbtUtils.getCurrentUserProfile();
        // A missing profile is treated the same as a missing id.
        actorId = (actor != null) ? actor.getUserid() : null;
        if (actorId == null) {
            log.logp(Level.WARNING, clsName, funcName, "Actor id is null.");
            return null;
        }

        if (log.isLoggable(Level.FINE)) {
            nodeType = node.getCommonType();
            log.logp(Level.FINE, clsName, funcName, "nodeType="+nodeType+". actorId="+actorId+". isPublic="+isPublic);
        }

        if (NodeHelper.isTodo(node)) {
            // Create one event for all followers in Discover tab.
            if (isPublic && nPrefs.postASToDoUpdate()) {
                addEventIdToList(result,
                                 asPostInterface.postDiscoverUpdateTodo(actorId, actNode, node));
            } // end if public

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result, asPostInterface.postFollowingUpdateTodo(actorId, actNode, node,
                                                                                 recipId));
            } // end for

            // Add notifications for newly created assignment changes
            if (changedAssignments != null) {
                if (log.isLoggable(Level.FINE)) {
                    log.logp(Level.FINE, clsName, funcName, "ToDo AssignmentChanged");
                }

                newAssignments = changedAssignments.get(RequestActionType.CREATE);
                if ((newAssignments != null) && !newAssignments.isEmpty()) {
                    if (log.isLoggable(Level.FINE)) {
                        log.logp(Level.FINE, clsName, funcName, "New Assignments: " + newAssignments);
                    }

                    // Assignment in the Actionable tab
                    if (nPrefs.postASToDoAssigned()) {
                        addEventIdToList(result,
                                         asPostInterface.postActionableAssignTodo(actorId, actNode, node, true,
                                                                                  newAssignments));
                    }

                    // Assignment in the email
                    if (nPrefs.sendEmails()) {                    
                        asPostInterface.postEmailToAssignedUsers(EMAIL_TEMPLATE_TODO_ASSIGNMENT, actor, actNode,
                                                                 null, node, newAssignments);
                    }
                    
                } // end if something created
            } // end if changedAssignments
        } // end if NodeHelper.isTodo
        else if (NodeHelper.isEntry(node)) {
            // Entry updated.
            if (isPublic && nPrefs.postASEntryUpdate()) {
                // Create one event for all followers, located in Discover tab.
                addEventIdToList(result,
                                 asPostInterface.postDiscoverUpdateEntry(actorId, actNode, node));
            }

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result,
                                 asPostInterface.postFollowingUpdateEntry(actorId, actNode, node, recipId));
            }
        } // end if NodeHelper.isEntry
        else if (NodeHelper.isComment(node)) {
            // Comment updated.
            if (isPublic && nPrefs.postASCommentUpdate()) {
                // Create one event for all followers, located in Discover tab.
                addEventIdToList(result,
                                 asPostInterface.postDiscoverUpdateComment(actorId, actNode, parNode, node));
            } // end if public

            // Create one event per follower, located in Following tab.
            for (String recipId : memberManagementDao.getFollowerGUIDs(node.getBoardId())) {
                addEventIdToList(result,
                                 asPostInterface.postFollowingUpdateComment(actorId, actNode, parNode, node,
                                                                            recipId));
            }
        } // end if NodeHelper.isComment

        // Handle mentions
        if (mentionedUsers != null && !mentionedUsers.isEmpty()) {
            // Create a Mention entry in the stream for mentioned users
            if (nPrefs.postASMentions()) {
                addEventIdToList(result,
                                 asPostInterface.postMentionStream(actorId, actNode, parNode, node, mentionedUsers));
            }
            // Create an email for mentioned users
            if (nPrefs.sendEmails()) {
                asPostInterface.postEmailToMentionedUsers(EMAIL_TEMPLATE_MENTION,
                                                          actor, actNode, parNode,
                                                          node, mentionedUsers);
            }
        }

        // Return all event ids.
        return result;
    }
}

package com.caldavel.boards.core.services;

import com.ibm.websphere.servlet.session.UnauthorizedSessionRequestException;
import com.caldavel.boards.activitystream.ActivityActionsInterface;
import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.events.request.ArchiveNodeRequest;
import com.caldavel.boards.common.events.request.CreateNodeRequest;
import com.caldavel.boards.common.events.request.EditRequest;
import com.caldavel.boards.common.events.request.GetChangesRequest;
import com.caldavel.boards.common.events.request.GetCommunityInfoRequest;
import com.caldavel.boards.common.events.request.GetNodeRequest;
import com.caldavel.boards.common.events.request.GetNodesRequest;
import com.caldavel.boards.common.events.response.ArchiveNodeResponse;
import com.caldavel.boards.common.events.response.CreateNodeResponse;
import com.caldavel.boards.common.events.response.EditResponse;
import com.caldavel.boards.common.events.response.GetChangesResponse;
import com.caldavel.boards.common.events.response.GetCommunityInfoResponse;
import com.caldavel.boards.common.events.response.GetNodeResponse;
import com.caldavel.boards.common.events.response.GetNodesResponse;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeCollection;
import com.caldavel.boards.common.model.Status;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.notify.BoardNotifyManagerInterface;
import com.caldavel.boards.core.services.notify.WASMessagePublisherInterface;
import com.caldavel.boards.data.dao.MemberManagementDao;
import com.caldavel.boards.data.dao.MemberProfileDao;
import com.caldavel.boards.data.dao.NodeDao;
import com.caldavel.boards.data.dao.NodeMetaDao;
import com.caldavel.boards.data.utilities.UserAuthorisation;
import com.caldavel.boards.sbt.SBTMember;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

import javax.annotation.PostConstruct;
import javax.ejb.Stateless;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Stateless
@Service
public class NodeService extends AbstractBaseService implements NodeServiceInterface {
	
	@Autowired
	private NodeDao nodeDao;
	
	@Autowired
	private UserAuthorisation authUtil;
	
	@Autowired
	private WASMessagePublisherInterface wasMessagePublisher;
	
	@Autowired
	private NodeMetaDao nodeMetaDao;
	
	@Autowired
	ActivityActionsInterface streamActions;
	
	@Autowired
	private ConfigServiceInterface config;

    @Autowired
    private MemberProfileDao memberProfileDao;
    
    @Autowired
    private MemberManagementDao memberManagementDao;
	
	/**
	 * Static but set by init on each instance. When true, privilege checks still run but their
	 * result is ignored, except in getCommunityInfo.
	 */
	private static boolean developmentMode;
	
	@PostConstruct
	private void init() {
		developmentMode = Utils.isDevelopmentMode();
	}
	
	/**
	 * Retrieves a node and any child nodes/links
	 * @param getNodeRequest
	 *          The request object that includes the Node id and any other properties
	 *          necessary for node retrieval.
	 * @return
	 *          The GetNodeResponse - consists of status code and optional message
	 *          and the payload - which is the retrieved Node 
	 */	
	public GetNodeResponse getNode(GetNodeRequest getNodeRequest) {
		String funcName = "getNode";
		
		String nodeId = getNodeRequest.getNodeId();
		boolean deleted = getNodeRequest.isDeleted();
		
		Node node = new Node();
		node.setId(nodeId);
		if (deleted) {
			node.setDeleted(null);
		} else {
			node.setDeletedBool(false);
		}

		boolean allowed = authUtil.verifyCurrentUserPrivilege(node, RequestActionType.RETRIEVE);
		if (!developmentMode && 	!allowed) {
			return GetNodeResponse.createNotAllowedResponse();
		}

		// The deleted flag set above reaches the DAO only on the children path; getNodeById gets
		// the ID alone.
		node = getNodeRequest.getChildNodes() ?
				nodeDao.getNodeWithChildren(node)
			:
				nodeDao.getNodeById(nodeId);
		
		if (node == null) {
			return GetNodeResponse.createNotFoundResponse();
		}
		
		// Meta and community info are extras; if either fails, the node is still returned without
		// them.
		try {
			nodeMetaDao.attachNodeMetaToBoard(node);
			if (NodeHelper.isCommunityActivity(node)) {
				node.setCommunity(nodeDao.getCommunityInfo(nodeId));
			}
		} catch (Exception e) {
        	//Log and still return the retrieved node
			log.logp(WARNING, clsName, funcName, e.getLocalizedMessage());
        }
		
		return new GetNodeResponse(node);
	}
	
	/**
	 * Creates a node and, as necessary, any child nodes/links
	 * @param createNodeRequest
	 * 			The Node/childNodes and any other necessary properties to create a node
	 * @return
	 * 			The CreateNodeResponse - consists of status/message/nodes
	 */
	public CreateNodeResponse createNode(CreateNodeRequest createNodeRequest) {
		String funcName = "createNode";
		
		Node node = createNodeRequest.getNode();
		
		//Check if the passed in Node is valid before hitting the DB
		if (node == null || !NodeHelper.isValid(node)) {
			return CreateNodeResponse.createBadRequestResponse();
		}
		
		//If additional information required from a Template
		//then make the request before checking Authorization
		if (NodeHelper.fromTemplate(node)) {
			node = getNodePopulatedFromTemplate(node, node.getTemplateId(), createNodeRequest.isCreateTemplate());
			if (!developmentMode && node == null) {
				return CreateNodeResponse.createBadRequestResponse();
			}
		}
		
		// Every assignment, field and child is flagged CREATE before getChangedAssignments reads
		// the flags.
		setCreateFlagsRecursive(node);	//Set any assignment sub-objects to create action
		
		//Collect the new assignments before checking privileges
        Map<RequestActionType, List<AssignedUser>> newAssignments = NodeHelper.getChangedAssignments(node);

		boolean allowed = authUtil.verifyCurrentUserPrivilege(node, RequestActionType.CREATE);
		if (!developmentMode && !allowed) {
			return CreateNodeResponse.createNotAllowedResponse();
		}
		
		// Mentions are checked and compressed before the insert, so the stored description holds
		// the compressed form.
		List<User> mentionedUsers = checkNodeForAtMentionRecursive(node);
		
		node = nodeDao.createNode(node);
		if (node == null) {
			return CreateNodeResponse.createBadRequestResponse();
		}
		
		// Everything after the insert is best effort: failures in meta, notification or the
		// activity stream are logged and the created node is still returned.
		try {
			nodeMetaDao.attachNodeMetaToNode(node);

			notifyOfNodeChange(node);

			streamActions.createNode(node, newAssignments, mentionedUsers);

		} catch (Exception e) {
        	//Log and still return the created node
			log.logp(WARNING, clsName, funcName, e.getLocalizedMessage());
        }
		
		return new CreateNodeResponse(node);
	}
	
	/**
	 * Wraps one node as a collection stamped with its updated time in milliseconds; getUpdated
	 * must not be null.
	 */
	private void notifyOfNodeChange(Node node) {
		List<Node> nodeList = new ArrayList<Node>();
		nodeList.add(node);

		NodeCollection nodeColl = new NodeCollection();
		nodeColl.setBoardId(node.getBoardId());
		nodeColl.setLastUpdated(node.getUpdated().getTime());
		nodeColl.setNodes(nodeList);
		
		notifyOfNodeChange(nodeColl);
	}

	/**
	 * Sends only when async support is on. Every failure is logged and swallowed, so a failed
	 * notification does not fail the request.
	 */
	private void notifyOfNodeChange(NodeCollection nodeCollection) {
		String funcName = "notifyOfNodeChange";
		
		if (nodeCollection == null) {
			return;
		}
		
		try {
			if (Utils.hasAsyncSupport()) {
				ObjectMessage message = wasMessagePublisher.createObjectMessage(nodeCollection);
				String boardId = nodeCollection.getBoardId();
				if (message != null) {
					message.setStringProperty("boardId", boardId);
					wasMessagePublisher.sendMessage(message, BoardNotifyManagerInterface.class,  "notifyBoardSession");
				}
			}
		} catch (JMSException e) {
			log.logp(SEVERE, clsName, funcName, e.getLocalizedMessage(), e);
		} catch (Exception e) {
			log.logp(SEVERE, clsName, funcName, "Generic error sending change notification: " + e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Edits or Moves a node and any updated, added, or dropped child nodes/links
	 * @param editRequest
	 * 			The list of modified Nodes and any necessary properties to edit the node
	 * @return
	 * 			The EditNodeResponse - consists of status/message/payload(modified nodes)
	 */
	public EditResponse editNodes(EditRequest editRequest) {
		String funcName = "editNodes";
		
		List<Node> nodes = editRequest.getNodes();
		if (nodes == null || nodes.isEmpty()) {
			return EditResponse.createBadRequestResponse();
		}
		
		Map<String, Boolean> completedNodesById = new HashMap<String, Boolean>();
		Map<String, Map<RequestActionType, List<AssignedUser>>> nodeAssignments = new HashMap<String, Map<RequestActionType, List<AssignedUser>>>();
		Map<String, List<User>> usersMentionedByNode = new HashMap<>();
		Set<String> nodeIdsMoved = new HashSet<String>();
		// Read before any update and from the first node only, so the whole batch is treated as
		// coming from that board when notifying after a move.
		String originBoardId = nodeDao.getBoardIdByNodeId(nodes.get(0).getId());
		
		// All nodes are validated before any is checked or changed, so one bad node rejects the
		// batch.
		for (Node node : nodes) {
			if (!NodeHelper.isValid(node)) {
				return EditResponse.createBadRequestResponse();
			}
		}
		
		for (Node node : nodes) {
			String nodeId = node.getId();
			Set<RequestActionType> actions = new HashSet<RequestActionType>();

			if (NodeHelper.isUpdateAction(node)) {
				actions.add(RequestActionType.UPDATE);
			}
			
			if (NodeHelper.isCompletedStatusChanged(node)) {
				if (config.isMultiAssigned()) {
					nodeMetaDao.attachNodeMetaToNode(node);
				}
				actions.add(RequestActionType.COMPLETE);
				// Recorded so the stream gets a complete or reopen event for this node instead of
				// an update.
				completedNodesById.put(nodeId, node.getCompletedBool());
			}
			
			if (NodeHelper.isAssignedChanged(node)) {
				// Must run before getChangedAssignments, which reads the operation flags this
				// sets.
				determineAssignmentOperations(node);
				Map<RequestActionType, List<AssignedUser>> changedAssignments = NodeHelper.getChangedAssignments(node);
				if (!changedAssignments.isEmpty()) {
					if (log.isLoggable(FINE)) {
						log.logp(FINE, clsName, funcName, "changedAssignments: " + changedAssignments);
					}
					nodeAssignments.put(nodeId, changedAssignments);
				}
				AssignedUser completingUser = NodeHelper.getFirstAssignment(node, RequestActionType.COMPLETE);
				if (completingUser != null) {
					// A user completing their own assignment counts as a completion, using that
					// user's completed value.
					actions.add(RequestActionType.COMPLETE_ASSIGNMENT);
					completedNodesById.put(nodeId, completingUser.getCompleted());
				}
			}
			
			// true: only users not already mentioned in the stored description are returned.
			List<User> mentioned = checkNodeForAtMention(node, true);
			if (mentioned != null && !mentioned.isEmpty()) {
				usersMentionedByNode.put(node.getId(), mentioned);
			}
			
			// Moved-only nodes get no update event after the save.
			if (NodeHelper.isOnlyMoved(node)) {
				nodeIdsMoved.add(nodeId);
			}
			
			boolean allowed = true;

			// A move to another board needs the actions on the origin board and CREATE on the
			// destination. All stored children count as moved too, so they get no update events.
			if (NodeHelper.isMovingBoard(node)) {
				allowed = verifyPrivilegeOnOrigin(node, actions);
				actions.remove(RequestActionType.UPDATE);
				actions.add(RequestActionType.CREATE);
				nodeIdsMoved.addAll(nodeDao.getChildrenIds(node.getId()));
			}
			
			// A change to activities meta alone skips the destination check, but the origin check
			// above still applies.
			allowed = allowed && (NodeHelper.isActivitiesMetaChanged(node) || authUtil.verifyCurrentUserPrivilege(node, actions));

			if (!developmentMode && 	!allowed) {
				return EditResponse.createNotAllowedResponse();
			}
			setAutoCompletion(node);
		}
		
		nodeMetaDao.editNodeMetaData(nodes);
		NodeCollection nodeCol = nodeDao.updateNodes(nodes);

		if (nodeCol == null) {
			return EditResponse.createBadRequestResponse();
		}
		nodes = nodeCol.getNodes();
		if (nodes == null) {
			return EditResponse.createBadRequestResponse();
		}

		try {
			nodeMetaDao.attachNodeMetaToNodes(nodes);
			for (Node node : nodes) {
				if (NodeHelper.isCommunityActivity(node)) {
					node.setCommunity(nodeDao.getCommunityInfo(node.getId()));
				}
			}
			
			notifyOfNodeChange(nodeCol);
			
			//Also notify the board the nodes were moved from
			if (!Objects.equals(nodeCol.getBoardId(), originBoardId)) {
				nodeCol.setBoardId(originBoardId);
				notifyOfNodeChange(nodeCol);
			}

			// Completion comes first: a completed or reopened node gets only that event, even if
			// it also moved or was reassigned.
			for (Node node : nodes) {
				String nodeId = node.getId();
				if (completedNodesById.containsKey(nodeId)) {
					if (Boolean.TRUE.equals(completedNodesById.get(nodeId))) {
						streamActions.completeNode(node);
					} else {
						streamActions.reopenNode(node);
					}
				} else if (!nodeIdsMoved.contains(nodeId)) {
					List<User> mentionedUsers = (usersMentionedByNode.containsKey(nodeId)) ? usersMentionedByNode.get(nodeId) : null;
					streamActions.updateNode(node, nodeAssignments.get(nodeId), mentionedUsers);
				}
			}
		} catch (Exception e) {
        	//Log and still return the updated nodes
			log.logp(WARNING, clsName, funcName, e.getLocalizedMessage());
        }
		
		log.logp(FINE, clsName, funcName, "RETURN: " + nodes.toString());
		return new EditResponse(nodes);
	}	
	
	/**
	 * Checks the actions as if the node were still on its stored board, then puts the destination
	 * ID back.
	 */
	private boolean verifyPrivilegeOnOrigin(Node node, Set<RequestActionType> actions) {
		if (NodeHelper.isMovingBoard(node)) {
			String destBoard = node.getBoardId();
			node.setBoardId(nodeDao.getBoardIdByNodeId(node.getId()));
			boolean allowed = authUtil.verifyCurrentUserPrivilege(node, actions);
			node.setBoardId(destBoard);
			return allowed;
		} else {
			return authUtil.verifyCurrentUserPrivilege(node, actions);
		}
	}

	/* Marks the node's assigned users for create, complete or delete against the stored assignments
	 * @param node
	 * 			Node whose assigned users are flagged
	 */
	private void determineAssignmentOperations(Node node) {
		List<AssignedUser> newUsers = node.getAssignedToUsers();
		List<AssignedUser> existingUsers = nodeDao.getNodeAssignedToUsers(node.getId());
		determineAssignmentOperations(existingUsers, newUsers);
	}
	
	/* To set deleted, completed or added users to AssignedUsers
	 * @param setUsers
	 * 			List of AssignedUsers the object will be set to after successful return 
	 */
	private void determineAssignmentOperations(List<AssignedUser> existingUsers, List<AssignedUser> setUsers) {
		String funcName = "determineAssignmentOperations";
		
		if (log.isLoggable(FINER)) {			
			log.logp(FINER, clsName, funcName, "existingUsers: " + existingUsers + " | " + setUsers);
		}
		// Deleted stored entries are gathered here and appended to setUsers at the end, so the
		// sent list carries them to the DAO.
		List<AssignedUser> deletedUsers = new ArrayList<AssignedUser>();
		Set<String> keepIDs = new HashSet<String>();
		if (setUsers == null) {
			setUsers = new ArrayList<AssignedUser>(); 
		}
		
		//Ensure any removed or completed users are marked for delete and processed
		if (existingUsers != null) {
			for (AssignedUser existingUser : existingUsers) {  
				String existingId = existingUser.getUserId();
				boolean match = false;
				if (existingId != null) {
					for (AssignedUser setUser : setUsers) {
						if (existingId.equals(setUser.getUserId())) {
							// Only the first match keeps the user; a later match with the same ID
							// marks this stored entry DELETE, so a user stored twice or sent twice
							// gets a DELETE entry.
							if (!keepIDs.contains(existingId)) {
								keepIDs.add(existingId);
								if (setUser.getCompleted() != null && existingUser.getCompleted() != null && //if was completed set to not or not completed is being set to completed
									existingUser.getCompleted() != setUser.getCompleted()) {
									setUser.setOperation(RequestActionType.COMPLETE);
								}
								match = true;
							} else {
								//Duplicate entry for an already kept user
								existingUser.setOperation(RequestActionType.DELETE);
								deletedUsers.add(existingUser);
							}
						}
					}
				} else {
					//Shouldn't happen and we wouldn't be able to do much about it if it did 
					log.logp(INFO, clsName, funcName, "Existing User ID is NULL: " + existingUser);
				}
				if (!match) {
					existingUser.setOperation(RequestActionType.DELETE);
					deletedUsers.add(existingUser);
				}
			}
		}
		//Ensure any new users are marked for create
		for (AssignedUser updateUser : setUsers) {  
			// Users with no stored entry, including a null user ID, are flagged CREATE; kept users
			// keep the flag set above.
			if (!keepIDs.contains(updateUser.getUserId())) {
				updateUser.setOperation(RequestActionType.CREATE);
			}
		}
		// Add the list that will mark the deleted users to the set operations
		setUsers.addAll(deletedUsers);
		if (log.isLoggable(FINER)) {			
			log.logp(FINER, clsName, funcName, "Assignment Operation flags updated: " + setUsers);
		}
	}
	
	/**
	 * Collects mentions from the node and all descendants, or null when there are none. This is
	 * the create path, so every accessible mention counts as new.
	 */
	private List<User> checkNodeForAtMentionRecursive(Node node) {
		List<User> mentionedUsers = null;
		if (node != null) {
			mentionedUsers = checkNodeForAtMention(node);
			List<Node> childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (Node childNode : childNodes) {
					List<User> childMentionedUsers = checkNodeForAtMentionRecursive(childNode);
					if (childMentionedUsers != null) {
						if (mentionedUsers == null) {
							mentionedUsers = new ArrayList<User>();
						}
						mentionedUsers.addAll(childMentionedUsers);
					}
				}
			}
		}
		return mentionedUsers;
	}
	
	private List<User> checkNodeForAtMention(Node node) {
		return checkNodeForAtMention(node, false);
	}
		
	/**
	 * (1) Validates @mentions in nodes prior to persistence and notification
	 * (2) Compresses valid @mentions into form understood by rich text editors when storage platform supports it
	 * @param node
	 * 			Node to check and compress, if valid and supported
	 * @param isEdit
	 * 			Indicates if node is create or edit; on edit only newly mentioned users are returned
	 * @return
	 * 			The newly mentioned accessible users, or null if none
	 */
	private List<User> checkNodeForAtMention(Node node, boolean isEdit) {
		List<User> newMentionedUsers = null;
		String funcName = "checkNodeForAtMention";
		
		// Only a changed description is scanned; otherwise null is returned and the node is left
		// alone.
		if (NodeHelper.isDescriptionChanged(node)) {
			Set<String> profGUIDsToSet = NodeHelper.extractProfileLinkGUIDs(node);

			if (profGUIDsToSet != null && !profGUIDsToSet.isEmpty()) {
				Set<String>existingProfGUIDs = null;
				Map<String, String>accessibleUserGUIDToActivityIDMap = new HashMap<String, String>();
				
				String nodeId = node.getId();
				String boardId = node.getBoardId();
				// On edit the stored node supplies both the GUIDs already mentioned and the board
				// ID, so access is checked against the stored board.
				if (nodeId != null  && isEdit) {
					Node currentNode = nodeDao.getNodeById(node.getId());
					existingProfGUIDs = NodeHelper.extractProfileLinkGUIDs(currentNode);
					boardId = currentNode.getBoardId();
				}
				boolean isPublic = authUtil.getPublicRole(boardId) != null;
				List<SBTMember> accessibleUsers = memberManagementDao.getAllActivityMembers(boardId);
				Set<String> memberIDs = new HashSet<String>();
				for (SBTMember user : accessibleUsers) {
					memberIDs.add(user.getUserId());
				}

				List<User> users = memberProfileDao.getUsersForProfGUIDs(new ArrayList<String>(profGUIDsToSet));
				for (User user: users) {
					String userId = user.getUserId();
					// A mention counts if the user is a member of the board, or the board has a
					// public role and the user is not external.
					if (memberIDs.contains(userId) || (isPublic && !user.isExternal())) {
						accessibleUserGUIDToActivityIDMap.put(userId, user.getActivitiesId());
						if (existingProfGUIDs == null || !existingProfGUIDs.contains(userId)) { //only notify newly mentioned users
							if (newMentionedUsers == null) {
								newMentionedUsers = new ArrayList<User>();
							}
							newMentionedUsers.add(user);			
						}
					} else {
						if (log.isLoggable(FINER)) {			
							log.logp(FINER, clsName, funcName, "Ignoring mention of user: " + user);
						}
					}
				}
				
				// Compression needs C5 or later, through isMentionsSupportedInDB, and a short
				// description.
				if (config.isMentionsSupportedInDB()) {
					if (!NodeHelper.isLongDescription(node)) {
						NodeHelper.compressAtMentions(node, accessibleUserGUIDToActivityIDMap);

						if (log.isLoggable(FINE)) {
							log.logp(FINE, clsName, funcName, "After @Mention compression: " + node.getDescription());
						}
					}
				}
				
			} else {
				// Profile links were removed, so the mention value is reset to 0.
				node.setMention(0);
			}
		}
		
		if (log.isLoggable(FINE)) {
			log.logp(FINE, clsName, funcName, "newMentionedUsers: " + newMentionedUsers);
		}
		return newMentionedUsers;
	}

	/**
	 * With more than one assignee and no explicit completion change, the node follows its
	 * assignments. Example: 3 valid, all complete gives true; 2 complete with none completing now
	 * gives false; 2 complete with 1 completing now leaves the flag as it is.
	 */
	private void setAutoCompletion(Node node) {
		if (NodeHelper.isAssignedChanged(node) && !NodeHelper.isCompletedStatusChanged(node)) {
			List<AssignedUser> validAssignments = NodeHelper.getValidAssignments(node);
			if (validAssignments != null && validAssignments.size() > 0 && node.getAssignedToUsers().size() > 1) {
				int numCompletedNow = 0, numCompletingNow = 0;
				for (AssignedUser assignment : validAssignments) {
					if (Boolean.TRUE.equals(assignment.getCompleted())) {
						numCompletedNow++;
						if (assignment.getOperation() == RequestActionType.COMPLETE) {
							numCompletingNow++;
						}
					}
				}
				boolean assignmentsAllComplete = numCompletedNow == validAssignments.size();
				if (assignmentsAllComplete || numCompletingNow == 0) {
					node.setCompletedBool(assignmentsAllComplete);
				}
			}
		}
	}

	/**
	 * Delete a node and any child nodes/links
	 * @param archiveNodeRequest
	 * 			The node id necessary to delete a node
	 * @return
	 * 			The ArchiveNodeResponse - consists of status/message
	 */
	public ArchiveNodeResponse archiveNode(ArchiveNodeRequest archiveNodeRequest) {
		String funcName = "archiveNode";
		
		String nodeId = archiveNodeRequest.getNodeId();
		//If no node id, bad request
		if (nodeId == null || nodeId.length() == 0) {
			return ArchiveNodeResponse.createBadRequestResponse();
		}
		//Create a pseudo node with the id and delete it
		Node node = new Node();
		node.setId(nodeId);
		
		boolean allowed = authUtil.verifyCurrentUserPrivilege(node, RequestActionType.DELETE);
		if (!developmentMode && !allowed) {
			return ArchiveNodeResponse.createNotAllowedResponse();
		}
		
		//Attempt to delete the node
		node = nodeDao.deleteNode(node);
		
		// deleteNode's result must not be null; a change is announced only when its status reports
		// success, and notification failures are only logged.
		Status status = node.getStatus();

		try {

			if (status.isSuccess()) {
				notifyOfNodeChange(node);
			}
		} catch (Exception e) {
			log.logp(WARNING, clsName, funcName, e.getLocalizedMessage());
        }
		return new ArchiveNodeResponse(status);
	}
	
	/**
	 * Without RETRIEVE on the template, the request node comes back with only the template flags
	 * changed. Null is returned only when loading a long description throws.
	 */
	private Node getNodePopulatedFromTemplate(Node node, String templateId, boolean createTemplate) {
		String funcName = "attachDataFromTemplate";
		
		Node populatedNode = node;
		
		//Form the Request from the id to see if valid and you have privilege
		Node sourceNodeReq = new Node();
		sourceNodeReq.setId(templateId);

		//Verify user is authorised
		if (authUtil.verifyCurrentUserPrivilege(sourceNodeReq, RequestActionType.RETRIEVE)) {

			//Populate a new node with all the data to clone
			Node sourceNode = nodeDao.getNodeWithChildren(sourceNodeReq);
			nodeMetaDao.attachNodeMetaToBoard(sourceNode);
			//Check for any long description data and populate
			try {
				// Long descriptions are loaded in before their ref IDs are dropped, so the copy
				// carries the text itself.
				populateLongDescriptionRecursive(sourceNode);
			} catch (Exception e) {
				return null;
			}

			//Clear the entry so a new long description is created
			removeDescRefIdRecursive(sourceNode);
			
			//Copy the request's non-null properties over the template
			populatedNode = mergeNodes(sourceNode, node);
			
			if (populatedNode.getId().equals(populatedNode.getBoardId())) {
				populatedNode.setBoardId(null);//Template is a board itself
			}
			// Copied children must not stay templates. The ID, alias and field ID cleared below
			// also drop any values the request sent.
			clearTemplateFlagRecursive(populatedNode);
			//Clear the identifying properties of the template
			populatedNode.setId(null);
			populatedNode.setAlias(null);
			populatedNode.setFieldId(null);
		}
		
		// Applies on both paths: the new node is a template only if the request asks for one.
		populatedNode.setTemplateBool(createTemplate);
		populatedNode.setTemplateId(null);
		
		return populatedNode;
	} 
	
	private void clearTemplateFlagRecursive(Node node) {
		if (node != null) {
			node.setTemplateBool(false);
			List<Node> childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (Node childNode : childNodes) {
					clearTemplateFlagRecursive(childNode);
				}
			}
		}
	}

	/**
	 * Lets any DAO failure propagate, so the caller can abort the copy with null.
	 */
	private void populateLongDescriptionRecursive(Node node) throws Exception {
		if (node.getDescRefId() != null) {
			//Populate the long desc data field for this 
			String longDesc = nodeDao.getNodeLongDescription(node);
			if (longDesc != null) {
				node.setDescription(longDesc);
			}
		}

		List<Node> childNodes = node.getChildNodes();
		if (childNodes != null) {
			for (Node childNode : childNodes) {
				populateLongDescriptionRecursive(childNode);
			}
		}		
	}
	
	private void removeDescRefIdRecursive(Node node) {
		if (node.getDescRefId() != null) {
			node.setDescRefId(null);
		}
		
		List<Node> childNodes = node.getChildNodes();
		if (childNodes != null) {
			for (Node childNode : childNodes) {
				removeDescRefIdRecursive(childNode);
			}
		}
	}

	/**
	 * Fields are flagged but not descended into; only child nodes are walked.
	 */
	private void setCreateFlagsRecursive(Node node) {
		if (node != null) {
			List<AssignedUser> users = node.getAssignedToUsers();
			if (users != null) {
				for (AssignedUser user : users) {
					user.setOperation(RequestActionType.CREATE);
				}
			}
			List<Node> fields = node.getFields();
			if (fields != null) {
				for (Node field : fields) {
					field.setOperation(RequestActionType.CREATE);
				}
			}
			List<Node> childNodes = node.getChildNodes();
			if (childNodes != null) {
				for (Node childNode : childNodes) {
					setCreateFlagsRecursive(childNode);
				}
			}
		}
	}
	
	/**
	 * Merge shallow properties from the source into the destination object
	 * @param destinationNode 
	 * 			The node to modify the properties
	 * @param sourceNode
	 * 			The node to get properties from
	 * @return
	 * 			The destination node
	 */
	private Node mergeNodes(Node destinationNode, Node sourceNode) {
		String funcName = "mergeNodes";
		
		BeanInfo beanInfo;
		try {
			//Get the properties for node
			beanInfo = Introspector.getBeanInfo(destinationNode.getClass());
			for (PropertyDescriptor propDesc : beanInfo.getPropertyDescriptors()) {
				try{
					//Obtain read and write methods 
					Method readMethod = propDesc.getReadMethod();
					Method writeMethod = propDesc.getWriteMethod();
					//Only non-primitive properties that can be read and written
					if (readMethod != null && writeMethod != null && !readMethod.getReturnType().isPrimitive()) {
						
						Object value = readMethod.invoke(sourceNode);
						if (value != null) {
							writeMethod.invoke(destinationNode, value);
						}
				    }
				} catch (IllegalArgumentException e) {
					log.logp(SEVERE, clsName,  funcName, e.getLocalizedMessage(), e);
				} catch (IllegalAccessException e) {
					log.logp(SEVERE, clsName,  funcName, e.getLocalizedMessage(), e);
				} catch (InvocationTargetException e) {
					log.logp(SEVERE, clsName,  funcName, e.getLocalizedMessage(), e);
				}
			}
		} catch (IntrospectionException e) {
			log.logp(SEVERE, clsName,  funcName, e.getLocalizedMessage(), e);
		}
		
		return destinationNode;
	}

	/**
	 * Retrieves possibly changed nodes for given board
	 * @param getChangesRequest
	 *          The request object that includes the board id and the last updated time
	 * @return
	 *          The GetChangesResponse - consists of status code and optional message
	 *          and the payload - which is the changed/deleted items 
	 */
	public GetChangesResponse getChanges(GetChangesRequest getChangesRequest) {
		String funcName = "getChanges";
		
		String boardId = getChangesRequest.getBoardId();
		//If no board id, bad request
		if (boardId == null || boardId.length() == 0) {
			return GetChangesResponse.createBadRequestResponse();
		}
		
		long lastUpdated = getChangesRequest.getLastUpdated();

		try {
			NodeCollection changes = nodeDao.getNodesInBoardWithChangesSince(boardId, lastUpdated);
			List<Node> nodes = changes.getNodes();
			if (nodes != null) {
				nodeMetaDao.attachNodeMetaToNodes(nodes);
			}
			return new GetChangesResponse(changes);
		} catch (UnauthorizedSessionRequestException e) {
			log.logp(WARNING, clsName,  funcName, e.getLocalizedMessage());
			GetChangesResponse response = GetChangesResponse.createNotAuthenticatedResponse();
			response.setMessage(e.getLocalizedMessage());
			return response;
		} catch (Exception e) {
			log.logp(WARNING, clsName,  funcName, e.getLocalizedMessage(), e);
			GetChangesResponse response = GetChangesResponse.createBadRequestResponse();
			response.setMessage(e.getLocalizedMessage());
			return response;
		}
	}
	
	/**
	 * nodeId is passed as the board to getTrashNodesInBoard.
	 */
	public GetNodesResponse getTrashNodes(GetNodesRequest getNodesRequest) {
		String nodeId = getNodesRequest.getNodeId();
				
		Node node = new Node();
		node.setId(nodeId);

		boolean allowed = authUtil.verifyCurrentUserPrivilege(node, RequestActionType.RETRIEVE);
		if (!developmentMode && 	!allowed) {
			return GetNodesResponse.createNotAllowedResponse();
		}

		List<Node> nodes = nodeDao.getTrashNodesInBoard(nodeId);
		
		if (nodes == null) {
			return GetNodesResponse.createNotFoundResponse();
		}
		return new GetNodesResponse(nodes);
	}

	public GetCommunityInfoResponse getCommunityInfo(GetCommunityInfoRequest getCommunityInfoRequest) {
		String boardId = getCommunityInfoRequest.getBoardId();
		if (boardId == null) {
			return GetCommunityInfoResponse.createBadRequestResponse();
		}
		
		Node node = new Node();
		node.setId(boardId);

		// Unlike the other reads, development mode does not bypass this check.
		boolean allowed = authUtil.verifyCurrentUserPrivilege(node, RequestActionType.RETRIEVE);
		if (!allowed) {
			return GetCommunityInfoResponse.createNotAllowedResponse();
		}		

		CommunityInfo communityInfo = nodeDao.getCommunityInfo(boardId);
		
		if (communityInfo == null) {
			return GetCommunityInfoResponse.createNotFoundResponse();
		}
		return new GetCommunityInfoResponse(communityInfo);
	}
}

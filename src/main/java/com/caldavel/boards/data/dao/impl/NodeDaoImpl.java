/*
 * Reads and writes board nodes in the ACTIVITIES.OA_NODE table and keeps their side tables (tree,
 * tags, fields, assignees, members, meta, mentions, events) in step. Reads build SQL from a search
 * Node, always add a privacy filter for the current user, order by NPOSITION, and then hang tags,
 * users, meta, optional fields and expanded @mentions onto the results, sometimes arranging them
 * into trees. Writes go through daoUtils first; only when that succeeds do tree rows, parent
 * timestamps, secondary tables and events follow. Long descriptions and board moves also call the
 * SSO ActivityService, with checks afterwards. Two repair updates run once at startup.
 */
package com.caldavel.boards.data.dao.impl;

import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.connections.activities.ActivityNode;
import com.ibm.sbt.services.client.connections.activities.ActivityService;
import com.ibm.sbt.services.client.connections.files.FileService;
import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeCollection;
import com.caldavel.boards.common.model.NodeTreeItem;
import com.caldavel.boards.common.model.Status;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.MemberProfileDao;
import com.caldavel.boards.data.dao.MentionsDao;
import com.caldavel.boards.data.dao.NodeDao;
import com.caldavel.boards.data.dao.NodeMetaDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.model.DaoNode;
import com.caldavel.boards.data.model.NodeFamily;
import com.caldavel.boards.data.sbt.ActivityServiceFixed;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.SBTUtils;
import com.caldavel.boards.data.utilities.SQL;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; activitiesNamedJdbcTemplate, log and clsName are not declared here and
 * come from AbstractBaseDaoImpl.
 */
@Repository
public class NodeDaoImpl extends AbstractBaseDaoImpl implements NodeDao {

	/**
	 * The collaborators are field-injected, so none of them can be used in a constructor; the
	 * earliest point where all are set is init.
	 */
	@Autowired
	private DaoUtils daoUtils;
	@Autowired
	private TreeDaoImpl treeDao;
	@Autowired
	private EventsDaoImpl eventsDao;
	@Autowired
	private TagsDaoImpl tagsDao;
	@Autowired
	private FieldsDaoImpl fieldsDao;
	@Autowired
	private NodeMemberDaoImpl nodeMemberDao;
	@Autowired
	private MemberProfileDao memberProfileDao;
	@Autowired
	private MemberManagementDaoImpl memberManagementDao;
	@Autowired
	private AssigneeDaoImpl assigneeDao;
	@Autowired
	private UserDao userDao;
	@Autowired
	private NodeMetaDao nodeMetaDao;
	@Autowired
	private SBTUtils sbtUtils;
	@Autowired
	private ConfigServiceInterface configService;
	@Autowired
	private MentionsDao mentionsDao;
	
	/**
	 * Runs once after injection. Both repairs catch and log their own exceptions, so a failing
	 * update never stops the bean from starting.
	 */
	@PostConstruct 
	private void init(){
		ensureBoardFamilyCorrect();
		ensureSystemLastmodCorrect();
	}
	


	/**
	 * Returns the first entry of getNodesWithChildren, or null when that list is empty. With an id
	 * set the list has one entry, which is itself null when the node isn't found in its board's
	 * tree.
	 */
	public Node getNodeWithChildren(Node nodeSearchObj) {
		
		String funcName = "getNodeWithChildren";
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Node received: "+nodeSearchObj.toString());
		}
		List<Node> nodes = getNodesWithChildren(nodeSearchObj);
		
		return (nodes.size() > 0 ? nodes.get(0) : null);
	}
	
	
	/**
	 * Resolves the roots to load, either the given id or every id from treeDao.getTreeNodes when
	 * there is no id. For each root it loads every node of that root's board, links them into a
	 * tree and returns the subtree under the root. The result keeps one slot per root, in order,
	 * and a slot is null when the root isn't in the built tree.
	 */
	public List<Node> getNodesWithChildren(Node nodeSearchObj) {
		String funcName = "getNodesWithChildren";
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Node received: "+nodeSearchObj.toString());
		}
		
		List<String> parentNodeIds = new ArrayList<>();
		if (nodeSearchObj.getId() == null){
			List<NodeTreeItem>  treeItems= treeDao.getTreeNodes(nodeSearchObj);
			for(NodeTreeItem nodeTreeItem: treeItems){
				parentNodeIds.add(nodeTreeItem.getId());
			}
		}
		else{
			parentNodeIds.add(nodeSearchObj.getId());
		}
		
		// This search node carries only the deleted flag from the request. The board restriction
		// comes from the custom WHERE clause below, so ids, board and parent on the request do not
		// narrow the child query.
		Node defaultNode = new Node();
		defaultNode.setDeleted(nodeSearchObj.getDeleted());
		
		List<Node> returnNodes = new ArrayList<>();
		for(String parentNodeId: parentNodeIds){
			// The subselect maps the root id to its ACTIVITYUUID, so the whole board is fetched
			// even when the root sits deep inside it. For example, a section id loads all of its
			// board's rows, and the map lookup below then picks out the section with its
			// descendants attached.
			String customWhereClause = " AND ACTIVITYUUID = (Select ACTIVITYUUID from ACTIVITIES.OA_NODE WHERE NODEUUID=:NODEUUID)";
			Map<String, Object> customParams = new HashMap<String, Object>();
			customParams.put("NODEUUID", parentNodeId);
			// Fields are not attached on this path, so the returned trees carry no field nodes.
			List<Node> childNodes = getNodesWithNodeProperties(defaultNode, customWhereClause, customParams, false);
			Map<String, Node> nodeMap = Utils.buildTreeStructure(childNodes);
			Node nodeWithChildren = nodeMap.get(parentNodeId);
			if (nodeWithChildren == null){
				log.logp(Level.INFO, clsName, funcName, "No node found in Tree for Id: " + parentNodeId);
			}
			else{
				// Only a node that NodeHelper treats as an activity gets its member meta
				// last-accessed value refreshed. Other roots are returned without this side
				// effect.
				if (NodeHelper.isActivity(nodeWithChildren)){
					nodeMemberDao.updateMemberMetaLastAccessed(parentNodeId);
				}
			}
			// A missing root is still added as null, so callers can match results to requested ids
			// by position.
			returnNodes.add(nodeWithChildren);
		}
		
		return returnNodes;
	}	
	
	
	/**
	 * The stored description is short, so the full text is fetched from the node's enclosure link
	 * through the SSO ActivityService. Any exception is logged and rethrown unchanged to the
	 * caller.
	 */
	public String getNodeLongDescription(Node node) throws Exception{
		String funcName = "getNodeLongDescription";
		try {
			ActivityServiceFixed as = sbtUtils.getSSOActivityService();
			ActivityNode activityNode = as.getActivityNode(node.getId());
			String descUrl = activityNode.getEnclosureLink().getHref();
			Response response = as.retrieveData(descUrl, new HashMap<String, String>());
			return response.getData().toString();
		} catch (Exception e) {
			log.logp(Level.SEVERE, clsName, funcName, "Failed to fetch desctiption: ", e);
			throw e;
		}
	}
	
	/**
	 * Runs the search with the node's properties, links every result into a tree map and returns
	 * the root of each distinct board in the order boards first appear. For example, rows from
	 * boards A, A, B give [root A, root B]. If a board's root row isn't among the results, that
	 * board's entry is null.
	 */
	public List<Node> getActivityNodesWithChildren(Node nodeSearchObj) {
		String funcName = "getActivityNodesWithChildren";
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Node received: "+nodeSearchObj.toString());
		}
		List<Node> nodes = getNodesWithNodeProperties(nodeSearchObj, false);
		Map<String, Node> nodeTreeMap = Utils.buildTreeStructure(nodes);
		
		List<String> activityIds = new ArrayList<>();
		List<Node> activityNodes = new ArrayList<>();
		for(Node node: nodes){
			String activityId = node.getBoardId();
			// Keeps the first occurrence of each board id, so duplicates from many children of one
			// board give one entry.
			if (!activityIds.contains(activityId)){
				activityIds.add(activityId);
				activityNodes.add(nodeTreeMap.get(activityId));
			}
		}
		return activityNodes;
	}


	/**
	 * Convenience overload with no custom WHERE clause and no custom parameters.
	 */
	private List<Node> getNodesWithNodeProperties(Node node, boolean attachFields){
		return getNodesWithNodeProperties(node, null, attachFields);
	}
	
	/**
	 * Convenience overload with no custom parameters.
	 */
	private List<Node> getNodesWithNodeProperties(Node node, String customWhereClause, boolean attachFields){
		return getNodesWithNodeProperties(node, customWhereClause, null, attachFields);
	}
	
	/**
	 * Builds the node query in a fixed order: the base select with the excluded node types, the
	 * WHERE text from the search node's properties, the privacy filter, then any custom clause.
	 * For a search with only an id, the SQL is roughly the base select, the id condition, and AND
	 * (ISPRIVATE=0 OR CREATEDBY=:CREATEDBY). Rows are returned ordered by position.
	 */
	private List<Node> getNodesWithNodeProperties(Node node, String customWhereClause, Map<String, Object> customParams, boolean attachFields){
		String funcName = "getNodesWithNodeProperties";
		String sql = "Select * from ACTIVITIES.OA_NODE WHERE 1=1 " + SQL.Activities.Node.AND_NOT_EXCLUDED_NODE_STRING;

		Map<String, Object> extraParams = new HashMap<String, Object>();
		if (customParams != null){
			extraParams.putAll(customParams);
		}
		// Put after the custom parameters, so CREATEDBY always names the current user. It
		// overwrites any CREATEDBY a caller passed, because the privacy clause must always have
		// its value.
		extraParams.put("CREATEDBY", userDao.getCurrentUserActivitiesId());

		String where = daoUtils.buildWhereSQLFromNodeProperties(node);
		sql += where
				+ " AND (" + "ISPRIVATE"
				+ "=0"
				+ " OR " + "CREATEDBY"
				+ "=:CREATEDBY"
				+")";
		
		if (customWhereClause != null){
			sql += customWhereClause;
		}
	
		// A search with no id, board, parent or custom clause could match the whole table. It is
		// only logged with a stack dump, and the query still runs.
		if (node.getId() == null && node.getBoardId() == null && node.getParentId() == null
				&& customWhereClause == null){
			log.logp(Level.WARNING,clsName,
					funcName, "Searching for Node without any IDs. This could cause memory & performance issues: "+node);
			Thread.dumpStack();
		}
		
		return getNodesFromSql(node, sql, extraParams, attachFields);
	}
	
	
	private List<Node> getNodesFromSql(Node node, String sql, boolean attachFields){
		return getNodesFromSql(node, sql, null, attachFields);
	}
	
	/**
	 * Named parameters come from the search node's bean properties. When an extra map is given,
	 * any name in it shadows the bean property of the same name, so the custom values and
	 * CREATEDBY win over the node's getters.
	 */
	private List<Node> getNodesFromSql(Node node, String sql, final Map<String, Object> extraParams, boolean attachFields){

		String funcName = "getNodesFromSql";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		
		SqlParameterSource params;
		if (extraParams == null){
			params = new BeanPropertySqlParameterSource(node);
		}
		else{
			params = new BeanPropertySqlParameterSource(node){
				@Override
				public boolean hasValue(String paramName){
					return extraParams.containsKey(paramName) || super.hasValue(paramName);
				}
				@Override
				public Object getValue(String paramName){
					return extraParams.containsKey(paramName) ? extraParams.get(paramName) : super.getValue(paramName);
				}
			};
		}

		// The ORDER BY is added only here. The bare sql is what goes on to attachSecondaryData, so
		// the secondary lookups receive the plain filter query.
		List<Node> nodes = activitiesNamedJdbcTemplate.query(sql + " ORDER BY NPOSITION", params, daoUtils.NODE_MAPPER);
		// Only logs when more than 5000 rows are found; the rows are still returned in full.
		if (nodes != null && nodes.size() > 5000){
			log.logp(Level.WARNING, clsName, funcName, "Large request processed. Found "+ nodes.size() + " nodes. Attaching secondary");
		}
		
		attachSecondaryData(sql, params, nodes, attachFields);
		
		return nodes;
	}
	
	
	

	/**
	 * Prepares the tree (child ids, community access, flattening, assignee checks, description
	 * truncation) and inserts every node in one call. Only after a successful insert does it write
	 * the tree, parent timestamps, tags, fields, assignees, members, mentions, meta and events. It
	 * then saves long descriptions through SBT. Returns null if the insert fails; otherwise it
	 * returns the same node object, enriched in place.
	 */
	public Node createNode(Node node){
		String funcName = "createNode";
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Node received: "+node.toString());
		}
		String parentId = node.getParentId();
		String boardId = node.getBoardId();

		
		/* We also add up the new IDs for the 
		 * returning Node. */
		daoUtils.setNodeChildrenIds(node, parentId, boardId);
		
		// Handle a Community Board being public/external
		if (NodeHelper.isActivity(node) && NodeHelper.isInCommunity(node)){
			log.logp(Level.FINE, clsName, funcName, "Creating Community Board. Checking if External");
			// A community board inherits external access from its community. Otherwise the
			// internal value set by the client is kept.
			if (memberManagementDao.isCommunityExternal(node.getCommunityId())){
				node.setInternal(SQL.Activities.Node.ACCESS_EXTERNAL_VALUE);
			}
			
			// Clear the Members of a Community Board
			if (node.getMembers() != null){
				node.getMembers().clear();
			}
			
		}
		
		
		/* We flatten the Node so we have a single list of all the nodes
		 * to be created. */
		List<Node> treeNodes = Utils.flattenNodeTree(node);
		
		// We ensure that all the assignedTo values are correct
		assigneeDao.ensureAssignedToValid(treeNodes);
		
		
		/* Long descriptions are taken off the nodes and the
		 * descriptions truncated. The full text is saved
		 * via SBT once the nodes are created. */
		Map<Node, String> longDescs = NodeHelper.getLongDescriptionsFromNodes(treeNodes);
		// Must follow the extraction above. If the order were swapped, the map would capture the
		// truncated text and the full description would be lost.
		NodeHelper.truncateDescriptionsOnNodes(treeNodes);

		// One timestamp is shared by the insert, parent timestamps, fields, members and create
		// events, so every row from one create carries the same time.
		Timestamp created = new Timestamp(System.currentTimeMillis());
		
		// When the insert fails, nothing else is written: no tree, tags, fields, members or
		// events. Long descriptions are not sent to SBT either.
		if (daoUtils.insertNodesIntoDB(treeNodes, created)){
			
			// The tree rows are created before updateParentTimestamps, which finds ancestors
			// through treeDao.getParentIds and so depends on those rows.
			treeDao.createTree(node);
			updateParentTimestamps(node, created);
			
			/* We have to store Meta Data and other details
			 * separately for each node */
			for (Node nodeCreated: treeNodes){
				
				List<String> tags = nodeCreated.getTags();
				if (tags != null){
					tagsDao.createTags(nodeCreated.getBoardId(), nodeCreated.getId(), tags);
				}
				
				List<Node> fields = nodeCreated.getFields();
				if (fields != null){
					// updateFields reads the parent back with getNodeById, which only finds it
					// because the insert has already happened.
					updateFields(fields, created, nodeCreated);
				}
				
				assigneeDao.updateAssignedUser(nodeCreated);
				
				if (NodeHelper.isActivity(nodeCreated)){
					// Each new board gets its members created with the current user's activities
					// id and the shared timestamp.
					memberManagementDao.createNewBoardsMembers(nodeCreated, userDao.getCurrentUserActivitiesId(), created);
				}
				
				updateMentionsInDB(nodeCreated);
			}
			
			// Meta data is stored for all the nodes at once
			nodeMetaDao.editNodeMetaData(treeNodes);
			
			// Creates the events for all the nodes
			eventsDao.createCreateEvents(treeNodes, created);
			
			// Runs after updateMentionsInDB, so the mention table is filled from the raw
			// description before the returned nodes' descriptions are expanded in place.
			expandMentions(treeNodes);
			
		}
		else{
			return null;
		}
		
		// Save the full long descriptions via SBT
		for(Map.Entry<Node, String> descEntry: longDescs.entrySet()){
			Node longDescNode = descEntry.getKey();
			longDescNode.setDescription(descEntry.getValue());
			updateDescriptionWithSBT(longDescNode);
		}
		
		return node;
	}
	
	/**
	 * Uses the current time as the timestamp for every row the update touches.
	 */
	public Node updateNode(Node updateNode) throws Exception{
		return updateNode(updateNode, new Timestamp(System.currentTimeMillis()));
	}	

	/* Although called by updateNodes, this
	 * function assumes that the list of
	 * nodes is normalised such that all nodes
	 * are separate (not nested in a tree).
	 */
	private Node updateNode(Node updateNode, Timestamp timestamp) throws Exception{

		// Handles one flat node in four stages. Long description changes go through SBT and may
		// end the update early. A board move goes through SBT and brings the children along. Then
		// the node and child rows are written. Finally tree, fields, tags, mentions, meta,
		// assignees and events are processed per node, and the stored node is re-read to return it
		// with a Status.
		String funcName = "updateNode";		

		String nodeId = updateNode.getId();
		
		
		// Used for children of a node in the case of a Board move
		List<Node> updateNodes = new ArrayList<Node>();
		// Filled only on a board move; otherwise it stays empty and the child write below is
		// skipped.
		List<Node> childNodes = new ArrayList<Node>();
		

		String originBoard = updateNode.getBoardId();
		// Both start as the requested board. Only a move changes originBoard, by re-reading the
		// stored board, so the two differ exactly when the node changes boards; that difference
		// triggers the extra delete events.
		String destBoard = updateNode.getBoardId(); // The board that we're moving the Node to (if it's a board move)
		
		// Look up the boardId if the client didn't provide it
		if (updateNode.getBoardId() == null){
			String boardIdByNodeId = getBoardIdByNodeId(nodeId);
			destBoard = boardIdByNodeId;
			originBoard = boardIdByNodeId;
			updateNode.setBoardId(boardIdByNodeId);
			// The looked-up board id is filled in for the write below but is not recorded as a
			// change requested by the client.
			updateNode.removeChangedProperty("boardId");
		}
		
		
		// Guards callers of updateNodes that pass a null timestamp.
		if (timestamp == null){
			timestamp = new Timestamp(System.currentTimeMillis());
		}
		
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Update Node: "+updateNode.toString());
		}

		
		// Before anything else we handle any changes to a long description
		if (NodeHelper.isDescriptionChanged(updateNode) &&
				(NodeHelper.isLongDescription(updateNode) || wasLongDescription(updateNode))){
			
			// Taken both when the new text is long and when the stored one was long, so shrinking
			// a long description back to a short one also goes through SBT.
			log.logp(Level.FINE, clsName, funcName, "Long description saving via SBT");
			// Cleared before the SBT save, so the later stages of this update no longer see the
			// description as changed.
			NodeHelper.clearDescriptionChangedFlag(updateNode);
			// A failed save aborts this node. updateNodes catches the exception and leaves the
			// node out of its result.
			if (!updateDescriptionWithSBT(updateNode)){
				throw new Exception("Long description could not be saved");
			}
			
			/* Case of only updating the description. Otherwise
			 * we go on with the other changed properties. */
			if (!NodeHelper.hasChanges(updateNode)){
				log.logp(Level.FINE, clsName, funcName, "No other changes");
				// With nothing else to write, the stored node is re-read and returned. The success
				// status is set only if the re-read finds it.
				updateNode = getNodeById(nodeId);
				if (updateNode != null){
					updateNode.setStatus(new Status(true, "Success", "update"));
				}
				return updateNode;
			}
		}
		
		
		// If we're moving a board we also make sure that we update all the child Nodes
		if (NodeHelper.isMovingBoard(updateNode)){
			
			// Records whether the section workaround changed the DB, so the catch below knows
			// whether to undo it.
			boolean isMovingSection = false;
			
			log.logp(Level.FINE, clsName, funcName, "Moving board");
			// Re-read from the DB because updateNode's boardId already holds the destination
			// board.
			originBoard = getBoardIdByNodeId(nodeId);
			
			
			List<String> childIDs = treeDao.getChildrenIds(updateNode.getId());
			// The returned ids include the node itself, which is removed here because it is
			// written separately as updateNode.
			childIDs.remove(updateNode.getId());
						
			// Children are loaded without secondary data. Each gets the destination board and this
			// update's timestamp, so they are rewritten together with the node.
			childNodes = getNodesById(childIDs, false);
			boolean resetAssignedTo = configService.isAssignedToBrokenByActivitiesMove();
									
			for(Node child: childNodes){
				// Re-set assignedTo where the move would otherwise lose it
				if (resetAssignedTo){
					child.setAssignedTo(child.getAssignedTo());
				}
				child.setUpdated(timestamp);
				child.setBoardId(updateNode.getBoardId());
				child.removeChangedProperty("boardId"); // moveBoardsMeta handles the board change
				
			}
	
			/* To avoid breaking Boards when calling moveNode() through SBT for sections,
			 * we have to update the DB before calling moveNode() and then update
			 * it back to a section.
			 */
			Node nodeCopy = null;
			
			/* If the support is in place for moving 
			 * the Section with the API, we skip this section. */
			if (!configService.isMoveSectionWithAPISupported()){
				// While the workaround is active, the stored row is first set to an entry, and
				// updateNode is marked as a section. The main write further down then puts the
				// section type back after the SBT move.
				nodeCopy = getNodeById(updateNode.getId());
				isMovingSection = (nodeCopy.getCommonType().equals("section"));
				if (isMovingSection){
					nodeCopy.setCommonType("entry");
					daoUtils.updateNodeInDB(nodeCopy, timestamp);
					updateNode.setCommonType("section");
				}
			}
			
			// If the move fails, the temporary entry type is reverted to section and the exception
			// is rethrown, so no node, child or event rows are written.
			try{
				moveNodeWithSBT(updateNode);
			}
			catch(Exception e){
				log.logp(Level.SEVERE, clsName, funcName, "Moving board failed: ", e);
				
				if (isMovingSection){
					nodeCopy.setCommonType("section");
					daoUtils.updateNodeInDB(nodeCopy, timestamp);
				}
				throw e;
			}
			// Move the meta data of the moved nodes to the new board

			List<String> movedIds = new ArrayList<String>(childIDs);
			// The meta move covers the node itself and every descendant.
			movedIds.add(updateNode.getId());	
			nodeMetaDao.moveBoardsMeta(movedIds, updateNode.getBoardId());
			

			
			// Remove so we don't perform unrequired changes to the DB
			updateNode.removeChangedProperty("boardId");
		}
		
		

		// Stays null only until one of the branches below sets it.
		Status status = null;
		// Children are written before the node. Because of short-circuiting, a failed child write
		// means the node row is not written either. An empty child list skips the child write and
		// counts as success.
		if ((childNodes.size()==0 || daoUtils.updateNodesInDB(childNodes, timestamp)) && daoUtils.updateNodeInDB(updateNode, timestamp)){
			updateNodes.add(updateNode);
			updateNodes.addAll(childNodes);

			/* Update all the timestamps on parents to reflect the updated time */
			if (!NodeHelper.isOnlyMoved(updateNode)){
				// A move that only changes position skips touching the ancestors' timestamps.
				updateParentTimestamps(updateNode, timestamp);
			}
			
			List<Node> updateEventNodes = new ArrayList<>();
			// The node and, on a board move, every child each get an update event and per-node
			// processing.
			for(Node nodeToUpdate: updateNodes){
				updateEventNodes.add(nodeToUpdate); //An event is created for each update Node in the chain
				HashSet<String> changes = nodeToUpdate.getChangedProperties();
				
				if (changes == null){
					log.logp(Level.WARNING, clsName, funcName, "Node being updated, but no set of changes found: "+nodeToUpdate);
				}
				else{
					/* If we have undeleted a Node we have to revive all the parents as well */
					if (changes.contains("deleted") && nodeToUpdate.getDeleted() != null && !nodeToUpdate.getDeletedBool()){						
						// Undeleting a node also undeletes its deleted ancestors. Those ancestors
						// join the event list so they get update events too.
						updateEventNodes.addAll(restoreNodeParents(nodeToUpdate, timestamp));
					}
	
					// Handle tree updates
					if (changes.contains("parentId")){
						// The tree is only rewritten when the new parent is non-null; a change to
						// a null parent leaves the tree untouched.
						if (nodeToUpdate.getParentId() != null){
							log.logp(Level.FINE, clsName, funcName, "PARENT CHANGED to "+nodeToUpdate.getParentId());
							treeDao.updateTree(nodeToUpdate);
						}
					}
					
					
	
					
					List<Node> fields = nodeToUpdate.getFields();
					// Fields are written only when "fields" is among the changes and a list was
					// sent.
					if (changes.contains("fields") && fields != null){
						updateFields(fields, timestamp, nodeToUpdate);
					}
					
					List<String> tags = nodeToUpdate.getTags();
					if (changes.contains("tags") && tags != null){
						tagsDao.updateTags(nodeToUpdate.getBoardId(), nodeToUpdate.getId(), tags);
					}
					
					// Called for every node; updateMentionsInDB itself checks whether the
					// description changed.
					updateMentionsInDB(nodeToUpdate);
	
				}
				
				// Meta data is updated outside the changes process
				if (nodeToUpdate.getActivitiesMeta() != null){
					nodeMemberDao.updateMeta(nodeToUpdate);
				}
				
				// As for Meta data we update Assignee outside the scope of Changes
				assigneeDao.updateAssignedUser(nodeToUpdate);
				
	
			}

			// The events use a fresh timestamp rather than the update timestamp.
			eventsDao.createUpdateEvents(updateEventNodes, new Timestamp(System.currentTimeMillis()));  //An Update event for each updated Node in the change is created
			
			
			/* When a Node changes boards (i.e., being moved), we log a DELETE
			 * event for the old board in addition to the UPDATE events */
			if (!originBoard.equals(destBoard)){		
				// Re-labels the same node objects with the old board for the delete events.
				// updateNode is replaced by a re-read below, so the returned node still shows the
				// destination board.
				for(Node updateEventNode: updateEventNodes){
					updateEventNode.setBoardId(originBoard);
				}
				eventsDao.createDeleteEvents(updateEventNodes, new Timestamp(System.currentTimeMillis()));
			}
			status = new Status(true, "Success", "update");
			
			
			/* Get the Node with children again, because the
			 * update Node doesn't have the Node extensions
			 * on it */
			if(updateNodes.size() > 1){
				// More than one entry only happens on a board move with children, so the whole
				// subtree is reloaded. Otherwise only the single node is re-read.
				Node searchNode = new Node();
				searchNode.setId(nodeId);
				updateNode = getNodeWithChildren(searchNode);
			}
			else{
				updateNode = getNodeById(nodeId);
			}
		
		} 
		else{
			// When the write fails, nothing after it runs (no tree, tags, events or re-read), and
			// the input node is returned with a failure status.
			log.logp(Level.WARNING, clsName, funcName, "Error updating nodes");
			status = new Status(false, "Update could not be performed", "update");
		}

		
		// On success updateNode is the re-read node, which may be null if the re-read finds
		// nothing.
		updateNode.setStatus(status);
		log.logp(Level.FINE, clsName, funcName, "RETURN: "+updateNode);
		return updateNode;
	}
	

	/* We update the description using SBT.
	 * 
	 * The due date and assignments are wiped by the update,
	 * so we need to re-store those properties. 
	 */
	private boolean updateDescriptionWithSBT(Node node){
		// Saves the full description through SBT, wrapped by a read and a write-back. The current
		// due date and assignees are read from the DB first, the ActivityNode content is replaced,
		// and then both values are written back with minimal nodes. Returns false when there is no
		// SSO service or the SBT call throws a ClientServicesException; other exceptions
		// propagate.
		String funcName = "updateDescriptionWithSBT";
		log.logp(Level.FINE, clsName, funcName, "ENTER "+node);
		
		// With no SSO service, nothing is read or written.
		ActivityService as = sbtUtils.getSSOActivityService();
		if (as == null){
			log.logp(Level.WARNING, clsName, funcName, "No valid ActivityService SSO");
			return false;
		}
		

		try{		
			
			/* The due date and assignments attributes is cleared for the
			 * Node when we update via SBT (including if just description). 
			 * As such we store these values before the update and store
			 * them back into the DB after the update. */
			List<AssignedUser> currentAssignments = new ArrayList<>();
			
			List<String> ids = new ArrayList<>();
			ids.add(node.getId());
			// Requires the node to exist and not be an excluded type; otherwise get(0) throws an
			// IndexOutOfBoundsException, which is not caught here.
			Node dbNode = getNodesById(ids, false).get(0);
			
			
			if (dbNode.getAssignedTo() != null){
				// The multi flag means the assignees live in the assignee table. Any other value
				// is a single activities id stored on the node itself.
				if(SQL.Activities.Assignee.MULTI_ASSIGNED_FLAG.equals(dbNode.getAssignedTo())){
					currentAssignments = assigneeDao.getAssignmentsForNodes(Arrays.asList(node.getId()));
				}
				else{
					AssignedUser assigned = new AssignedUser();
					assigned.setActivitiesId(dbNode.getAssignedTo());
					currentAssignments.add(assigned);
				}
			}
			Timestamp dueDate =  dbNode.getDueDate();
		
			// Perform the update
			ActivityNode activityNode = as.getActivityNode(node.getId());
			// The same full text goes into both content and summary, saved as HTML.
			activityNode.setContent(node.getDescription());
			activityNode.setSummary(node.getDescription());
			activityNode.setContentType("html");
			as.updateActivityNode(activityNode);
			
			log.logp(Level.FINE, clsName, funcName, "ActivityNode saved");
	
			
			// Restore the due date
			log.logp(Level.FINE, clsName, funcName, "About to restore Due Date "+dueDate);			
			// A minimal node with only id, board and the saved due date, so the write-back sets
			// the due date.
			Node dateClone = new Node();
			dateClone.setId(node.getId());
			dateClone.setBoardId(node.getBoardId());
			dateClone.setDueDate(dueDate);
			daoUtils.updateNodeInDB(dateClone, new Timestamp(System.currentTimeMillis()));
			log.logp(Level.FINE, clsName, funcName, "Due Date restored.");			
	
			
			
			// Restore assignments
			if (currentAssignments.size() > 0){
				log.logp(Level.FINE, clsName, funcName, "About to restore assignments "+currentAssignments);	
				Node clone = new Node();
				clone.setId(node.getId());
				clone.setBoardId(node.getBoardId());
				// Two or more assignees are rewritten as CREATE records under the multi flag;
				// exactly one goes back into the plain assignedTo column. For example, three saved
				// assignees give the flag plus three CREATE records, while a multi-flagged node
				// with one record comes back as a single assignee.
				if (currentAssignments.size() > 1){
					
					/* We're going to reintroduce
					 * all the previous assignees so
					 * we make sure that the operations 
					 * are create records */
					for (AssignedUser user: currentAssignments){
						user.setOperation(RequestActionType.CREATE);
					}
					
					clone.setAssignedToUsers(currentAssignments);
					clone.setAssignedTo(SQL.Activities.Assignee.MULTI_ASSIGNED_FLAG);
					assigneeDao.updateAssignedUser(clone);
				}
				else{
					clone.setAssignedTo(currentAssignments.get(0).getActivitiesId());
				}
				
				daoUtils.updateNodeInDB(clone, new Timestamp(System.currentTimeMillis()));
				
				log.logp(Level.FINE, clsName, funcName, "Assignments restored.");
			}			
		}
		catch(ClientServicesException e){
			log.logp(Level.SEVERE, clsName, funcName, "ClientServicesException: "+e.getLocalizedMessage(), e);
			return false;
		}
		return true;
	}

	
	/**
	 * Moves the node under its new parent at position 0 through SBT, then reads the node back to
	 * check the result. A wrong board throws, which makes updateNode undo its section workaround.
	 * A wrong parent is only logged. With no SSO service it returns without moving or checking.
	 */
	private void moveNodeWithSBT(Node node) throws Exception{
		
		String funcName = "moveNodeWithSBT";
		long startTime = System.currentTimeMillis();
		ActivityServiceFixed as = sbtUtils.getSSOActivityService();	
		if (as == null){
			log.logp(Level.WARNING, clsName, funcName, "No valid ActivityService SSO");
			return;
		}
		
		HashMap<String, String> params = new HashMap<>();
		params.put("position", "0");
		
		/* If the API move isn't supported we simulate
		 * it by using the same call made by the UI. */
		if (!configService.isMoveWithAPISupported()){	
			// The UI-style call needs a nonce, which is taken from the Files service of the same
			// SSO session.
			FileService fs = sbtUtils.getSSOFilesService();
			String nonce = fs.getNonce();	
			as.moveNodeByUI(node.getId(), node.getParentId(), params, nonce);
		}
		else{
			as.moveNode(node.getId(), node.getParentId(), params);	
		}
		

		/* And now we confirm that the board move
		 * really was successful on the backend */
		Node nodeNow = getNodeById(node.getId());
		// The check reads the stored row, not the SBT response, so it reflects what actually
		// reached the database.
		String newBoardId = nodeNow.getBoardId();
		String newParentId = nodeNow.getParentId();
		// Keeps the text after the last colon. For example "a:b:xyz" becomes "xyz", and an id with
		// no colon stays whole, because lastIndexOf gives -1 and substring starts at 0.
		newParentId = newParentId.substring(newParentId.lastIndexOf(':')+1);
		
		log.logp(Level.FINE, clsName, funcName, "ActivityNode moved to board|node : "+newBoardId + " | " + newParentId);
		
		// A wrong board is treated as a failed move. The exception reaches updateNode, which
		// reverts the section workaround.
		if (!newBoardId.equals(node.getBoardId())){
			log.logp(Level.SEVERE, clsName, funcName, "ActivityNode NOT moved board");
			throw new Exception("ActivityNode NOT moved board");
		}

		// A parent that differs from the requested one is only reported in the timing log; it does
		// not fail the move.
		boolean completedMove = newParentId.equals(node.getParentId());
		log.logp(Level.FINE, clsName, funcName, "" + (System.currentTimeMillis() - startTime) + "ms ActivityNode completely moved:" + completedMove);

			
	}

	
	

	/* Checks if the stored value of the Node
	 * is a long description */
	private boolean wasLongDescription(Node node){
					
		// Reads the stored node because the incoming node already carries the new text; a node
		// that isn't found counts as not long.
		Node current = getNodeById(node.getId());		
		if (current != null && NodeHelper.isLongDescription(current)){
			return true;
		}
	
		return false;
	}
	
	
	
	/**
	 * Loads the node's ancestors and, for each one flagged deleted, writes a minimal node with
	 * only its id and deleted=false. It returns the loaded ancestor objects so the caller can
	 * create update events for them.
	 */
	private List<Node> restoreNodeParents(Node node, Timestamp timestamp) {
		
		String funcName = "restoringNode";	
		
		List<Node> nodeParentsRestored = new ArrayList<Node>();
		
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Node received: "+node.toString());
		}
		
		List<Node> nodesToRestore = new ArrayList<Node>(); 
		
		List<Node> nodeParents = getNodeParents(node);
		
		for(Node parentNode: nodeParents){
			if (parentNode.getDeletedBool() == true){
				nodeParentsRestored.add(parentNode);
				Node updateNode = new Node();
				updateNode.setId(parentNode.getId());
				updateNode.setDeletedBool(false);
				nodesToRestore.add(updateNode);
			}
		}
		
		// Runs even when no ancestor was deleted; a false result is only logged and doesn't stop
		// the caller.
		boolean valid = daoUtils.updateNodesInDB(nodesToRestore, timestamp);
		if (!valid){
			log.logp(Level.WARNING, clsName, funcName, "Unexpected response when restoring parents of Node: " + node.getId());
		}	
		return nodeParentsRestored;
	}
	
	/**
	 * Looks up the ancestor ids in the tree table, then loads those nodes without secondary data.
	 */
	private List<Node> getNodeParents(Node node){
		List<String> parentIds = treeDao.getParentIds(node.getId());
		return getNodesById(parentIds, false);
	}
	

	/**
	 * Returns an empty list for a null or empty id list without querying. Otherwise it loads the
	 * nodes in pages, leaving out the excluded node types. There is no privacy filter, unlike the
	 * property-based search.
	 */
	private List<Node> getNodesById(List<String> nodeIds, boolean attachSecondary) {
		
		if (nodeIds == null || nodeIds.size() == 0){
			return new ArrayList<>();
		}

		String sql = "Select * from ACTIVITIES.OA_NODE WHERE 1=1  AND NODETYPE NOT IN (:NODETYPE) AND NODEUUID in (:NODEUUID)";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Bound as a collection, so NamedParameterJdbcTemplate expands the IN list with one
		// placeholder per excluded type.
		paramMap.put("NODETYPE", DaoNode.EXCLUSION_NODE_TYPES);
		
		
		String idParam = "NODEUUID";
		return queryForNodesWithPaging(sql, paramMap, idParam, nodeIds, daoUtils.NODE_MAPPER, attachSecondary);
	}

	
	/**
	 * Uses one current timestamp for every node in the batch.
	 */
	public NodeCollection updateNodes(List<Node> nodes) {	
		return updateNodes(nodes, new Timestamp(System.currentTimeMillis()));
	}	
	
	/**
	 * Checks assignees for the whole batch first, then updates each node separately. A node whose
	 * update throws is logged and left out, so the result can be shorter than the input. The
	 * collection's board id is taken from the first updated node, and it stays unset when none
	 * succeed.
	 */
	public NodeCollection updateNodes(List<Node> nodes, Timestamp timestamp) {	
		String funcName = "updateNodes";
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Nodes received: "+nodes.toString());
		}
		
		
		// We ensure that all the assignedTo values are correct
		assigneeDao.ensureAssignedToValid(nodes);
		
		List<Node> updatedNodes = new ArrayList<Node>();
		
		for (Node nodeToUpdate: nodes){
			try{			
				// Each call writes its own rows, so a failure on a later node does not undo the
				// nodes already updated.
				updatedNodes.add(updateNode(nodeToUpdate, timestamp));
			}
			catch(Exception e){
				log.logp(Level.SEVERE, clsName, funcName, "ERROR while updating node: "+nodeToUpdate.toString());
				log.logp(Level.SEVERE, clsName, funcName, "", e);
			}
		}

		NodeCollection nodeCol = new NodeCollection();
		nodeCol.setLastUpdated(System.currentTimeMillis());
		nodeCol.setNodes(updatedNodes);
		
		
		if (updatedNodes.size() >0){
			nodeCol.setBoardId(updatedNodes.get(0).getBoardId());
		}
			
		log.logp(Level.FINE, clsName, funcName, "return: "+nodeCol.toString());
		return nodeCol;
	}
	
	
	/* We look up the boardId for the Node. Normally 
	 * this would be provided by the client.
	 */
	@Override
	public String getBoardIdByNodeId(String nodeId){
		// Returns null instead of throwing when no single board id is found. Zero rows raise
		// Spring's EmptyResultDataAccessException, a subclass of the caught
		// IncorrectResultSizeDataAccessException, and several rows raise the parent class.
		String funcName = "getBoardIdByNodeId";
		String boardId = null;
		try{
			String sql = "Select ACTIVITYUUID from ACTIVITIES.OA_NODE WHERE NODEUUID=:NODEUUID";
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("NODEUUID", nodeId);
			 
			boardId = activitiesNamedJdbcTemplate.queryForObject(sql, paramMap, String.class);
			log.logp(Level.FINE, clsName, funcName, "Found boardId - NodeId|BoardId: "+nodeId+"|"+boardId);
		}
		catch(IncorrectResultSizeDataAccessException e){
			log.logp(Level.FINE, clsName, funcName, "Incorrect number of Board IDs found for NodeId: "+nodeId);
		}
		catch(DataIntegrityViolationException e){
			log.logp(Level.FINE, clsName, funcName, "Incorrect number of Board IDs found for NodeId: "+nodeId);
		}
		
		return boardId;
	}
	
	
	
	/**
	 * Builds a node holding only an id for each ancestor from the tree table and writes them with
	 * the given timestamp, so ancestors show the time of the change. A false result is only
	 * logged.
	 */
	private void updateParentTimestamps(Node node, Timestamp timestamp) {
		
		String funcName = "updateParentTimestamps";
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Node received: "+node.toString());
		}
		
		List<String> nodeIdsToUpdateTimestamp = treeDao.getParentIds(node.getId());
		
		List<Node> nodeUpdates = new ArrayList<Node>(); 
		for(String nodeId: nodeIdsToUpdateTimestamp){
			Node updateNode = new Node();
			updateNode.setId(nodeId);
			nodeUpdates.add(updateNode);
		}
		
		boolean valid = daoUtils.updateNodesInDB(nodeUpdates, timestamp);
		if (!valid){
			log.logp(Level.WARNING, clsName, funcName, "Unexpected response when updating parent Node dates for Node: " + node.getId());
		}	
	}
	
	
	
	/**
	 * Soft-deletes by writing deleted=true. For a board root only the root row is marked; for any
	 * other node, the node and its whole subtree are marked. On success it records delete events
	 * and returns the subtree re-read, with a Status. On failure it returns the input node with an
	 * error status.
	 */
	public Node deleteNode(Node node){
		String funcName = "deleteNode";
		if (log.isLoggable(Level.FINE)){
			log.logp(Level.FINE, clsName, funcName, "Node received: "+node.toString());
		}

		String nodeId = node.getId();
		
		/* If the node is a board, only the board itself
		 * is marked deleted. Otherwise the node and all
		 * its children are marked deleted. */
		String boardId = getBoardIdByNodeId(nodeId);

		List<String> nodeIdsToDelete;

		// A node whose own id is its board id is the board root. For example, deleting board B
		// marks only B, while deleting a section S in B marks S and every descendant.
		if (nodeId.equals(boardId)){
			nodeIdsToDelete = new ArrayList<String>();
			nodeIdsToDelete.add(nodeId);
		}
		else{
			nodeIdsToDelete = treeDao.getChildrenIds(nodeId);
		}
		
		log.logp(Level.FINE, clsName, funcName, "Deleting "+nodeIdsToDelete.size() +" Nodes");
				
		List<Node> nodeUpdates = new ArrayList<Node>(); 
	

		for(String id: nodeIdsToDelete){
			Node updateNode = new Node();
			updateNode.setId(id);
			// Every marked node carries the board id, so the delete events land on that board.
			updateNode.setBoardId(boardId);
			updateNode.setDeletedBool(true);
			nodeUpdates.add(updateNode);
		}

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		Status status = null;
		if (!daoUtils.updateNodesInDB(nodeUpdates, timestamp)){
			status = new Status(false, "Error deleting", "delete");
		}
		else{		
			
			status = new Status(true, "Success", "delete");

			eventsDao.createDeleteEvents(nodeUpdates, timestamp);
			
			// Return the node including all its children
			node.setDeleted(null);
			node = getNodeWithChildren(node);
		}
		
		// The re-read may return null, in which case null is returned without a status.
		if (node != null){
			node.setStatus(status);
		}
		return node;
	}


	public NodeCollection getNodesInBoardWithChangesSince(String boardId, long lastUpdated){
		
		// Selects the visible nodes of the board that are named by event-log rows newer than the
		// given time. It also picks up nodes matched by name from board-level events carrying
		// OBJECTMSG2, and, when enabled, nodes with newer tags.
		String sql = "Select * from ACTIVITIES.OA_NODE WHERE 1=1  AND (ISPRIVATE=0 OR CREATEDBY=:CREATEDBY) AND NODETYPE NOT IN (:NODETYPE)"
				+ " AND NODEUUID IN (Select distinct OBJECTDATA FROM ACTIVITIES.OA_EVENTLOG WHERE OBJECTUUID=:OBJECTUUID and CREATED>:CREATED"
				+ " UNION SELECT distinct node.NODEUUID FROM ACTIVITIES.OA_EVENTLOG event INNER JOIN ACTIVITIES.OA_NODE node on node.ACTIVITYUUID=event.OBJECTUUID and node.NAME=event.OBJECTMSG"
				+ " WHERE event.OBJECTUUID=event.OBJECTDATA AND event.OBJECTMSG2 is NOT NULL AND event.OBJECTUUID=:OBJECTUUID AND event.CREATED>:CREATED"
				+ (configService.isNodeTagTimestamped() ? " UNION SELECT NODEUUID FROM ACTIVITIES.OA_TAG WHERE CREATED>:CREATED" : "")
				+ ")";
		
		// Oldest first, so a client can apply the changes in the order they were created.
		String orderBy = "CREATED asc";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		List<String> excluded = new ArrayList<String>(DaoNode.EXCLUSION_NODE_TYPES);
		// Field nodes are excluded from the top-level result; they come back attached to their
		// parents through attachFields.
		excluded.add(DaoNode.FIELD_NODE_TYPE);
		paramMap.put("NODETYPE", excluded);
		paramMap.put("CREATEDBY", userDao.getCurrentUserActivitiesId());
		paramMap.put("OBJECTUUID", boardId);
		// lastUpdated is epoch milliseconds, as produced by System.currentTimeMillis.
		paramMap.put("CREATED", new Timestamp(lastUpdated));

		NodeCollection nodeCollection = new NodeCollection();
		nodeCollection.setBoardId(boardId);
		// Taken before the query runs, so a client that passes this value back next time also
		// covers anything that changed while this query ran.
		nodeCollection.setLastUpdated(System.currentTimeMillis());
		
		List<Node> nodesChanged = getNodesFromSQLAndParams(sql, orderBy, paramMap, true, true);
		// With no changes, the collection's node list is left unset rather than set to an empty
		// list.
		if (nodesChanged.size()!=0){
			nodeCollection.setNodes(nodesChanged);
		}

		return nodeCollection;
	}


	
	
	public List<Node> getTrashNodesInBoard(String boardId) {
		
		// Deleted nodes of the board, excluding the board root row itself.
		String sql = "Select * from ACTIVITIES.OA_NODE WHERE 1=1  AND ISDELETED=(:ISDELETED) AND ACTIVITYUUID=(:ACTIVITYUUID) AND NOT ACTIVITYUUID=NODEUUID ";
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ISDELETED", 1);
		paramMap.put("ACTIVITYUUID", boardId);
		
		// Attaches tags, users, meta and mentions but not fields, ordered by position.
		return getNodesFromSQLAndParams(sql, paramMap, true, false);
	}

	protected List<Node> getNodesFromSQLAndParams(String sql, Map<String, Object> paramMap, boolean attachSecondary, boolean attachFields){
		return getNodesFromSQLAndParams(sql, "NPOSITION", paramMap, attachSecondary, attachFields);
	}
	
	protected List<Node> getNodesFromSQLAndParams(String sql, String orderBy, Map<String, Object> paramMap, boolean attachSecondary, boolean attachFields){
		// A null orderBy means no ordering. The secondary lookups still receive the sql without
		// any ORDER BY.
		orderBy = (orderBy == null) ? "" : " ORDER BY " + orderBy;
		List<Node> nodes = activitiesNamedJdbcTemplate.query(sql + orderBy, paramMap, daoUtils.NODE_MAPPER);
		// The secondary lookups are skipped when the query returns no rows.
		if (attachSecondary && nodes.size() != 0){
			attachSecondaryData(sql, paramMap, nodes, attachFields);
		}
		return nodes;
	}
	

	
	/* We store off @mentions during the create/update
	 * here, except for long descriptions. */
	private void updateMentionsInDB(Node node){
		
		// Only a changed description is scanned, and only when the configuration stores mentions.
		// Long descriptions are skipped here because their text goes through SBT.
		if (NodeHelper.isDescriptionChanged(node) && configService.isMentionsSupportedInDB()){
			if (!NodeHelper.isLongDescription(node)){
				mentionsDao.updateMentions(node.getId(), NodeHelper.extractAtMentionGUIDs(node));
			}
		}
	}
	
	private void expandMentions(List<? extends Node> nodes){
		
		String funcName = "expandMentions";
		if (!configService.isMentionsSupportedInDB()){
			return;
		}		
		
		List<String> guids = new ArrayList<>();
		List<Node> nodesWithMention = new ArrayList<>();
		
		for(Node node: nodes){
			Set<String> ids = NodeHelper.extractAtMentionGUIDs(node);
			// A node is expanded whenever its GUID set is non-null, even if the set is empty.
			if (ids != null){
				nodesWithMention.add(node);
				guids.addAll(ids);
			}
		}
		
		if (guids.size() > 0){
			List<User> users = memberProfileDao.getUsersForActivitiesIDs(guids);
			Map<String, User> userMap = new HashMap<>();
			// A GUID with no profile simply has no map entry; how expandAtMentions treats that
			// case is left to NodeHelper.
			for(User user: users){
				userMap.put(user.getActivitiesId(), user);
			}
			
			String profilesURL = configService.getApplicationURL("profiles", true);
			
			for(Node node: nodesWithMention){
				log.logp(Level.FINE, clsName, funcName, "Before @Mention expansion: "+node.getDescription());
				NodeHelper.expandAtMentions(node, userMap, profilesURL);
				log.logp(Level.FINE, clsName, funcName, "After @Mention expansion: "+node.getDescription());
			}
			
		}
	}
	
	/**
	 * Variant for a SqlParameterSource. The params go into the source slot of each attach call,
	 * with null in the map slot. Mentions are expanded before the other data is attached.
	 */
	private void attachSecondaryData(String originalSql, SqlParameterSource params, List<? extends Node> nodes, boolean attachFields){	
		expandMentions(nodes);
		
		if (attachFields){
			fieldsDao.attachFieldNodes(originalSql, null, params, nodes);
		}
		tagsDao.attachTags(originalSql, null, params, nodes);
		memberProfileDao.attachUsers(nodes);

		nodeMemberDao.attachActivitiesMeta(originalSql, null, params, nodes);
	}
	
	
	/**
	 * Map variant that never attaches sub-nodes.
	 */
	protected void attachSecondaryData(String originalSql, Map<String, Object> paramMap, List<? extends Node> nodes, boolean attachFields){
		attachSecondaryData(originalSql, paramMap, nodes, attachFields, false);
	}
	
	/**
	 * Map variant; the map goes into the map slot with a null source. attachSubNodes loads
	 * descendants as an optional extra step.
	 */
	protected void attachSecondaryData(String originalSql, Map<String, Object> paramMap, List<? extends Node> nodes, boolean attachFields, boolean attachSubNodes){

		expandMentions(nodes);
		
		if (attachFields){
			fieldsDao.attachFieldNodes(originalSql, paramMap, null, nodes);
		}
		tagsDao.attachTags(originalSql, paramMap, null, nodes);
		memberProfileDao.attachUsers(nodes);

		nodeMemberDao.attachActivitiesMeta(originalSql, paramMap, null, nodes);
		
		if(attachSubNodes){
			attachAllSubNodes(originalSql, paramMap, nodes);
		}
	}

	
	/**
	 * Loads the replies whose parent is among the rows of originalSql, using that query as a
	 * subquery with the same parameter map. It then links them under the given nodes by id,
	 * including node extensions. paramMap must hold every named parameter of originalSql.
	 */
	public void attachComments(String originalSql, Map<String, Object> paramMap, List<? extends Node> nodes){
		
		String sql =  "Select * from ACTIVITIES.OA_NODE WHERE NODETYPE = 'activities/reply' AND PARENTUUID in (Select NODEUUID from ("
				+ originalSql + ") subQuery"
				+ ")";
		
		List<Node> commentNodes = getNodesFromSQLAndParams(sql, paramMap, true, true);
		
		Map<String,Node> nodesById = Utils.getMapOfNodesById(commentNodes);
		nodesById.putAll(Utils.getMapOfNodeExtensionsById(nodes));
		Utils.buildTreeStructure(commentNodes, nodesById);	
	}

	/**
	 * Loads every non-deleted, visible descendant of the rows of originalSql through ancestor rows
	 * in OA_TREE, excluding each node's self row. It then links the descendants under the given
	 * nodes by id. The descendants get their own secondary data through the four-argument attach,
	 * which never sets attachSubNodes, so this does not recurse.
	 */
	public void attachAllSubNodes(String originalSql, Map<String, Object> paramMap, List<? extends Node> nodes){
		
		// All non-deleted descendants of the nodes selected by the original SQL
		String sql =  "Select * from ACTIVITIES.OA_NODE node WHERE NODEUUID in (Select NODEUUID from ACTIVITIES.OA_TREE WHERE ANCESTORUUID <> NODEUUID AND ANCESTORUUID in (Select NODEUUID from ("
				+ originalSql + ") subQuery"
				+ ")"
				+ ") AND " + "ISDELETED" + "=0";
				
				sql = sql + " AND ( node.ISPRIVATE=0 OR  node.CREATEDBY=:CREATEDBY)";
				// Adds CREATEDBY to the caller's map when it is missing, so the map is changed for
				// the caller too.
				if (!paramMap.containsKey("CREATEDBY")){
					paramMap.put("CREATEDBY", userDao.getCurrentUserActivitiesId());
				}
				
		List<Node> subNodes = getNodesFromSQLAndParams(sql, paramMap, true, true);
		
		Map<String,Node> nodesById = Utils.getMapOfNodesById(subNodes);
		nodesById.putAll(Utils.getMapOfNodeExtensionsById(nodes));
		Utils.buildTreeStructure(subNodes, nodesById);	
	}
	
	/**
	 * The creator is taken from the node, or from the stored node when it isn't set. It is false
	 * when neither gives a creator.
	 */
	@Override
	public boolean checkCurrentUserIsCreator(Node node){
		String creator = node.getCreatedBy();
		if (creator == null){
			Node completeNode = getNodeById(node.getId());
			if (completeNode != null){
				creator = completeNode.getCreatedBy();
			}
		}
		if (creator != null && creator.equals(userDao.getCurrentUserActivitiesId())){
			return true;
		}
		return false;
	}
	
	@Override
	public List<AssignedUser> getNodeAssignedToUsers(String nodeId){
		
		return memberProfileDao.getAssignmentsForNode(nodeId);
			
	}
	
	/**
	 * True when the assignment list exists and has at least minNumUsers entries. For example, a
	 * minimum of 2 is not met by a single assignee, while 0 is met by any non-null list.
	 */
	public boolean nodeIsAssignedTo(Node node, int minNumUsers){
		
		List<AssignedUser> assignedToUsers = getNodeAssignedToUsers(node.getId());
		
		if (assignedToUsers != null && assignedToUsers.size() >= minNumUsers){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean currentUserIsAssignedTo(String nodeId){
		return currentUserIsAssigned(getNodeAssignedToUsers(nodeId));
	}
	
	/**
	 * An assignment matches the current user by user id or by activities id; either match is
	 * enough. A null list is false.
	 */
	@Override
	public boolean currentUserIsAssigned(List<AssignedUser> assignedToUsers) {
		
		if (assignedToUsers != null){
			
			User currentUser = userDao.getCurrentUser();
			for(AssignedUser assignment: assignedToUsers){
				if ((assignment.getUserId() != null && assignment.getUserId().equals(currentUser.getUserId())) || 
						(assignment.getActivitiesId() != null && assignment.getActivitiesId().equals(currentUser.getActivitiesId()))){
					return true;
				}
			}
		}
		return false;
		
	}

	/**
	 * Returns the node with fields and secondary data, or null. Null comes back for a null id
	 * (with a stack dump when FINE logging is on), for zero or several matches, and for any
	 * exception, which is logged instead of thrown.
	 */
	public Node getNodeById(String nodeId) {
		
		String funcName = "getNodeById";
		Node foundNode = null;
		
		if (nodeId == null){
			log.logp(Level.WARNING, clsName, funcName, "Attempting to get Node with ID: null");
			if (log.isLoggable(Level.FINE)){
				Thread.dumpStack();
			}
			return foundNode;
		}
		try{
			Node searchNode = new Node();
			searchNode.setId(nodeId);
			List<Node> completeNodes = getNodesWithNodeProperties(searchNode, true); 
			// More than one row is treated like not found, so a duplicate id yields null.
			if (completeNodes.size() == 1){
				foundNode = completeNodes.get(0);
			}
		}
		catch(Exception e){
			log.logp(Level.WARNING, clsName, funcName, "Unable to get Node for ID: "+nodeId + ". Exception:" + e.getLocalizedMessage());
		}
		
		return foundNode;
	}
	
	
	/**
	 * Rebuilds the tree of every board with any node modified recently. The window is
	 * 12,960,000,000 ms back from now, which is 150 days.
	 */
	public void fixAllBoards(String id){

		String funcName = "fixAllBoards";
		long current = System.currentTimeMillis();
		long ago = 12960000000L;
		
		Timestamp timestamp = new Timestamp(current - ago);
		
		log.logp(Level.INFO, clsName, funcName, "timestamp: "+current+"| "+ago + "| "+timestamp);
		
		List<String> modifiedBoards = getBoardIdsModifiedAfter(timestamp);
		log.logp(Level.INFO, clsName, funcName, "Boards modified recently: "+modifiedBoards);
		for(String boardId: modifiedBoards){
			log.logp(Level.INFO, clsName, funcName, "Fixing Tree for Board: "+boardId);
			treeDao.fixTreeForBoard(boardId);
		}
	}

	/**
	 * Returns each board id once, however many of its nodes changed after the timestamp.
	 */
	private List<String> getBoardIdsModifiedAfter(Timestamp timestamp) {
		String sql = "SELECT distinct ACTIVITYUUID from ACTIVITIES.OA_NODE Where LASTMOD > (:LASTMOD)";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("LASTMOD", timestamp);

		return activitiesNamedJdbcTemplate.queryForList(sql, paramMap, String.class);
	}


	/**
	 * Applies field changes to a stored parent; the parent must already exist, otherwise nothing
	 * happens. The stored and requested field lists are handed to fieldsDao, then each requested
	 * field with an operation, that is a field node and whose parent is this node is created,
	 * updated or deleted. Create and update first check the field's assignment.
	 */
	public void updateFields(List<Node> fields, Timestamp timestamp, Node parentNode){
		
		String funcName = "updateFields";
		
		Node existingNode = getNodeById(parentNode.getId());
		if (existingNode == null){
			return;
		}
			
			fieldsDao.determineRequiredOperations(existingNode.getFields(), fields);
						
		for(Node field: fields){
			if(field.getOperation() != null && NodeHelper.isField(field) && field.getParentId().equals(parentNode.getId())){
				switch(field.getOperation() ){
	        	
				case CREATE: 
					assigneeDao.ensureFieldNodeAssignmentValid(field);
					fieldsDao.createField(field, timestamp);
					break;
				case UPDATE: 
					assigneeDao.ensureFieldNodeAssignmentValid(field);
					fieldsDao.updateField(field, timestamp);
					break;
				case DELETE: 
					fieldsDao.deleteField(field);
					break;
				default:
					log.logp(Level.FINE, clsName, funcName, "Field not changing: "+field);
					break;
				}
			}
		}
		
	}
	
	// We want to split out the params to avoid the node limit in SQL
	public <T extends Node> List<T> queryForNodesWithPaging(String sql, Map<String, Object> paramMap, String idParam, List<String> ids, RowMapper<T> mapper, boolean attachSecondary){
		return queryForNodesWithPaging(sql, paramMap, idParam, ids, mapper, attachSecondary, false, false);
	}
	
	// We want to split out the params to avoid the node limit in SQL
	public <T extends Node> List<T> queryForNodesWithPaging(String sql, Map<String, Object> paramMap, String idParam, List<String> ids, RowMapper<T> mapper, boolean attachSecondary, boolean attachFields, boolean attachSubNodes){

		String funcName = "queryForNodesWithPaging";
		
		List<T> nodes = new ArrayList<>();
		
		// Without ids or an id parameter, the SQL runs with no parameters at all. Any named
		// parameters it contains would have no values, while paramMap still reaches the secondary
		// lookups.
		if (ids == null || idParam == null){
			nodes = activitiesNamedJdbcTemplate.query(sql, mapper);
			if (attachSecondary && nodes.size() > 0){
				attachSecondaryData(sql, paramMap, nodes, false);
			}
		}
		else{
		
			int numIds = ids.size();
			// Ceiling division, so a partial last page still counts: 1001 ids with a limit of 1000
			// make 2 pages. Zero ids make zero pages and an empty result.
			int numPages = (int) Math.ceil(numIds / (double) SQL.MAX_PARAMS);
			
			log.logp(Level.FINE, clsName, funcName, "Ids paging breakdown: "+numIds+"|"+numPages);
			List<T> thisNodes;
			
			for (int page = 0; page < numPages; page++) {
				int start = page*SQL.MAX_PARAMS;
				int end = start + SQL.MAX_PARAMS;
				if (end > numIds){
					end = numIds;
				}
				List<String> tmpIds = ids.subList(start, end);
				int sendingNum = tmpIds.size();
							
				log.logp(Level.FINE, clsName, funcName, "Getting items, page|size: "+page+"|" + sendingNum);
				
				if (sendingNum > 0){
					paramMap.put(idParam, tmpIds);
					thisNodes = activitiesNamedJdbcTemplate.query(sql, paramMap, mapper);
					if (attachSecondary && thisNodes.size() > 0){
						attachSecondaryData(sql, paramMap, thisNodes, attachFields, attachSubNodes);
					}
					nodes.addAll(thisNodes);
				}
			}
		}
		// Sorting happens in both branches, after all pages are merged.
		Collections.sort(nodes);
		return nodes;
	}
	
	
	
	
	
	/**
	 * Marks the nodes internal in pages and reports success only when the updated row count equals
	 * the number of ids given.
	 */
	public boolean markActivityNodesAsInternal(List<String> nodeIds) {
		

		String funcName = "markActivityNodesAsInternal";
		
		log.logp(Level.INFO, clsName, funcName, "Updating " + nodeIds.size() + ": "+ nodeIds);
		String sql = SQL.Activities.Node.UPDATE_ACTIVITY_NODES_TO_BE_INTERNAL;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String idParam = "NODEUUID";
		int numUpdated = daoUtils.updateActivitiesWithPaging(sql, paramMap, idParam, nodeIds);
		log.logp(Level.INFO, clsName, funcName, "Updated: "+numUpdated);
		if (numUpdated == nodeIds.size()) {
			return true;
		}

		return false;
	}


	/**
	 * Returns the names of the given nodes, queried in pages; the result is not matched back to
	 * the ids.
	 */
	public List<String> getNodeNames(List<String> nodeIds) {
		String sql = "SELECT NAME from ACTIVITIES.OA_NODE Where NODEUUID in (:NODEUUID)";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String idParam = "NODEUUID";
		return daoUtils.queryActivitiesForStringsWithPaging(sql, paramMap, idParam, nodeIds);
	}
	

	/**
	 * Returns null when the board has no community or the community name can't be found. Both
	 * lookups go through sbtUtils.
	 */
	public CommunityInfo getCommunityInfo(String boardId){
		


		CommunityInfo communityInfo = null;
		String communityId = sbtUtils.getCommunityId(boardId);	
		if (communityId != null){
			String communityName = sbtUtils.getCommunityName(communityId);
			if (communityName != null){
				communityInfo = new CommunityInfo(communityId, communityName, boardId);
			}
		}
		
		
		
		return communityInfo;
	}
	
	
	/**
	 * Sets the board family on every activity-type row whose family differs. Because of the <>
	 * condition, the count logged is only the rows actually repaired.
	 */
	private void ensureBoardFamilyCorrect(){
		String funcName = "ensureBoardFamilyCorrect";
				
	    try{

		    Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("NODETYPE", DaoNode.ACTIVITY_NODE_TYPES);
		    paramMap.put("NODEFAMILY", NodeFamily.BOARD.getValue());

			String sql = "UPDATE ACTIVITIES.OA_NODE SET NODEFAMILY=:NODEFAMILY WHERE NODETYPE in (:NODETYPE) AND NODEFAMILY<>:NODEFAMILY"; 
				
		    log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		    
		    int fixed = activitiesNamedJdbcTemplate.update(sql, paramMap);
		    if(fixed>0){
			    log.logp(Level.INFO, clsName, funcName, "Number of Board family successfully updated: "+fixed);
		    }				
	    }
	    catch (Exception e){
	    	log.logp(Level.SEVERE, clsName, funcName, "Error updating Board family values: " + e.getMessage(), e);
	    }
		return;

	}
	
	
	/* Nodes whose SYSTEM_LASTMOD is still a default value
	 * near the epoch get it replaced with their LASTMOD
	 * timestamp for the sync to work.
	 */
	private void ensureSystemLastmodCorrect(){
		String funcName = "ensureSystemLastmodCorrect";
				
	    try{

		    Map<String, Object> paramMap = new HashMap<String, Object>();
			// Any SYSTEM_LASTMOD below 86,400,000 ms, one day after the epoch, counts as a
			// default. For example, a value at the epoch itself is replaced by that row's LASTMOD.
			String sql = "UPDATE ACTIVITIES.OA_NODE SET SYSTEM_LASTMOD=LASTMOD WHERE SYSTEM_LASTMOD < :SYSTEM_LASTMOD"; 
			paramMap.put("SYSTEM_LASTMOD", new Timestamp(86400000L));
				
		    log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		    
		    int fixed = activitiesNamedJdbcTemplate.update(sql, paramMap);
		    if(fixed>0){
			    log.logp(Level.INFO, clsName, funcName, "Number of Nodes with default SYSTEM_LASTMOD successfully updated: "+fixed);
		    }				
	    }
	    catch (Exception e){
	    	log.logp(Level.SEVERE, clsName, funcName, "Error updating default SYSTEM_LASTMOD values: " + e.getMessage(), e);
	    }
		return;

	}


	/**
	 * Delegates to the tree DAO; the returned ids include the parent itself, as updateNode and
	 * deleteNode rely on.
	 */
	public List<String> getChildrenIds(String parentId) {
		
		return treeDao.getChildrenIds(parentId);
		
	}
}

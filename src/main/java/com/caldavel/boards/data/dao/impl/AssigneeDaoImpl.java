/*
 * Reads and writes the ACTIVITIES.OA_ASSIGNEE rows that tie a member to a node on a board, using
 * the inherited named-parameter JDBC template. ensureAssignedToValid rewrites each AssignedUser's
 * operation, fills in node and member ids, and syncs the node's single assignedTo value.
 * updateAssignedUser then sends each entry to insert, update or delete according to that
 * operation, so the preparation has to happen first for its decisions to reach the database. Read
 * methods log a DataAccessException and return null instead of throwing. Configuration decides
 * whether a node may hold several assignees and whether board ids are rewritten in batch.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.SQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class AssigneeDaoImpl extends AbstractBaseDaoImpl {
	@Autowired
	private ConfigServiceInterface config;
	@Autowired
	private MemberManagementDaoImpl memberManagementDao;
	@Autowired
	private DaoUtils utils;

	/**
	 * Maps one assignee row to an AssignedUser: COMPLETESTAT of exactly 1 becomes completed true
	 * and any other value false, and MEMBERID is stored as the activities id.
	 */
	public static final RowMapper<AssignedUser> NODE_ASSIGNMENT_MAPPER = new RowMapper<AssignedUser>() {
		@Override
		public AssignedUser mapRow(ResultSet rs, int rowNum) throws SQLException {
			AssignedUser assigned = new AssignedUser();
			assigned.setAssigneeId(rs.getString("ASSIGNEEUUID"));
			assigned.setNodeId(rs.getString("NODEUUID"));
			assigned.setCompleted((rs.getInt("COMPLETESTAT") == 1));
			assigned.setActivitiesId(rs.getString("MEMBERID"));

			return assigned;
		}
	};

	protected boolean isAssignToMultiple() {
		return config.isMultiAssigned();
	}

	/**
	 * Returns every assignment row whose ACTIVITYUUID equals the board id, or an empty list when
	 * there are none; returns null when the query throws, so callers must handle both empty and
	 * null.
	 */
	protected List<AssignedUser> getAssignmentsForBoard(final String boardId) {
		String funcName = "getAssignmentsForBoard";
		List<AssignedUser> assignments = null;

		String sql = 
			"Select ASSIGNEEUUID,NODEUUID,COMPLETESTAT,MEMBERID from ACTIVITIES.OA_ASSIGNEE where ACTIVITYUUID=(:ACTIVITYUUID)";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ACTIVITYUUID", boardId);

		try {
			assignments = activitiesNamedJdbcTemplate.query(sql, paramMap, NODE_ASSIGNMENT_MAPPER);
		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}

		return assignments;
	}

	/**
	 * Counts rows for this board, node and member; any hit means the member already holds the
	 * node. If the query throws, num stays 0 and the method reports the node as not assigned.
	 */
	private boolean isUserAssignedNode(AssignedUser assignedUser, Node todoNode) {
		String funcName = "getAssignmentsForBoard";
		int num = 0;
		String sql = "Select COUNT(ASSIGNEEUUID) from ACTIVITIES.OA_ASSIGNEE WHERE ACTIVITYUUID=(:ACTIVITYUUID) " +
				"AND NODEUUID=(:NODEUUID) AND MEMBERID=(:MEMBERID)";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ACTIVITYUUID", todoNode.getBoardId());
		paramMap.put("NODEUUID", todoNode.getId());
		paramMap.put("MEMBERID", assignedUser.getActivitiesId());

		try {
			num = activitiesNamedJdbcTemplate.queryForObject(sql, paramMap, Integer.class);
		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}

		if (num > 0)
			return true;
		else
			return false;
	}

	/**
	 * A null or empty id list returns null without touching the database; otherwise
	 * DaoUtils.queryActivitiesWithPaging receives the ids with the parameter name NODEUUID to fill
	 * the IN clause.
	 */
	protected List<AssignedUser> getAssignmentsForNodes(List<String> nodeIds) {
		String funcName = "getAssignmentsForNodes";

		List<AssignedUser> assignments = null;

		if (nodeIds == null || nodeIds.size() == 0) {
			return null;
		}
		log.logp(Level.FINE, clsName, funcName, "nodeIds: " + nodeIds);

		String sql = 
				"Select ASSIGNEEUUID,NODEUUID,COMPLETESTAT,MEMBERID from ACTIVITIES.OA_ASSIGNEE where NODEUUID in (:NODEUUID)";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		String idParam = "NODEUUID";

		try {
			assignments = utils.queryActivitiesWithPaging(sql, paramMap, idParam, nodeIds, NODE_ASSIGNMENT_MAPPER);
		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}

		return assignments;
	}

	/**
	 * Groups assignments by node id, keeping input order within each group; for example rows for
	 * nodes A, B, A give {A: [first, third], B: [second]}. A null list throws NullPointerException
	 * from the loop.
	 */
	protected Map<String,List<AssignedUser>> buildMapOfAssignmentsByNodeId(List<AssignedUser> multiAssignments) {
		Map<String,List<AssignedUser>> map = new HashMap<String,List<AssignedUser>>();

		for (AssignedUser assignment : multiAssignments) {
			String nodeId = assignment.getNodeId();
			if (!map.containsKey(nodeId)) {
				map.put(nodeId, new ArrayList<AssignedUser>());
			}
			map.get(nodeId).add(assignment);
		}

		return map;
	}

	/**
	 * Applies the pending operation of each AssignedUser on the node. Only failed creates are
	 * dropped from the node's list; failed updates and deletes stay, because their return values
	 * are not checked here.
	 */
	protected void updateAssignedUser(Node parentNode) {
		List<AssignedUser> assignedUsers = parentNode.getAssignedToUsers();

		String funcName = "updateAssignedUser";
		log.logp(Level.FINE, clsName, funcName, "START");

		if (assignedUsers != null) {
			List<AssignedUser> assignmentsToRemove = new ArrayList<AssignedUser>();

			for (AssignedUser userAssigned : assignedUsers) {
				log.logp(Level.FINE, clsName, funcName, "processing assignedUser: " + userAssigned.toString());

				// Entries with no operation are left untouched, which is how ensureAssignedToValid
				// marks users whose state should not change.
				if (userAssigned.getOperation() != null) {
					if (log.isLoggable(Level.FINE)) {
						log.logp(Level.FINE, clsName, funcName, "OPERATION PERFORMING: " + userAssigned.getOperation() + " | " + userAssigned);
					}

					switch(userAssigned.getOperation()){
					case CREATE:
						if (!createAssignment(userAssigned, parentNode)) {
							// Collected and removed after the loop, because removing from the list
							// inside its own for-each loop would throw
							// ConcurrentModificationException.
							assignmentsToRemove.add(userAssigned);
						}
						break;
					case UPDATE:
					// UPDATE and COMPLETE share one statement, which only rewrites COMPLETESTAT.
					case COMPLETE:
						updateAssignment(userAssigned, parentNode);
						break;
					case DELETE:
						deleteAssignment(userAssigned, parentNode);
						break;
					default:  
						if (log.isLoggable(Level.FINE)){
							log.logp(Level.FINE, clsName, funcName, "Assignment not changing: " + userAssigned);
						}
					}
				} else {
					log.logp(Level.FINE, clsName, funcName, "assignedUser op was null");
				}
			}

			// remove assignments that could not be created
			assignedUsers.removeAll(assignmentsToRemove);
		} else {
			log.logp(Level.FINE, clsName, funcName, "assignedUsers was null");
		}
		log.logp(Level.FINE, clsName, funcName, "END");
	}

	// return false when the Assignment could not be saved
	private boolean createAssignment(AssignedUser assignedUser, Node todoNode){
		String funcName = "createAssignment";

		// A new row needs the member id plus the node and board ids; the assignee id is not read
		// because a fresh random UUID becomes the key.
		if (assignedUser == null 
				|| assignedUser.getActivitiesId() == null
				|| todoNode == null
				|| todoNode.getId() == null
				|| todoNode.getBoardId() == null) {
			log.logp(Level.SEVERE, clsName, funcName, "Error creating Assignment. NULL found user|node: " + assignedUser + "|" + todoNode);
			return false;
		}

		// Refuses a second row for the same member on the same node. This is what makes blanket
		// CREATE marking in ensureAssignedToValid harmless for rows that already exist.
		if (isUserAssignedNode(assignedUser, todoNode)) {
			log.logp(Level.SEVERE, clsName, funcName, "Error creating Assignment. Node '" + todoNode.getId() + "' already assigned to User: " + assignedUser);
			return false;
		}

		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "AssignedUser received: " + assignedUser.toString());
		}
		
		String sql =
				"Insert into ACTIVITIES.OA_ASSIGNEE "
				+ "(ASSIGNEEUUID,ACTIVITYUUID,NODEUUID,MEMBERID,COMPLETESTAT) VALUES "
				+ "(:ASSIGNEEUUID,:ACTIVITYUUID,:NODEUUID,:MEMBERID,:COMPLETESTAT)";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ASSIGNEEUUID", UUID.randomUUID().toString());
		paramMap.put("ACTIVITYUUID", todoNode.getBoardId());
		paramMap.put("NODEUUID", todoNode.getId());
		paramMap.put("MEMBERID", assignedUser.getActivitiesId());
		// A null completed flag is stored as 0, the same as false.
		paramMap.put("COMPLETESTAT", 
				(assignedUser.getCompleted() != null && assignedUser.getCompleted()) ? 1 : 0);

		boolean valid = false;
		try {
			// Success means exactly one row inserted; a thrown DataAccessException is logged and
			// leaves valid false.
			valid = (activitiesNamedJdbcTemplate.update(sql, paramMap) == 1);
		} catch (DataAccessException e) {
			log.logp(Level.WARNING, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}

		log.logp((valid ? Level.FINE : Level.WARNING), clsName, funcName, "Assignment created: " + assignedUser);
		return valid;
	}

	/**
	 * Matches the row on all four keys, so a row whose board or node differs from the given node
	 * is not changed and the method returns false.
	 */
	private boolean updateAssignment(AssignedUser assignedUser, Node todoNode){
		String funcName = "updateAssignment";

		if (assignedUser == null
				|| assignedUser.getAssigneeId() == null
				|| todoNode == null
				|| todoNode.getId() == null
				|| todoNode.getBoardId() == null) {
			log.logp(Level.SEVERE, clsName, funcName, "Error updating Assignment. NULL found user|node: " + assignedUser + "|" + todoNode);
			return false;
		}

		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "AssignedUser received: " + assignedUser.toString());
		}

		String sql =
				"UPDATE ACTIVITIES.OA_ASSIGNEE SET "
				+ "COMPLETESTAT=:COMPLETESTAT"
				+ " WHERE "
				+ "ASSIGNEEUUID=:ASSIGNEEUUID"
				+ " AND ACTIVITYUUID=:ACTIVITYUUID"
				+ " AND NODEUUID=:NODEUUID"
				+ " AND MEMBERID=:MEMBERID";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ASSIGNEEUUID", assignedUser.getAssigneeId());
		paramMap.put("ACTIVITYUUID", todoNode.getBoardId());
		paramMap.put("NODEUUID", todoNode.getId());
		paramMap.put("MEMBERID", assignedUser.getActivitiesId());
		paramMap.put("COMPLETESTAT", 
				(assignedUser.getCompleted() != null && assignedUser.getCompleted()) ? 1 : 0);

		boolean valid = false;
		try {
			valid = (activitiesNamedJdbcTemplate.update(sql, paramMap) == 1);
		} catch (DataAccessException e) {
			log.logp(Level.WARNING, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}

		log.logp((valid ? Level.FINE : Level.WARNING), clsName, funcName, "Assignment updated: " + assignedUser);
		return valid;
	}

	/**
	 * Deletes only the row matching assignee, board, node and member together; valid is true only
	 * when exactly one row went.
	 */
	private boolean deleteAssignment(AssignedUser assignedUser, Node todoNode){
		String funcName = "deleteAssignment";

		if (assignedUser == null
				|| assignedUser.getAssigneeId() == null
				|| todoNode == null
				|| todoNode.getId() == null
				|| todoNode.getBoardId() == null) {
			log.logp(Level.WARNING, clsName, funcName, "Cannot delete Assignment. NULL found - user|node: " + assignedUser + "|" + todoNode);
			return false;
		}

		String assignmentId = assignedUser.getAssigneeId();
		log.logp(Level.FINE, clsName, funcName, "Deleting AssignmentID: " + assignmentId);
		log.logp(Level.FINE, clsName, funcName, "Assignment: " + assignedUser);

		String sql = 
				"Delete from ACTIVITIES.OA_ASSIGNEE WHERE "
				+ "ASSIGNEEUUID=:ASSIGNEEUUID"
				+ " AND ACTIVITYUUID=:ACTIVITYUUID"
				+ " AND NODEUUID=:NODEUUID"
				+ " AND MEMBERID=:MEMBERID";

		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("ASSIGNEEUUID", assignmentId);
		paramMap.put("ACTIVITYUUID", todoNode.getBoardId());
		paramMap.put("NODEUUID", todoNode.getId());
		paramMap.put("MEMBERID", assignedUser.getActivitiesId());

		boolean valid = false;
		try {
			int numResults = activitiesNamedJdbcTemplate.update(sql, paramMap);
			log.logp(Level.FINE, clsName, funcName, "Successfully deleted " + numResults + " Assignments");
			valid = (numResults == 1);
		} catch (DataAccessException e) {
			log.logp(Level.WARNING, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}

		return valid;
	}

	// handle multiAssignments list of nodes
	protected void ensureAssignedToValid(List<Node> nodes) {
		for (Node node : nodes) {
			ensureAssignedToValid(node);
		}
	}

	// handle multiAssignments single node
	protected void ensureAssignedToValid(Node node) {
		String funcName = "ensureAssignedToValid";
		log.logp(Level.FINE, clsName, funcName, "ENTER " + node);

		List<AssignedUser> users = node.getAssignedToUsers();

		if (users == null) {
			return;
		}

		// we're trying to save the node without using multiAssignments - reset assignedTo to only 1 entity
		String assignTo=null;
		// With multi-assignment off, only one user survives: the first CREATE entry, or the first
		// entry if none is new. Every other entry is marked DELETE. For [A existing, B CREATE, C
		// CREATE], B is kept and A and C get DELETE. The test uses object identity, not equals.
		if (users.size() > 1 && !isAssignToMultiple()) {
			AssignedUser firstNewUser = NodeHelper.getFirstAssignment(node, RequestActionType.CREATE);
			if (firstNewUser == null) {
				firstNewUser = users.get(0);
			}
			for (AssignedUser user : users) {
				if (user != firstNewUser) {
					user.setOperation(RequestActionType.DELETE);
				}
			}
		}

		List<AssignedUser> validAssigned = NodeHelper.getValidAssignments(node);

		int numAssignedUsers = validAssigned.size();
		int numExistingUsers = NodeHelper.getNumberExistingAssignments(node);
		// The three flags compare existing rows with the valid assignees after the change.
		// Existing 1 and valid 3 is increasing; existing 2 and valid 1 is decreasing; 0 and 1 is
		// staying single; 2 and 3 sets none, so operations are left as given.
		boolean increasingToMultiUsers = (numExistingUsers <= 1 && numAssignedUsers > 1);
		boolean decreasingToSingleUser = (numExistingUsers > 1 && numAssignedUsers <= 1);
		boolean stayingSingle = (numExistingUsers <= 1 && numAssignedUsers <= 1);

		if (increasingToMultiUsers) {
			log.logp(Level.FINE, clsName, funcName, "Increasing to Multi");
		} else if (decreasingToSingleUser) {
			log.logp(Level.FINE, clsName, funcName, "Decreasing to Single");
		} else if (stayingSingle) {
			log.logp(Level.FINE, clsName, funcName, "Remaining Single");
		} else {
			log.logp(Level.FINE, clsName, funcName, "Remaining Multi");
		}

		// process through all the AssignedUsers
		//    set the operation on AssignedUsers that are no longer valid
		//    set the nodeId on the AssignedUsers
		//    retrieve the memberId for each AssignedUser
		for (AssignedUser user : users) {
			if (increasingToMultiUsers) {
				// Every entry not being deleted becomes CREATE, including ones already stored;
				// createAssignment rejects those as duplicates and updateAssignedUser drops them
				// from the list.
				user.setOperation(user.getOperation() == RequestActionType.DELETE ? RequestActionType.DELETE : RequestActionType.CREATE);
			} else if (decreasingToSingleUser) {
				// will remove Assignment if not newly added
				user.setOperation(user.getOperation() == RequestActionType.CREATE ? null : RequestActionType.DELETE);
			} else if (numAssignedUsers <= 1) {
				// we are staying single assign - remove the op of any prior operations
				user.setOperation(null);
			}

			user.setNodeId(node.getId());
			// Fills the member id that createAssignment requires; a user whose lookup fails keeps
			// a null member id and its create is refused.
			ensureUserActivitesId(user);
		}

		// for FieldNode ensure assignedTo is in sync with AssignedUsers
		if (numAssignedUsers == 1) {
			assignTo = validAssigned.get(0).getActivitiesId();
		} else if (numAssignedUsers > 1) {
			assignTo = SQL.Activities.Assignee.MULTI_ASSIGNED_FLAG;
		}

		log.logp(Level.FINE, clsName, funcName, "Assignment: " + assignTo);

		node.setAssignedTo(assignTo);
	}

	/**
	 * Sets assignedTo from the first AssignedUser whatever its operation, filling its member id
	 * first if needed; a null or empty list clears assignedTo to null.
	 */
	protected void ensureFieldNodeAssignmentValid(Node node) {
		String assignTo = null;

		List<AssignedUser> users = node.getAssignedToUsers();

		if (users != null && users.size() > 0) {
			// an AssignedUser can exist even when FieldNode is not a valid Assignment
			//  e.g.: FieldNode.assignedTo = UserA; AssignedUser.OP = delete; AssignedUser.userId = UserA
			User user = users.get(0);
			ensureUserActivitesId(user);

			assignTo = user.getActivitiesId();
		}

		node.setAssignedTo(assignTo);
	}

	/**
	 * Looks up the member id only when a user id is present and no member id is set yet, so a
	 * repeat call does not query again. Any exception is logged and leaves the member id null.
	 */
	private void ensureUserActivitesId(User user) {
		String funcName = "ensureUserActivitesId";

		String assignedId = user.getUserId();
		if (assignedId != null && user.getActivitiesId() == null) {
			log.logp(Level.FINE, clsName, funcName, "assignedTo changed");

			try {
				String memberId = memberManagementDao.getActivityMemberIdForEXID(assignedId);
				log.logp(Level.FINE, clsName, funcName, "Nodes Assigned member lookup: " + assignedId + "|" + memberId);
				user.setActivitiesId(memberId);
			} catch (Exception e) {
				log.logp(Level.WARNING, clsName, funcName, "Exception while retrieving MemberId: " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * When multi-assignment is supported, moves the assignment rows of each node onto that node's
	 * current board id in one batch, one parameter map per node. A node moved from board X to Y
	 * has its rows with ACTIVITYUUID X rewritten to Y.
	 */
	public void updateBoardIDForNodes(List<Node> nodes) {
		String funcName = "updateBoardIDForNodes";
		log.logp(Level.FINE, clsName, funcName, "START");

		if (config.isMultiAssignmentSupported()) {
			log.logp(Level.FINE, clsName, funcName, "Updating boardid on assignments on nodes: " + nodes);

			@SuppressWarnings("unchecked")
			Map<String, Object>[] paramMaps = new HashMap[nodes.size()];

			for (int i=0; i < nodes.size(); i++) {
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("ACTIVITYUUID", nodes.get(i).getBoardId());
				paramMap.put("NODEUUID", nodes.get(i).getId());

				paramMaps[i] = paramMap;
			}

			// The ACTIVITYUUID<> condition skips rows already on the target board, so the summed
			// result counts only rows that actually moved.
			String sql = "UPDATE ACTIVITIES.OA_ASSIGNEE SET ACTIVITYUUID=:ACTIVITYUUID WHERE NODEUUID=:NODEUUID AND ACTIVITYUUID<>:ACTIVITYUUID";
			int[] results =activitiesNamedJdbcTemplate.batchUpdate(sql, paramMaps);

			if (log.isLoggable(Level.FINE)) {
				log.logp(Level.FINE, clsName, funcName, "Updated " + utils.sumResults(results) + " boardIds on assignments");
			}
		} else {
			log.logp(Level.FINE, clsName, funcName, "MultiAssign not supported");
		}
	}
}

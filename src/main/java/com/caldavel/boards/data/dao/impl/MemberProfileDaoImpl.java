/*
 * Reads member profiles from ACTIVITIES.OA_MEMBERPROFILE and attaches them to nodes and
 * assignments. attachUsers gathers the creator, updater and assignee IDs of a node list. It adds
 * the IDs of separately loaded multi-assignments, fetches all matching profiles in one paged query
 * and indexes them by Activities member ID. It then sets those profiles on the nodes and copies
 * their values into the assignments. getAssignmentsForNode follows the same query, index and join
 * path for a single node. Whether the multi-assignment table is read and whether the external flag
 * comes from the table are both decided per call by the config service.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.User;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.MemberProfileDao;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.SQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * JDBC based implementation of the operations that read member profile data from a relational database
 * and attach users and assignments to nodes.
 * 
 */
@Repository
public class MemberProfileDaoImpl extends AbstractBaseDaoImpl implements MemberProfileDao {
	
	/**
	 * Maps one OA_MEMBERPROFILE row to a User; the ISEXTERNAL column must always be present, which
	 * is why the queries select a constant 0 when the table column is not used.
	 */
	private static class UserMapper implements RowMapper<User> {

		@Override
		public User mapRow(ResultSet rs, int rowNum) throws SQLException {
			final User user = new User();
			user.setActivitiesId(rs.getString("MEMBERID"));
			user.setUserId(rs.getString("EXID"));
			user.setName(rs.getString("MEMBERDISP"));
			user.setEmail(rs.getString("EMAIL"));
			// Only the value 1 counts as external; 0, any other number, or SQL NULL (read as 0 by
			// getInt) give false.
			user.setExternal(rs.getInt("ISEXTERNAL") == 1);
			user.setLocale(rs.getString("LOCALE"));
			return user;
		}
	}

	/**
	 * The mapper holds no state, so one shared instance can serve every query.
	 */
	public static final RowMapper<User> USER_MAPPER = new UserMapper();

	@Autowired
	private DaoUtils utils;
	
	/**
	 * Supplies the batch multi-assignment lookup used by attachUsers and the row mapper for
	 * assignment rows.
	 */
	@Autowired
	private AssigneeDaoImpl assigneeDao;

	@Autowired
	private ConfigServiceInterface configService;
	
	/**
	 * Loads the node's assignments, looks up the profiles of their member IDs and copies profile
	 * values into each assignment; returns null when the node ID is null or the query fails.
	 */
	@Override
	public List<AssignedUser> getAssignmentsForNode(final String nodeId) {

		final String funcName = "getAssignmentsForNode";

		List<AssignedUser> assignments = getAssignmentsByNodeIDFromDB(nodeId);

		if (assignments != null) {
			for (final AssignedUser user : assignments) {
				// A row with a null assignee ID replaces the result with a one-element list
				// holding that row; the for-each keeps walking the list it started on, so with
				// several such rows the last one is kept.
				if (user.getAssigneeId() == null) {
					assignments = new ArrayList<AssignedUser>();
					assignments.add(user);
				}
			}
			final List<String> activitiesUserIds = extractUniqueUserActivitiesIDs(assignments);
			final Map<String, User> usersByActivitiesID = getUsersById(activitiesUserIds);

			joinUsersToAssignents(usersByActivitiesID, assignments);
		}

		if (log.isLoggable(Level.FINE))
			log.logp(Level.FINE, clsName, funcName,
					"Current assignments for NodeId: " + nodeId + "|" + assignments);

		return assignments;
	}

	/**
	 * Runs one query when multi-assignment is off and a UNION with OA_ASSIGNEE when it is on;
	 * returns null for a null node ID and after a DataAccessException, and the caller then skips
	 * the join.
	 */
	private List<AssignedUser> getAssignmentsByNodeIDFromDB(final String nodeId) {
		final String funcName = "getAssignmentsByNodeIDFromDB";

		List<AssignedUser> assignments = null;
		if (nodeId == null)
			return null;
		log.logp(Level.FINE, clsName, funcName, "nodeId: " + nodeId);

		// The single assignee comes from the node row with NULL selected as the assignee UUID, and
		// the ASSIGNEDTO<> test drops that row when the node carries the multi-assignment marker
		// instead of a member ID.
		String sql = "SELECT NULL as ASSIGNEEUUID, NODEUUID as NODEUUID, COMPLETESTAT as COMPLETESTAT, ASSIGNEDTO as MEMBERID FROM ACTIVITIES.OA_NODE WHERE NODEUUID=(:NODEUUID) AND ASSIGNEDTO<>(:ASSIGNEDTO)";
		if (configService.isMultiAssignmentSupported()) {
			// UNION also merges rows that are identical across both selects.
			sql += " UNION (Select ASSIGNEEUUID,NODEUUID,COMPLETESTAT,MEMBERID from ACTIVITIES.OA_ASSIGNEE where NODEUUID in (:NODEUUID))";
		}
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		final Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("NODEUUID", nodeId);
		paramMap.put("ASSIGNEDTO", SQL.Activities.Assignee.MULTI_ASSIGNED_FLAG);
		
		try {
			assignments = activitiesNamedJdbcTemplate.query(sql, paramMap, AssigneeDaoImpl.NODE_ASSIGNMENT_MAPPER);
		} catch (final DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}
		return assignments;
	}

	/**
	 * Keeps every ID in order, including duplicates and nulls; a null list yields an empty list.
	 */
	private List<String> extractUniqueUserActivitiesIDs(final List<AssignedUser> assignments) {
		final List<String> userActivitiesIDs = new ArrayList<String>();

		if (assignments != null) {
			for (final AssignedUser assigned : assignments) {
				userActivitiesIDs.add(assigned.getActivitiesId());
			}
			return userActivitiesIDs;
		}
		return userActivitiesIDs;
	}

	/*
	 * This method first finds all of the createdBy, updatedBy, and assignedTo User IDs in the Node List so it can load all of the Users into memory.
	 * The next steps attach the User objects to the Node objects.
	 * If Multi Assignment is Supported, the assignments of multi-assigned Nodes are loaded separately. 
	 */
	@Override
	public void attachUsers(final List<? extends Node> nodes) {
		final String funcName = "attachUsers";
		
		// Filled as an out-parameter by the extraction below with the IDs of nodes whose assignee
		// is the multi-assignment marker.
		final List<String> nodeIdsWithMultiple = new ArrayList<String>();
		final Set<String> userActivitiesIDs = extractUniqueUserActivitiesIDs(nodes, nodeIdsWithMultiple);

		List<AssignedUser> multiAssignments = null;
		// Skipped when the feature is off or no node carries the marker, so multiAssignments stays
		// null and only single assignments get attached.
		if (configService.isMultiAssignmentSupported() && (nodeIdsWithMultiple.size() > 0)) {
			if (log.isLoggable(Level.FINE))
				log.logp(Level.FINE, clsName, funcName, "nodeIdsWithMultiple: " + nodeIdsWithMultiple);
			multiAssignments = assigneeDao.getAssignmentsForNodes(nodeIdsWithMultiple);
			if (log.isLoggable(Level.FINE))
				log.logp(Level.FINE, clsName, funcName, "multiAssignments: " + multiAssignments);

			if (multiAssignments != null) {
				for (final AssignedUser assigned : multiAssignments) {
					// Adding these IDs before the profile query lets one query cover creators,
					// updaters, single and multi assignees.
					userActivitiesIDs.add(assigned.getActivitiesId());
				}
			}
		}
		// Example: two nodes created by u1, one assigned to u2 and one flagged whose assignments
		// name u3 and u2, lead to a single query for {u1, u2, u3}.
		final List<User> users = getUsersForActivitiesIDs(new ArrayList<String>(userActivitiesIDs));
		final Map<String, User> usersByActivitiesID = buildMapOfUsersByActivitiesID(users);

		attachUsersToNodes(usersByActivitiesID, nodes);
		// Runs after attachUsersToNodes and uses the same map, so both share one profile lookup.
		attachAssignmentsToNodes(usersByActivitiesID, nodes, multiAssignments);
	}
	
	/*
	 * Extracts the unique user Activities IDs (createdBy, updatedBy, assignedTo) from the passed Nodes.
	 * Nodes assigned to the multi-assignment marker are collected in nodeIdsWithMultiple instead.
	 */
	private Set<String> extractUniqueUserActivitiesIDs(final List<? extends Node> nodes, final List<String> nodeIdsWithMultiple) {
		// A HashSet removes duplicates across fields and nodes, so a member who both created and
		// updated a node is queried once; the order of the resulting IDs is not fixed.
		final Set<String> userActivitiesIDs = new HashSet<String>();

		for (final Node node : nodes) {
			final String createdBy = node.getCreatedBy();
			if (createdBy != null) {
				userActivitiesIDs.add(createdBy);
			}
			final String updatedBy = node.getUpdatedBy();
			if (updatedBy != null) {
				userActivitiesIDs.add(updatedBy);
			}

			final String assignedTo = node.getAssignedTo();
			if (assignedTo != null) {
				if (log.isLoggable(Level.FINE))
					log.logp(Level.FINE, clsName, "extractUniqueUserIds", "name|assignedTo: " + node.getName() + "|" + assignedTo + ".");
				// A marked node contributes no member ID of its own; its assignees come later from
				// the assignment lookup.
				if (assignedTo.equals(SQL.Activities.Assignee.MULTI_ASSIGNED_FLAG)) {
					// Add NodeId if Multi-Assigned
					nodeIdsWithMultiple.add(node.getId());
				} else {
					userActivitiesIDs.add(assignedTo);
				}
			}
		}
		
		return userActivitiesIDs;
	}

	/*
	 * CreatedBy and UpdatedBy are attached to Nodes with this method
	 */
	private void attachUsersToNodes(final Map<String, User> usersByActivitiesID, final List<? extends Node> nodes) {
		// Now go through the Node list and attach User objects for
		// 'createdBy' and 'updatedBy'
		for (final Node node : nodes) {

			final String createdBy = node.getCreatedBy();
			// A null or unknown ID yields null from the map, so the node's user is set to null
			// rather than left unchanged.
			final User createdByUser = usersByActivitiesID.get(createdBy);
			node.setCreatedByUser(createdByUser);

			final String updatedBy = node.getUpdatedBy();
			final User updatedByUser = usersByActivitiesID.get(updatedBy);
			node.setUpdatedByUser(updatedByUser);
		}
	}

	/*
	 * Attach Assigned Users to Nodes
	 * Attach Multiple Assigned to Nodes if appropriate
	 */
	private void attachAssignmentsToNodes(final Map<String, User> usersByActivitiesID, final List<? extends Node> nodes,
			final List<AssignedUser> multiAssignments) {
		final String funcName = "attachAssignmentsToNodes";
		
		for (final Node node : nodes) {

			// Runs for every node, including unassigned ones, before any addAssignedUser call on
			// it.
			NodeHelper.ensureAssignedUsersIsArray(node);
				
			// AssignedTo
			final String assignedTo = node.getAssignedTo();
			if (assignedTo != null && !assignedTo.equals(SQL.Activities.Assignee.MULTI_ASSIGNED_FLAG)) {
				// If the profile was not found, null is passed to addAssignedUser.
				final User assignedToUser = usersByActivitiesID.get(assignedTo);
				node.addAssignedUser(assignedToUser);
			}
		}
		
		// MultiAssignedTo
		if (multiAssignments != null) {
			// Attach Users to array of Assigned Users
			joinUsersToAssignents(usersByActivitiesID, multiAssignments);
			
			// Indexes the nodes by ID so each assignment finds its node without scanning the list;
			// an assignment for a node outside the list is only logged.
			final Map<String, ? extends Node> nodesById = Utils.getMapOfNodeExtensionsById(nodes);
			// attach to Nodes
			for (final AssignedUser assigned : multiAssignments) {
				final String nodeId = assigned.getNodeId();
				if (nodesById.containsKey(nodeId)) {
					nodesById.get(nodeId).addAssignedUser(assigned);
				} else {
					log.logp(Level.WARNING, clsName, funcName,
							"Cannot find Node for Assignment: " + assigned);
				}
			}
		}
	}

	/**
	 * Copies profile values into each assignment whose member ID is in the map; unmatched
	 * assignments keep their existing values and are logged as warnings. A null list does nothing.
	 */
	private void joinUsersToAssignents(final Map<String, User> usersByActivitiesID, final List<AssignedUser> assignments) {
		final String funcName = "joinUsersToAssignents";
		if (assignments == null)
			return;
		// copy User values into the Assignments
		for (final AssignedUser assigned : assignments) {
			final String userActivitiesId = assigned.getActivitiesId();
			if (usersByActivitiesID.containsKey(userActivitiesId)) {
				assigned.setValuesFromUser(usersByActivitiesID.get(userActivitiesId));
			} else {
				log.logp(Level.WARNING, clsName, funcName,
						"Cannot find User for Assignment: " + assigned);
			}
		}
	}

	private Map<String, User> getUsersById(final List<String> activitiesUserIds) {
		final List<User> users = getUsersForActivitiesIDs(activitiesUserIds);
		return buildMapOfUsersByActivitiesID(users);
	}

	/**
	 * Returns a List of Users for the passed in list of Activities member IDs
	 * @param activitiesUserIDs
	 * @return
	 */
	@Override
	public List<User> getUsersForActivitiesIDs(final List<String> activitiesUserIDs) {
		final String funcName = "getUsersForIDs";

		List<User> users = null;
		String sql = "";
		// With external support off, ISEXTERNAL is selected as a constant 0, so the mapper still
		// finds the column and marks every user internal.
		if (configService.isExternalSupported())
			sql = "Select EXID,MEMBERID,MEMBERDISP,EMAIL,ISEXTERNAL,LOCALE from ACTIVITIES.OA_MEMBERPROFILE";
		else
			sql = "Select EXID,MEMBERID,MEMBERDISP,EMAIL, 0 as ISEXTERNAL,LOCALE from ACTIVITIES.OA_MEMBERPROFILE";
		// Logged before the WHERE clause is appended, so the trace shows only the select part.
		log.logp(Level.FINEST, clsName, funcName, "sql: " + sql);
		sql += " where MEMBERID in (:MEMBERID)";

		final Map<String, Object> paramMap = new HashMap<String, Object>();
		final String idParam = "MEMBERID";

		try {
			// The ID list and the MEMBERID parameter name go to the paging helper while the
			// parameter map starts empty. After a DataAccessException the result stays null, which
			// buildMapOfUsersByActivitiesID turns into an empty map.
			users = utils.queryActivitiesWithPaging(sql, paramMap, idParam, activitiesUserIDs, MemberProfileDaoImpl.USER_MAPPER);
			log.logp(Level.FINEST, clsName, funcName, "users: " + users);
		} catch (final DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}
		return users;
	}

	/**
	 * Same query shape as getUsersForActivitiesIDs but matches on EXID, the column the mapper
	 * stores as the user ID; returns null after a DataAccessException.
	 */
	@Override
	public List<User> getUsersForProfGUIDs(final List<String> profGUIDs) {
		final String funcName = "getUsersForProfGUIDs";

		List<User> users = null;
		String sql = "";
		
		if (configService.isExternalSupported())
			sql = "Select EXID,MEMBERID,MEMBERDISP,EMAIL,ISEXTERNAL,LOCALE from ACTIVITIES.OA_MEMBERPROFILE";
		else
			sql = "Select EXID,MEMBERID,MEMBERDISP,EMAIL, 0 as ISEXTERNAL,LOCALE from ACTIVITIES.OA_MEMBERPROFILE";
		sql += " where EXID in (:EXID)";

		log.logp(Level.FINEST, clsName, funcName, "sql: " + sql);

		final Map<String, Object> paramMap = new HashMap<String, Object>();
		final String idParam = "EXID";

		try {
			users = utils.queryActivitiesWithPaging(sql, paramMap, idParam, profGUIDs, MemberProfileDaoImpl.USER_MAPPER);
			log.logp(Level.FINEST, clsName, funcName, "users: " + users);
		} catch (final DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}
		return users;
	}

	/**
	 * A null list gives an empty map; if two users share an Activities ID the later one replaces
	 * the earlier.
	 */
	private Map<String, User> buildMapOfUsersByActivitiesID(final List<User> users) {
		final Map<String, User> usersByActivitiesIDMap = new HashMap<String, User>();
		if (users == null) {
			return usersByActivitiesIDMap;
		}
		for (final User user : users) {
			usersByActivitiesIDMap.put(user.getActivitiesId(), user);
		}
		return usersByActivitiesIDMap;
	}

	/**
	 * Returns the number of active Activity Profiles
	 * (MemberProfile Type(0), Dynamic(1), and State(0))
	 */
	public Integer getNumActiveActivityProfiles() {
		final String funcName = "getNumActiveActivityProfiles";

		Integer numUsers = null;

		String sql = "";
		// With external support on, external members are left out of the count.
		if (configService.isExternalSupported())
			sql = "Select COUNT(EXID) from ACTIVITIES.OA_MEMBERPROFILE WHERE MEMBERTYPE=(:MEMBERTYPE) AND DYNAMIC=(:DYNAMIC) AND STATE=(:STATE) AND ISEXTERNAL=0";
		else
			sql = "Select COUNT(EXID) from ACTIVITIES.OA_MEMBERPROFILE WHERE MEMBERTYPE=(:MEMBERTYPE) AND DYNAMIC=(:DYNAMIC) AND STATE=(:STATE)";


		final Map<String, Object> paramMap = new HashMap<String, Object>();

		paramMap.put("MEMBERTYPE", 0);
		paramMap.put("DYNAMIC", 1);
		paramMap.put("STATE", 0);

		try {
			// Returns null after a DataAccessException, so a failed query is distinct from a count
			// of zero.
			numUsers = activitiesNamedJdbcTemplate.queryForObject(sql, paramMap, Integer.class);
		} catch (final DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException: " + e.getLocalizedMessage(), e);
		}
		return numUsers;
	}
}

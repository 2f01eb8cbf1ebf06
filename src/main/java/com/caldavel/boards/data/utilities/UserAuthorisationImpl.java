package com.caldavel.boards.data.utilities;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.enums.RequestActionType;
import com.caldavel.boards.common.enums.Role;
import com.caldavel.boards.common.model.AssignedUser;
import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.MemberManagementDao;
import com.caldavel.boards.data.dao.NodeDao;
import com.caldavel.boards.data.dao.impl.AbstractBaseDaoImpl;
import com.caldavel.boards.data.model.ACLEntry;
import com.caldavel.boards.data.model.AccessCollection;
import com.caldavel.boards.data.model.AccessType;
import com.caldavel.boards.data.model.BoardRole;
import com.caldavel.boards.data.model.CommunityRole;
import com.caldavel.boards.data.model.ProfileID;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * Decides what the current user may do to a node from Activities ACL entries, including public,
 * group and community entries, and from Communities membership data.
 */
@Repository
public class UserAuthorisationImpl extends AbstractBaseDaoImpl implements
		UserAuthorisation {

	@Autowired
	UserSessionInterface user;

	@Autowired
	NodeDao nodeDao;

	@Autowired
	MemberManagementDao memberManagementDao;

	@Autowired
	DaoUtils daoUtils;

	@Autowired
	ConfigServiceInterface configService;

	/**
	 * The aliases aclMemberType and profileMemberType, and the numeric MEMBERTYPE and DYNAMIC
	 * columns, must match the SELECT in getActivitiesACLEntries. A SQL NULL in a numeric column
	 * fails the row on intValue.
	 */
	private static final RowMapper<ACLEntry> ACL_ENTRY_MAPPER = new RowMapper<ACLEntry>() {
		public ACLEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
			ACLEntry entry = new ACLEntry();
			entry.setMemberId(rs.getString("MEMBERID"));
			int memberType = ((Number) rs.getObject("aclMemberType"))
					.intValue();
			entry.setMemberType(AccessType.getAccessByLevel(memberType));
			String roleStr = rs.getString("ROLEID");
			Role role = Role.getRoleByRoleStr(roleStr);
			entry.setMemberRole(role);
			entry.setMemberName(rs.getString("MEMBERDISP"));
			int profileType = ((Number) rs.getObject("profileMemberType"))
					.intValue();
			entry.setProfileType(AccessType.getAccessByLevel(profileType));
			entry.setProfileEXID(rs.getString("EXID"));
			entry.setProfileDynamic(((Number) rs.getObject("DYNAMIC")).intValue());
			return entry;

		}

	};

	/**
	 * A community level with no matching Role becomes UNKNOWN, so the role is never null.
	 */
	private static final RowMapper<CommunityRole> COMMUNITY_ROLE_MAPPER = new RowMapper<CommunityRole>() {
		public CommunityRole mapRow(ResultSet rs, int rowNum)
				throws SQLException {
			CommunityRole commRole = new CommunityRole();
			commRole.setCommunityId(rs.getString("COMMUNITY_UUID"));
			int communityRole = ((Number) rs.getObject("ROLE")).intValue();
			Role thisRole = Role.getRoleByCommunityLevel(communityRole);
			if (thisRole == null) {
				thisRole = Role.UNKNOWN;
			}
			commRole.setRole(thisRole);
			return commRole;

		}

	};

	/**
	 * The role is whatever getRoleByRoleStr returns for ROLEID.
	 */
	private static final RowMapper<BoardRole> BOARD_ROLE_MAPPER = new RowMapper<BoardRole>() {
		public BoardRole mapRow(ResultSet rs, int rowNum) throws SQLException {
			BoardRole boardRole = new BoardRole();
			boardRole.setBoardId(rs.getString("OBJECTUUID"));
			String roleStr = rs.getString("ROLEID");
			boardRole.setRole(Role.getRoleByRoleStr(roleStr));
			return boardRole;

		}

	};

	public static final RowMapper<ProfileID> ACTIVITIES_PROFILE_ID_MAPPER = new RowMapper<ProfileID>() {
		public ProfileID mapRow(ResultSet rs, int rowNum) throws SQLException {
			ProfileID profile = new ProfileID();
			profile.setExId(rs.getString("EXID"));
			profile.setMemberId(rs.getString("MEMBERID"));
			return profile;
		}

	};

	/**
	 * Every action must be allowed, and checking stops at the first denial. An empty set is
	 * allowed.
	 */
	public boolean verifyCurrentUserPrivilege(Node node,
			Set<RequestActionType> requestedActions) {
		String funcName = "verifyCurrentUserPrivilege";

		for (RequestActionType requestedAction : requestedActions) {
			log.logp(Level.FINE, clsName, funcName, "Checking Node|Action: "
					+ node + "|" + requestedAction);
			if (!verifyCurrentUserPrivilege(node, requestedAction)) {
				if (log.isLoggable(Level.FINE)) {
					log.logp(Level.FINE, clsName, funcName,
							"NOT ALLOWED: Checking Node|Action: " + node + "|"
									+ requestedAction);
				}
				return false;
			}

		}

		return true;
	}

	/**
	 * Resolves the board for the node, then checks the role needed for the action. A board is a
	 * node whose id equals its board id. Any action not handled below stays denied.
	 */
	public boolean verifyCurrentUserPrivilege(Node node,
			RequestActionType requestedAction) {
		boolean allowed = false;

		String boardId = node.getBoardId();
		String nodeId = node.getId();

		if (boardId == null) {
			// Board not given - need to get from node
			if (nodeId == null) {
				// Neither board nor node id given
				if (NodeHelper.isInCommunity(node)) {
					// A new node with no board and no id inside a community needs community MEMBER
					// or OWNER.
					Role membership = getCommunityUserRole(
							node.getCommunityId(), user.getProfGUID());
					if (membership != Role.MEMBER && membership != Role.OWNER) {
						return false;
					}
					return true;
				} else {
					// Outside a community, any user who is not external may proceed.
					return !user.isExternal();
				}
			}
			boardId = nodeDao.getBoardIdByNodeId(nodeId);
		}

		if (boardId == null) {
			// We are probably creating a new Board
			return true;
		} else if (boardId.equals(nodeId)) { // this is a board
			// COMPLETE_ASSIGNMENT has no case here, so it is always denied on a board.
			switch (requestedAction) {
			case CREATE:
				// allow Board creation if the user has an Activities ID
				allowed = user.getActivitiesId() != null;
				break;

			case RETRIEVE:
				allowed = verifyCurrentUserAccess(node, Role.READER);
				break;

			// Allow Board Update and Delete to OWNER
			case UPDATE:
			case DELETE:
				allowed = verifyCurrentUserAccess(node, Role.OWNER);
				break;

			case COMPLETE:
				// To move a board to the completed board collection,
				// user must be the board owner
				allowed = verifyCurrentUserAccess(node, Role.OWNER);
				break;
			}
		} else {
			// Node is not a Board
			Node boardNode = new Node();
			boardNode.setId(boardId);
			// For ordinary nodes, access is checked against the board's ACL, through a Node
			// carrying only the board id.
			switch (requestedAction) {
			case CREATE:
				allowed = verifyCurrentUserAccess(boardNode, Role.MEMBER);
				break;

			case RETRIEVE:
				allowed = verifyCurrentUserAccess(boardNode, Role.READER);
				break;

			case UPDATE:
			case DELETE:
				// Non-owners may change or delete only nodes they created, and only if they are at
				// least MEMBER.
				allowed = verifyCurrentUserAccess(boardNode, Role.OWNER)
						|| (nodeDao.checkCurrentUserIsCreator(node) && verifyCurrentUserAccess(
								boardNode, Role.MEMBER));
				break;

			case COMPLETE:
				// The assignment list decides whether a READER who is assigned may complete the
				// node.
				List<AssignedUser> assignedUsers = nodeDao
						.getNodeAssignedToUsers(nodeId);
				if (assignedUsers == null || assignedUsers.size() == 0) {
					// No assigned User so we can just check Board access is
					// correct
					allowed = verifyCurrentUserAccess(boardNode, Role.MEMBER);
				} else {
					// As a Viewer only, user can complete all assigned to them
					// only if:
					// There is ONLY one assigned to and it is assigned to them.
					// Or,
					// There are several - but ANYONE can complete
					allowed = verifyCurrentUserAccess(boardNode, Role.OWNER)
							|| (nodeDao.checkCurrentUserIsCreator(node) && verifyCurrentUserAccess(
									boardNode, Role.MEMBER))
							|| (nodeDao.currentUserIsAssigned(assignedUsers)
									&& (assignedUsers.size() == 1 || NodeHelper
											.anyCanComplete(node)) && verifyCurrentUserAccess(
										boardNode, Role.READER));
				}
				break;

			// An assignee completing their own assignment needs only READER. A creator needs
			// MEMBER, and only when at most one user is assigned.
			case COMPLETE_ASSIGNMENT:
				// As a Viewer, user can complete an assignment given to them
				// if only one assignment is being completed.
				// Or the user is the creator and the node is not assigned to
				// several users
				allowed = (nodeDao.currentUserIsAssignedTo(nodeId)
						&& NodeHelper.onlyOneAssignmentCompleting(node) && verifyCurrentUserAccess(
							boardNode, Role.READER))
						|| (nodeDao.checkCurrentUserIsCreator(node)
								&& !isMultiAssigned(node) && verifyCurrentUserAccess(
									boardNode, Role.MEMBER));
				break;

			}

		}
		return allowed;
	}

	/**
	 * More than one assignment counts as multi-assigned. A null or single-entry list does not.
	 */
	private boolean isMultiAssigned(Node node) {
		List<AssignedUser> assignments = nodeDao.getNodeAssignedToUsers(node
				.getId());
		if (assignments != null && assignments.size() > 1) {
			return true;
		}
		return false;
	}

	// *****************************
	// Get the user role for the given board
	// Returns null if the user has no role for it
	// *****************************
	public Role getCurrentUserRole(String boardId) {
		List<BoardRole> boardRoles = getCurrentUserBoardRoles();
		if (boardRoles == null) {
			return null;
		}
		// getBoardRoles keeps one entry per board, so the first match is the only one.
		for (BoardRole boardRole : boardRoles) {
			if (boardRole.getBoardId().equals(boardId)) {
				return boardRole.getRole();
			}

		}

		return null;

	}

	// *****************************
	// Check user access to the given node at the requested Role or higher.
	// Checked in order:
	// - explicit user role
	// - everyone role
	// - group roles
	// - community roles (a STANDALONE entry accepts community MEMBER or
	// OWNER)
	// *****************************
	private boolean verifyCurrentUserAccess(Node node, Role requestedRole) {
		String funcName = "verifyCurrentUserAccess";

		String nodeId = node.getId();
		log.logp(Level.FINE, clsName, funcName, "User request access, nodeId|role|user: "
						+ nodeId
						+ "|"
						+ requestedRole
						+ "|"
						+ user.toString());

		String userActivitiesId = user.getActivitiesId();
		// ACL entries are read through the node's board, so any node id within a board gives the
		// board's access.
		AccessCollection access = getUsersAuthorisedForNode(node);
		log.logp(Level.FINE, clsName, funcName, "Access permissions: " + access.toString());

		// Check if the user is in the roles for the node
		Role userRole = access.getUserRole(userActivitiesId);
		// An explicit user entry is final. If it is below the requested role, access is denied
		// without looking at everyone, group or community entries.
		if (userRole != null) {
			return userRole.getLevel() >= requestedRole.getLevel();
		}

		// Is everyone allowed?
		Role everyoneRole = access.getEveryoneRole();
		// Everyone and group entries can only grant access. A lower role falls through to the next
		// check.
		if (everyoneRole != null) {
			if (everyoneRole.getLevel() >= requestedRole.getLevel()) {
				return true;
			}
		}

		// Is user in an enabled group for node?
		Map<String, Role> groupRoles = access.getGroupRoles();
		if (groupRoles != null) {
			List<String> groups = user.getGroups();
			if (groups != null) {
				for (Map.Entry<String, Role> entry : groupRoles.entrySet()) {
					String groupId = entry.getKey();
					if (groups.contains(groupId)) {
						Role role = entry.getValue();
						if (role.getLevel() >= requestedRole.getLevel()) {
							return true;
						}
					}
				}
			}
		}

		// Check if the user can access via Community membership
		Map<String, Role> boardCommunityRoles = access.getCommunityRoles();
		log.logp(Level.FINE, clsName, funcName, "Checking access via community");
		// A failure on one community entry is logged and skipped, and the remaining entries are
		// still tried.
		for (String commGroupId : boardCommunityRoles.keySet()) {
			try {
				if (log.isLoggable(Level.FINE)) {
					log.logp(
							Level.FINE,
							clsName,
							funcName,
							commGroupId + "|"
									+ boardCommunityRoles.get(commGroupId));
				}

				// The community lookup runs only for entries whose role on the board is high
				// enough.
				if (boardCommunityRoles.get(commGroupId).getLevel() >= requestedRole
						.getLevel()) {
					String communityId = memberManagementDao
							.getCommunityId(AccessCollection
									.getIdFromCommunityGroupId(commGroupId));
					String profGUID = user.getProfGUID();

					// Does user have a matching role in the community?
					// OR is this a STANDALONE entry and the user is a
					// community MEMBER or OWNER?
					Role accessCommunityRole = Role
							.getRoleByRoleStr(AccessCollection
									.getRoleFromCommunityGroupId(commGroupId));
					Role userCommunityRole = getCommunityUserRole(communityId,
							profGUID);
					// Roles match when they are the same constant. For example, an entry tied to
					// community OWNER admits only community owners, while a STANDALONE entry
					// admits members and owners.
					if ((accessCommunityRole.compareTo(userCommunityRole) == 0)
							|| (accessCommunityRole.equals(Role.STANDALONE) && (userCommunityRole
									.equals(Role.MEMBER) || (userCommunityRole
									.equals(Role.OWNER))))) {

						log.logp(Level.FINE, clsName, funcName, "ACCESS GRANTED via community group "
										+ commGroupId);
						return true;
					}
				}
			} catch (Exception e) {
				log.logp(Level.SEVERE, clsName, funcName,
						"Error checking access via community membership: "
								+ commGroupId);
			}
		}

		log.logp(Level.FINE, clsName, funcName,
				requestedRole.getRoleStr()
						+ " access not found for userGUID|activitiesUserID|nodeId: "
						+ user.getProfGUID() + "|" + userActivitiesId + "|"
						+ node.getId());

		return false;

	}

	private List<ACLEntry> getActivitiesACLEntries(String nodeId) {
		String funcName = "getActivitiesACLEntries";

		List<ACLEntry> entries = null;
		try {

			// Joining on ACTIVITYUUID returns the ACL of the node's board, not of the node itself.
			String sql = "Select acl.ROLEID, acl.MEMBERID, acl.MEMBERTYPE as aclMemberType, "
					+ "mp.MEMBERDISP, mp.MEMBERTYPE as profileMemberType, EXID, DYNAMIC"
					+ " FROM ACTIVITIES.OA_ACLENTRY acl "
					+ " INNER JOIN ACTIVITIES.OA_MEMBERPROFILE mp on acl.MEMBERID = mp.MEMBERID"
					+ " INNER JOIN ACTIVITIES.OA_NODE n on acl.OBJECTUUID = n.ACTIVITYUUID"
					+ " WHERE n.NODEUUID=:NODEUUID";
			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("NODEUUID", nodeId);

			entries = activitiesNamedJdbcTemplate.query(sql, paramMap,
					ACL_ENTRY_MAPPER);
		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error finding ACL Entry entries for nodeId:" + nodeId);
		}

		// This is null after a database error. Callers treat null as no entries, which means no
		// access.
		return entries;

	}

	// Get Community permissions
	private Role getCommunityUserRole(String communityId, String userGUID) {
		String funcName = "getCommunityUserRole";
		log.logp(Level.FINE, clsName, funcName,
				"Searching for Community permissions for communityId|userGUID: "
						+ communityId + "|" + userGUID);

		// The role stays UNKNOWN when the user has neither direct nor group membership.
		Role maxRole = Role.UNKNOWN;
		try {

			// Direct membership and membership through a group are combined. The same named
			// parameters are bound in both halves.
			String sql = "SELECT m.ROLE FROM SNCOMM.MEMBER m "
					+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on "
					+ " m.MEMBER_UUID=mp.MEMBER_UUID"
					+ " WHERE m.COMMUNITY_UUID=:COMMUNITY_UUID"
					+ " AND mp.DIRECTORY_UUID=:DIRECTORY_UUID"
					+ " UNION (" + "SELECT gm.ROLE FROM SNCOMM.GROUPMEMBER gm "
					+ " INNER JOIN SNCOMM.PERSON_TO_GROUP pg on gm.GROUP_UUID=pg.GROUP_UUID"
					+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on mp.MEMBER_UUID=pg.MEMBER_UUID"
					+ " WHERE gm.COMMUNITY_UUID=:COMMUNITY_UUID"
					+ " AND mp.DIRECTORY_UUID=:DIRECTORY_UUID)";

			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("COMMUNITY_UUID", communityId);
			paramMap.put("COMMUNITY_UUID", communityId);
			paramMap.put("DIRECTORY_UUID", userGUID);

			// Combine into a List of roles
			List<Number> communityRoles = communitiesNamedJdbcTemplate
					.queryForList(sql, paramMap, Number.class);
			log.logp(Level.FINE, clsName, funcName,
					"Found community roles: " + communityRoles);

			// Keep the highest role found
			for (Number communityRole : communityRoles) {
				Role thisRole = Role.getRoleByCommunityLevel(communityRole
						.intValue());
				if (thisRole == null) {
					thisRole = Role.UNKNOWN;
				}
				// The highest level wins. For example, a user who is a direct member and an owner
				// through a group gets OWNER.
				if (thisRole.getLevel() > maxRole.getLevel()) {
					maxRole = thisRole;
				}
			}

			return maxRole;

		} catch (IncorrectResultSizeDataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Incorrect number of community|user relationships found: "
							+ communityId + "|" + userGUID);
		}

		return maxRole;

	}

	// Get Community permissions
	private List<CommunityRole> getCommunityRoles(String userGUID) {
		String funcName = "getCommunityRoles";
		log.logp(Level.FINE,
				clsName,
				funcName,
				"Searching for Community permissions for userId: "
						+ userGUID);

		// This is null after a database error. getBoardRoles then skips community roles.
		List<CommunityRole> communityRoles = null;
		try {
			// Do not include Communities marked for deletion
			String communityNotDeleted = configService.isCommDeleteSupported()
					? " AND c.DELETE_STATE=0" : "";

			// Each row holds a community and the user's role in it. One community can appear
			// twice, once directly and once through a group.
			String sql = "SELECT m.COMMUNITY_UUID, m.ROLE FROM SNCOMM.MEMBER m "
					+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on m.MEMBER_UUID=mp.MEMBER_UUID"
					+ " INNER JOIN SNCOMM.COMMUNITY c on c.COMMUNITY_UUID=m.COMMUNITY_UUID"
					+ " WHERE mp.DIRECTORY_UUID=:DIRECTORY_UUID" + communityNotDeleted
					+ " UNION (" + "SELECT gm.COMMUNITY_UUID, gm.ROLE FROM SNCOMM.GROUPMEMBER gm "
					+ " INNER JOIN SNCOMM.PERSON_TO_GROUP pg on gm.GROUP_UUID=pg.GROUP_UUID"
					+ " INNER JOIN SNCOMM.MEMBERPROFILE mp on pg.MEMBER_UUID=mp.MEMBER_UUID"
					+ " INNER JOIN SNCOMM.COMMUNITY c on c.COMMUNITY_UUID=gm.COMMUNITY_UUID"
					+ " WHERE mp.DIRECTORY_UUID=:DIRECTORY_UUID" + communityNotDeleted + ")";

			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("DIRECTORY_UUID", userGUID);
			communityRoles = communitiesNamedJdbcTemplate.query(sql, paramMap,
					COMMUNITY_ROLE_MAPPER);

			log.logp(Level.FINE, clsName, funcName, "Found community roles: "
							+ communityRoles);

		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error finding Communities roles for userId: "
							+ userGUID, e);
		}

		return communityRoles;

	}

	// Get ACLEntries and sort into various Entry types
	private AccessCollection getUsersAuthorisedForNode(Node node) {
		// The result is empty, and so grants nothing, when the ACL entries cannot be read.
		String nodeId = node.getId();
		AccessCollection access = new AccessCollection();

		List<ACLEntry> entries = getActivitiesACLEntries(nodeId);

		if (entries != null) {
			// Get USER entries first as they will always override Group and
			// Public.
			for (ACLEntry entry : entries) {
				AccessType memberType = entry.getMemberType();
				if (memberType == AccessType.PRIVATE) {
					String memberId = entry.getMemberId();
					Role role = entry.getMemberRole();
					access.addUserRole(memberId, role);
				}
			}

			// Get ALL Public and Organization Role Enabled entries next
			for (ACLEntry entry : entries) {
				if (entry.getProfileType() == AccessType.PUBLIC
						|| entry.getProfileType() == AccessType.ACT_DEFAULT_ORG) {
					// Is the group static or dynamic?
					int dynamic = entry.getProfileDynamic();
					Role role = entry.getMemberRole();
					// A static profile is the single everyone role. A dynamic one is a group keyed
					// by its display name, which is what user.getGroups() is compared against.
					if (dynamic == 0) {
						// static so this is the public Role
						access.setEveryoneRole(role);
					} else {
						// dynamic so this a group id,
						String groupId = entry.getMemberName();
						// A non-null group id. Save it for later
						if (groupId != null) {
							access.addGroupRole(groupId, role);
						}
					}
				}
			}

			// Community entries, matched by either member or profile type
			for (ACLEntry entry : entries) {
				AccessType memberType = entry.getMemberType();
				AccessType profileType = entry.getProfileType();
				if (memberType == AccessType.COMMUNITY_MEMBER
						|| profileType == AccessType.COMMUNITY_MEMBER) {

					// Community entries are keyed by the profile EXID, which carries both the
					// community member id and the role.
					access.addCommunityRole(entry.getProfileEXID(),
							entry.getMemberRole());
				}
			}

			return access;
		} else {
			return access;
		}

	}

	/**
	 * Returns null when the user is not authenticated. Otherwise it returns one role per board the
	 * user can reach.
	 */
	private List<BoardRole> getCurrentUserBoardRoles() {

		if (!user.isAuthenticated()) {
			return null;
		}

		// The Communities lookup uses the profile GUID, while the Activities lookups use the
		// Activities id.
		List<CommunityRole> communityRoles = getCommunityRoles(user.getProfGUID());

		return getBoardRoles(user.getActivitiesId(),
				user.getGroups(), communityRoles);
	}

	// Get list of Boards that the User has access to
	@Override
	public List<String> getMyBoardIDsForCurrentUser(Role minRole) {
		return getMyBoardIDsForCurrentUser(minRole, null);
	}

	// Get list of Boards that the User has access to
	// Also, optionally return the Ids of Boards below the minimum role
	@Override
	public List<String> getMyBoardIDsForCurrentUser(Role minRole,
			Set<String> excludedIds) {
		List<String> boardIdsAccessible = new ArrayList<String>();

		List<BoardRole> boardRoles = getCurrentUserBoardRoles();
		// Null tells the caller the user is not signed in, as distinct from an empty list.
		if (boardRoles == null) {
			// user is probably not signed in
			return null;
		}

		for (BoardRole boardRole : boardRoles) {
			if (boardRole.getRole().getLevel() >= minRole.getLevel()) {
				// Don't include any duplicates
				if (!boardIdsAccessible.contains(boardRole.getBoardId())) {
					boardIdsAccessible.add(boardRole.getBoardId());
				}
			} else {
				// Boards below minRole are added to the caller's set when one is given.
				if (excludedIds != null) {
					excludedIds.add(boardRole.getBoardId());
				}
			}

		}
		return boardIdsAccessible;

	}

	// Get list of Boards that are accessible to the Public
	@Override
	public List<String> getPublicBoardIDs(Role minRole) {
		List<String> boardIdsAccessible = new ArrayList<String>();

		// This is an empty list, never null, when the query fails.
		List<BoardRole> boardRoles = getBoardRolesForPublic();

		for (BoardRole boardRole : boardRoles) {
			if (boardRole.getRole().getLevel() >= minRole.getLevel()) {
				// Don't include any duplicates
				if (!boardIdsAccessible.contains(boardRole.getBoardId())) {
					boardIdsAccessible.add(boardRole.getBoardId());
				}
			}
		}
		return boardIdsAccessible;

	}

	// Get any Board access for user, from:
	// - Groups
	// - Communities
	// - explicit user entries
	private List<BoardRole> getBoardRoles(String userActivitiesId,
			List<String> groups, List<CommunityRole> communityRoles) {
		String funcName = "getBoardRoles";
		log.logp(Level.FINE, clsName, funcName,
				"Searching for Board permissions for userActivitiesId: "
						+ userActivitiesId);

		List<BoardRole> boardRoles = new ArrayList<BoardRole>();

		// Get list of Roles for the given groups
		if (groups != null && groups.size() > 0) {
			boardRoles.addAll(getBoardRolesForGroups(groups));
		}

		// Get list of Roles for the given user Communities
		if (communityRoles != null && communityRoles.size() > 0) {
			boardRoles.addAll(getBoardRolesForCommunities(communityRoles));
		}

		// Sort to highest role for board
		HashMap<String, BoardRole> filteredRoles = new HashMap<String, BoardRole>();
		// Group and community roles for the same board reduce to the highest one.
		for (BoardRole boardRole : boardRoles) {
			String boardId = boardRole.getBoardId();
			if (!filteredRoles.containsKey(boardId)) {
				filteredRoles.put(boardId, boardRole);
			} else if (boardRole.getRole().getLevel() > filteredRoles
					.get(boardId).getRole().getLevel()) {
				// Save the new role if it is higher
				filteredRoles.put(boardId, boardRole);
			}
		}

		// Explicit user entries are specified last so they override
		// group and community roles
		List<BoardRole> explicitUserRoles = getBoardRolesForExplicitUser(userActivitiesId);
		// An explicit user role replaces the merged one even when it is lower. For example, a
		// group OWNER combined with an explicit READER gives READER.
		for (BoardRole boardRole : explicitUserRoles) {
			// Always override any group or community role entry
			filteredRoles.put(boardRole.getBoardId(), boardRole);
		}

		// The order of the returned list is not defined.
		return new ArrayList<BoardRole>(filteredRoles.values());

	}

	// Get all Board roles given explicitly to the user
	private List<BoardRole> getBoardRolesForExplicitUser(String userActivitiesId) {
		String funcName = "getBoardRolesForExplicitUser";
		log.logp(Level.FINE, clsName, funcName,
				"Searching for Board permissions for userActivitiesId: "
						+ userActivitiesId);

		List<BoardRole> boardRoles = new ArrayList<BoardRole>();
		try {

			// Find all board access for user
			String sql = "SELECT ROLEID, acl.OBJECTUUID"
					+ " FROM ACTIVITIES.OA_ACLENTRY acl "
					+ " INNER JOIN ACTIVITIES.OA_MEMBERPROFILE mp on acl.MEMBERID=mp.MEMBERID"
					+ " WHERE acl.MEMBERID=:MEMBERID AND acl.MEMBERTYPE=:aclMemberType";

			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("MEMBERID", userActivitiesId);
			// Only PRIVATE ACL entries count as explicit user entries.
			paramMap.put("aclMemberType", AccessType.PRIVATE.getLevel());
			boardRoles = activitiesNamedJdbcTemplate.query(sql, paramMap,
					BOARD_ROLE_MAPPER);
			log.logp(Level.FINE, clsName, funcName,
					"Found User Boards: " + boardRoles);

		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error finding Board roles for userActivitiesId: "
							+ userActivitiesId, e);
		}

		return boardRoles;

	}

	// Get all Board roles given to the Public
	private List<BoardRole> getBoardRolesForPublic() {
		String funcName = "getBoardRolesForPublic";
		log.logp(Level.FINE, clsName, funcName,
				"Searching for Public Board permissions");

		List<BoardRole> boardRoles = new ArrayList<BoardRole>();
		try {

			// Find all board access for Public
			String sql = SQL.Activities.SELECT_BOARD_ROLES_FOR_PUBLIC;

			boardRoles = activitiesNamedJdbcTemplate.query(sql,
					BOARD_ROLE_MAPPER);
			log.logp(Level.FINE, clsName, funcName,
					"Found Public Board: " + boardRoles);

		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error finding Public Board roles", e);
		}

		return boardRoles;

	}

	private List<BoardRole> getBoardRolesForGroups(List<String> groups) {
		String funcName = "getBoardRolesForGroups";
		log.logp(Level.FINE, clsName, funcName,
				"Searching for Board permissions for Groups: " + groups);

		List<BoardRole> boardRoles = new ArrayList<BoardRole>();
		try {

			// Find all board access for the given dynamic groups
			String sql = "SELECT ROLEID, acl.OBJECTUUID"
					+ " FROM ACTIVITIES.OA_ACLENTRY acl "
					+ " INNER JOIN ACTIVITIES.OA_MEMBERPROFILE mp on acl.MEMBERID=mp.MEMBERID"
					+ " WHERE mp.MEMBERTYPE=:profileMemberType"
					+ " AND mp.DYNAMIC=:DYNAMIC"
					+ " AND mp.MEMBERDISP in (:MEMBERDISP)";

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("profileMemberType", AccessType.PUBLIC.getLevel());
			// Only dynamic profiles represent groups, and they are matched by display name.
			paramMap.put("DYNAMIC", 1);
			String idParam = "MEMBERDISP";
			// The group list is paged to stay within SQL.MAX_PARAMS per query.
			boardRoles = daoUtils.queryActivitiesWithPaging(sql, paramMap,
					idParam, groups, BOARD_ROLE_MAPPER);

			log.logp(Level.FINE, clsName, funcName,
					"Found Group Boards: " + boardRoles);

		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error finding Board roles for Groups: " + groups, e);
		}

		return boardRoles;

	}

	private List<BoardRole> getBoardRolesForCommunities(
			List<CommunityRole> communityRoles) {
		String funcName = "getBoardRolesForCommunities";
		log.logp(Level.FINE, clsName, funcName,
				"Searching for Board permissions for Communities: "
						+ communityRoles);

		List<BoardRole> boardRoles = new ArrayList<BoardRole>();
		try {
			// Find all board access for user Community Member.
			// Match on either profile or ACL member type, with an EXID of
			// the form MEMBERID+ROLE
			String sql = "SELECT ROLEID, acl.OBJECTUUID"
					+ " FROM ACTIVITIES.OA_ACLENTRY acl "
					+ " INNER JOIN ACTIVITIES.OA_MEMBERPROFILE mp on acl.MEMBERID=mp.MEMBERID"
					+ " WHERE (mp.MEMBERTYPE=:profileMemberType OR acl.MEMBERTYPE=:aclMemberType)"
					+ " AND mp.EXID in (:EXID)";

			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("profileMemberType",
					AccessType.COMMUNITY_MEMBER.getLevel());
			paramMap.put("aclMemberType", AccessType.COMMUNITY_MEMBER.getLevel());
			// Get the Activities Community Member ID based on external Community
			// ID
			Map<String, String> communityMemberIds = getCommunityMemberIDs(communityRoles);

			// Construct MEMBERID+ROLE strings to match against
			List<String> memberIds = new ArrayList<String>();
			// Communities with no Activities member profile are skipped. If none remain, the paged
			// query runs nothing and returns an empty list.
			for (CommunityRole commRole : communityRoles) {
				String communityId = commRole.getCommunityId();
				Role role = commRole.getRole();
				String memberId = communityMemberIds.get(communityId);
				if (memberId == null) {
					log.logp(
							Level.FINE,
							clsName,
							funcName,
							"No Member ID found for CommunityId: "
									+ communityId);
					continue;
				}
				// OWNER or MEMBER match entries for their own community role
				if (role == Role.OWNER || role == Role.MEMBER) {
					// For example, member id M1 with OWNER gives "M1+" followed by OWNER's role
					// string.
					memberIds.add(memberId + "+" + role.getRoleStr());
				}

				// Any known community role matches STANDALONE entries
				if (role != Role.UNKNOWN) {
					// Every known community role also matches STANDALONE entries, so M1 as a
					// member yields both the MEMBER key and the STANDALONE key.
					memberIds.add(memberId + "+" + Role.STANDALONE.getRoleStr());
				}

			}

			String idParam = "EXID";
			boardRoles = daoUtils.queryActivitiesWithPaging(sql, paramMap,
					idParam, memberIds, BOARD_ROLE_MAPPER);

			log.logp(Level.FINE, clsName, funcName,
					"Found Community Boards: " + boardRoles);

			return boardRoles;

		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error finding Board roles for Communities: "
							+ communityRoles, e);
		}

		return boardRoles;

	}

	// *************************
	// Get the member ID for the External Community ID
	// *************************
	private Map<String, String> getCommunityMemberIDs(
			List<CommunityRole> communityRoles) {
		String funcName = "getCommunityMemberIDs";
		log.logp(Level.FINE, clsName, funcName,
				"Searching for Community Member IDs: " + communityRoles);

		// Maps external community id to Activities member id. If an EXID appears twice, the last
		// row wins. The map is empty after a database error.
		Map<String, String> communityIdMap = new HashMap<String, String>();
		try {

			// This SQL will get all possible community member IDs
			// from list of IDs
			String sql = "SELECT EXID, MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE"
					+ " WHERE EXID in (:EXID)";

			Map<String, Object> paramMap = new HashMap<String, Object>();
			List<String> communityIds = new ArrayList<String>();
			for (CommunityRole commRole : communityRoles) {
				String communityId = commRole.getCommunityId();
				communityIds.add(communityId);
			}
			String idParam = "EXID";
			List<ProfileID> profileIds = daoUtils.queryActivitiesWithPaging(sql,
					paramMap, idParam, communityIds,
					ACTIVITIES_PROFILE_ID_MAPPER);
			if (log.isLoggable(Level.FINE)) {
				log.logp(Level.FINE, clsName, funcName, "Found Community Member IDs: "
								+ profileIds);
			}

			for (ProfileID community : profileIds) {
				communityIdMap.put(community.getExId(), community.getMemberId());
			}
			if (log.isLoggable(Level.FINE)) {
				log.logp(Level.FINE, clsName, funcName, "Returning Community MemberID Map: "
								+ communityIdMap);
			}
		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName,
					"Error finding Community Member IDs for Communities: "
							+ communityRoles, e);
		}

		return communityIdMap;
	}

	// *************************
	// Add user roles to boardnodes
	// *************************
	@Override
	public void attachUserRolesForBoardNodes(List<BoardNode> boards) {
		if (boards == null) {
			return;
		}

		List<BoardRole> boardRoles = getCurrentUserBoardRoles();
		HashMap<String, Role> roleMap = convertBoardRolesToMap(boardRoles);
		for (BoardNode board : boards) {
			// Boards without a role get null, and so does every board when the user is not
			// authenticated.
			board.setCurrentUserRole(roleMap.get(board.getId()));
		}

	}

	// *************************
	// Convert the List of BoardRoles to a Map for fast searching
	// *************************
	private HashMap<String, Role> convertBoardRolesToMap(
			List<BoardRole> boardRoles) {
		HashMap<String, Role> roleMap = new HashMap<String, Role>();
		if (boardRoles == null) {
			return roleMap;
		}
		for (BoardRole boardRole : boardRoles) {
			roleMap.put(boardRole.getBoardId(), boardRole.getRole());
		}
		return roleMap;
	}

	// *************************
	// Get Board IDs for any boards accessible by the given Community (at any
	// role)
	// *************************
	@Override
	public List<String> getBoardIDsAccessibleToCommunity(String communityId) {
		// A null or empty id returns null rather than an empty list.
		if (communityId == null || communityId.length() == 0) {
			return null;
		}

		String funcName = "getBoardIDsAccessibleToCommunity";
		String communityMemberId = memberManagementDao
				.getActivityMemberIdForEXID(communityId);

		String sql = "SELECT OBJECTUUID FROM ACTIVITIES.OA_ACLENTRY"
				+ " WHERE MEMBERID in (SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE"
				+ " WHERE EXID like (:EXID))";

		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The "+%" suffix matches the member id with any role string after it.
		paramMap.put("EXID", communityMemberId + "+%");
		return activitiesNamedJdbcTemplate.queryForList(sql, paramMap,
				String.class);
	}

	// *************************
	// Get Board IDs for any boards owned by the given Community
	// *************************
	@Override
	public List<String> getBoardIDsOwnedByCommunity(String communityId) {
		if (communityId == null || communityId.length() == 0) {
			return null;
		}

		String funcName = "getBoardIDsOwnedByCommunity";
		String communityMemberId = memberManagementDao
				.getActivityMemberIdForEXID(communityId);

		String sql = "SELECT OBJECTUUID FROM ACTIVITIES.OA_ACLENTRY"
				+ " WHERE MEMBERID in (SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE"
				+ " WHERE EXID = (:EXID))";

		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Only entries whose EXID ends in the OWNER role string count as owned.
		paramMap.put("EXID", communityMemberId + "+" + Role.OWNER.getRoleStr());
		return activitiesNamedJdbcTemplate.queryForList(sql, paramMap,
				String.class);
	}

	// *************************
	// Get Board IDs for any boards owned by any of the list of Communities
	// *************************
	@Override
	public List<String> getBoardIDsOwnedByCommunities(
			List<String> externalCommunityIds) {
		List<String> boardIds = new ArrayList<String>();
		// Every id must be non-null and non-empty, because the per-community lookup returns null
		// for those.
		for (String communityUUID : externalCommunityIds) {
			boardIds.addAll(this.getBoardIDsOwnedByCommunity(communityUUID));
		}

		return boardIds;
	}

	// ***************************
	// Return the Community IDs from the Community table with flag internal_only
	// set to false (0)
	// ************************
	@Override
	public List<String> getExternalCommunityIDsFromDB() {
		// There are no parameters, so an empty map is passed.
		String sql = "Select COMMUNITY_UUID from SNCOMM.COMMUNITY where INTERNAL_ONLY=0";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		return communitiesNamedJdbcTemplate.queryForList(sql, paramMap,
				String.class);
	}

	// ***************************
	// Get the role assigned to everyone
	// ************************
	@Override
	public Role getPublicRole(String boardId) {
		// The board id is used as a node id. The board row joins to its own ACL, so this works.
		List<ACLEntry> entries = getActivitiesACLEntries(boardId);

		if (entries != null) {

			// Look at Public and Organization Role Enabled entries
			for (ACLEntry entry : entries) {
				if (entry.getProfileType() == AccessType.PUBLIC
						|| entry.getProfileType() == AccessType.ACT_DEFAULT_ORG) {
					// Is the group static or dynamic?
					int dynamic = entry.getProfileDynamic();
					Role role = entry.getMemberRole();
					// The first static public or organisation entry decides the result. Null means
					// no such entry, or that the entries could not be read.
					if (dynamic == 0) {
						// static so this is the public Role
						return role;
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

}

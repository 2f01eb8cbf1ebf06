/*
 * Reads task nodes from the ACTIVITIES tables through a named JDBC template and adds each task's
 * ancestor chain. getMyToDos and getToDos each start from a cached base SELECT, append optional
 * filters as " AND ..." fragments, and bind values by name in a map. Both then call
 * attachHeirachy, which loads tree rows for the found ids, maps them with ANCESTOR_MAPPER, sets
 * the current user's role on each board ancestor, and drops tasks whose chain is rejected. The two
 * base SELECT strings are built on first use and kept, so their assignee join follows the
 * multi-assignment setting seen at that time.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.NodeHelper;
import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.enums.Role;
import com.caldavel.boards.common.model.Ancestor;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.ToDoListNode;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.data.dao.ToDoDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.model.NodeAncestor;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.UserAuthorisationImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class ToDoDaoImpl extends AbstractBaseDaoImpl implements ToDoDao {

	@Autowired
	private NodeDaoImpl nodeDao;

	@Autowired
	private UserDao userDao;

	@Autowired
	private ConfigServiceInterface configService;

	@Autowired
	private DaoUtils daoUtils;

	@Autowired
	private UserAuthorisationImpl userAuth;

	/**
	 * Null until the first call to the matching getter; after that the same string is reused for
	 * every query on this instance.
	 */
	private String toDosSelectSQL = null;
	private String boardToDosSelectSQL = null;
	
    /**
     * Turns one row of the tree/node join into a NodeAncestor that pairs the descendant's id with
     * an Ancestor holding the ancestor's id, name, type and level.
     */
    public static final RowMapper<NodeAncestor> ANCESTOR_MAPPER = new RowMapper<NodeAncestor>()
    {

        @Override
        public NodeAncestor mapRow(final ResultSet rs, final int rowNum)
                throws SQLException
        {
            NodeAncestor nodeAncestor = new NodeAncestor();
            nodeAncestor.setNodeId(rs.getString("NODEUUID"));
            final String ancestorId = rs.getString("ANCESTORUUID");
            final boolean isPrivate = rs.getInt("ISPRIVATE") == 1;

            // Private ancestors are shown with a masked name
            final String ancestorName = (isPrivate) ? "-----" : rs.getString("NAME");
            // The raw NODETYPE is stored only after translation through Node.getMappedNodeType.
            final String ancestorType = Node.getMappedNodeType(rs.getString("NODETYPE"));
            int level = rs.getInt("NLEVEL");
            nodeAncestor.setAncestor(new Ancestor(ancestorId, ancestorName, ancestorType, level));
            return nodeAncestor;
        }
    };

	public List<ToDoListNode> getMyToDos(Boolean complete, Boolean inTemplate, String boardId, boolean assigned, boolean created) {
		final String funcName = "getMyToDos";
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "Retrieving MyToDos for boardId|complete|inTemplate|assigned|created: " + boardId + "|" + complete + "|" + inTemplate
					+ "|" + assigned + "|" + created);
		}
		List<ToDoListNode> todoNodes = null;

		String sql = getToDosSelectSQL();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		String userId = userDao.getCurrentUserActivitiesId();
		// Both parameters are always bound because the base SQL references :MEMBERID in its member
		// join and :CREATEDBY in its private-task check.
		paramMap.put("MEMBERID", userId);
		paramMap.put("CREATEDBY", userId);

		String clauseSql = "";
		// With assigned and created both true and multi-assignment on, clauseSql becomes "(
		// node.ASSIGNEDTO=(:ASSIGNEDTO) OR assignee.MEMBERID=(:MEMBERID)) OR
		// node.CREATEDBY=(:CREATEDBY)".
		if (assigned) {
			String assignedClause = " node.ASSIGNEDTO=(:ASSIGNEDTO)";
			// The assignee alias only exists when the base SQL joined OA_ASSIGNEE, which is
			// decided by this same setting.
			if (configService.isMultiAssignmentSupported()) {
				assignedClause = "(" + assignedClause + " OR " + " assignee.MEMBERID=(:MEMBERID)" + ")";
				paramMap.put("MEMBERID", userId);
			}
			clauseSql += assignedClause;
			paramMap.put("ASSIGNEDTO", userId);
		}
		if (created) {
			if (clauseSql.length() > 0) {
				clauseSql += " OR ";
			}
			clauseSql += " node.CREATEDBY=(:CREATEDBY)";
		}

		if (inTemplate != null) {
			sql += " AND  board.ISPATTERN=(:ISPATTERN)";
			paramMap.put("ISPATTERN", inTemplate ? 1 : 0);
		}

		// The outer parentheses keep the OR terms from escaping the surrounding AND conditions.
		if (clauseSql != null && clauseSql.length() > 0) {
			sql += " AND (" + clauseSql + ")";
		}
		if (complete != null) {
			String completedClause = " node.COMPLETESTAT=(:COMPLETESTAT)";
			// With multi-assignment on, an assignee row must also be missing or have the same
			// status. For complete=true, a task with node status 1 but an assignee row with status
			// 0 is excluded.
			if (configService.isMultiAssignmentSupported()) {
				completedClause = "(" + completedClause + " AND "
						+ "( assignee.COMPLETESTAT IS NULL OR  assignee.COMPLETESTAT=(:COMPLETESTAT))" + ")";
				paramMap.put("COMPLETESTAT", complete ? 1 : 0);
			}
			sql += " AND " + completedClause;
			paramMap.put("COMPLETESTAT", complete ? 1 : 0);
		}

		if (boardId != null) {
			sql += " AND  node.ACTIVITYUUID=(:ACTIVITYUUID)";
			paramMap.put("ACTIVITYUUID", boardId);
		}
		// ORDER BY goes only on the executed query, and the unordered sql is what
		// attachSecondaryData receives.
		final String orderedSQL = sql + " ORDER BY  node.DUEDATE,  node.LASTMOD desc";
		try {
			log.logp(Level.INFO, clsName, funcName, "SQL: " + orderedSQL);
			todoNodes = activitiesNamedJdbcTemplate.query(orderedSQL, paramMap, daoUtils.TODO_LIST_NODE_MAPPER);

			nodeDao.attachSecondaryData(sql, paramMap, todoNodes, true, true);
			attachHeirachy(todoNodes);
		} catch (DataAccessException e) {
			log.logp(Level.SEVERE, clsName, funcName, "DataAccessException:" + e.getLocalizedMessage(), e);
		}
		return todoNodes;
	}

	/**
	 * Null or empty boardIds returns an empty list without querying. Exactly one id switches to
	 * the single-board base query, which omits the member anti-join and the board
	 * deleted/completed filters.
	 */
	public List<ToDoListNode> getToDos(Boolean complete, Boolean inTemplate, List<String> boardIds) {
		final String funcName = "getToDos";
		if (log.isLoggable(Level.FINE)) {
			log.logp(Level.FINE, clsName, funcName, "Retrieving ToDos for boardIds|complete|inTemplate: " + boardIds + "|" + complete + "|" + inTemplate);
		}
		List<ToDoListNode> todoNodes = new ArrayList<ToDoListNode>();
		final boolean isSingleBoard = (boardIds != null && boardIds.size() == 1);
		String sql = (isSingleBoard) ? getBoardToDosSelectSQL() : getToDosSelectSQL();
		Map<String, Object> paramMap = new HashMap<String, Object>();

		String userId = userDao.getCurrentUserActivitiesId();
		paramMap.put("MEMBERID", userId);
		paramMap.put("CREATEDBY", userId);
		if (complete != null) {
			sql += " AND  node.COMPLETESTAT=(:COMPLETESTAT)";
			paramMap.put("COMPLETESTAT", complete ? 1 : 0);
		}

		if (inTemplate != null) {
			sql += " AND  board.ISPATTERN=(:ISPATTERN)";
			paramMap.put("ISPATTERN", inTemplate ? 1 : 0);
		}

		// The board ids are not put into paramMap. They go to queryForNodesWithPaging together
		// with the parameter name they bind to.
		if (boardIds != null && boardIds.size() > 0) {
			sql += " AND  node.ACTIVITYUUID in (:ACTIVITYUUID)";
			log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);
			String idParam = "ACTIVITYUUID";
			todoNodes = nodeDao.queryForNodesWithPaging(sql, paramMap, idParam, boardIds, daoUtils.TODO_LIST_NODE_MAPPER, true, true, true);
			attachHeirachy(todoNodes);
		}

		return todoNodes;
	}

	// Provides the To Dos SQL Statement
	private String getToDosSelectSQL() {
		// The LEFT JOIN on member plus "member.NODEUUID is NULL" keeps only boards where this user
		// has no member row with ININBOX=0. The other conditions require a live task that is not
		// the board itself, with a level-0 tree row to its board, on a board that is neither
		// deleted nor complete. A private task appears only to its creator.
		if (toDosSelectSQL == null) {
			toDosSelectSQL = "SELECT " + daoUtils.NODE_COLUMS_SQL + " FROM "
					+ "ACTIVITIES.OA_NODE" + " node"
					+ (configService.isMultiAssignmentSupported()
							? " LEFT OUTER JOIN ACTIVITIES.OA_ASSIGNEE assignee  ON  node.NODEUUID =  assignee.NODEUUID" : "")
					+ " INNER JOIN ACTIVITIES.OA_TREE tree on tree.NODEUUID= node.NODEUUID and tree.ANCESTORUUID= node.ACTIVITYUUID and tree.NLEVEL=0"
					+ " INNER JOIN ACTIVITIES.OA_NODE board  ON  node.ACTIVITYUUID =  board.NODEUUID"
					+ " LEFT OUTER JOIN ACTIVITIES.OA_NODEMEMBER member  ON  node.ACTIVITYUUID= member.NODEUUID AND  member.ININBOX=0 AND  member.MEMBERID=:MEMBERID WHERE  member.NODEUUID is NULL "
					+ " AND  node.NODETYPE='activities/task' AND  node.ISDELETED=0 AND  node.ACTIVITYUUID <>  node.NODEUUID"
					+ " AND ( node.ISPRIVATE=0 OR  node.CREATEDBY=:CREATEDBY)"
					+ " AND  board.ISDELETED=0 AND  board.COMPLETESTAT=0";
		}
		return toDosSelectSQL;
	}

	// Provides the To Dos for a single board SQL Statement
	private String getBoardToDosSelectSQL() {
		// This query has no WHERE keyword, so its conditions, and every " AND ..." appended by
		// callers, extend the ON clause of the board INNER JOIN. Because the join is inner, they
		// still filter the rows just as a WHERE clause would.
		if (boardToDosSelectSQL == null) {
			boardToDosSelectSQL = "SELECT " + daoUtils.NODE_COLUMS_SQL + " FROM "
					+ "ACTIVITIES.OA_NODE" + " node"
					+ (configService.isMultiAssignmentSupported()
							? " LEFT OUTER JOIN ACTIVITIES.OA_ASSIGNEE assignee  ON  node.NODEUUID =  assignee.NODEUUID" : "")
					+ " INNER JOIN ACTIVITIES.OA_TREE tree on tree.NODEUUID= node.NODEUUID and tree.ANCESTORUUID= node.ACTIVITYUUID and tree.NLEVEL=0"
					+ " INNER JOIN ACTIVITIES.OA_NODE board  ON  node.ACTIVITYUUID =  board.NODEUUID"
					+ " AND  node.NODETYPE='activities/task' AND  node.ISDELETED=0 AND  node.ACTIVITYUUID <>  node.NODEUUID"
					+ " AND ( node.ISPRIVATE=0 OR  node.CREATEDBY=:CREATEDBY)";
		}
		return boardToDosSelectSQL;
	}
	
	private void attachHeirachy(List<ToDoListNode> todoNodes)
    {
        final String funcName = "attachHeirachy";
        List<String> ids = new ArrayList<String>();
        for (ToDoListNode todo : todoNodes){
        	ids.add(todo.getId());
        }

        // The self row is excluded. Ordering by NLEVEL gives each node's ancestors in rising level
        // order, which is the order in which they are added by index below.
        String sql = "SELECT tree.NODEUUID, tree.NLEVEL, tree.ANCESTORUUID,  node.NAME,  node.ISPRIVATE,  node.NODETYPE FROM ACTIVITIES.OA_TREE tree, ACTIVITIES.OA_NODE node WHERE tree.ANCESTORUUID= node.NODEUUID AND tree.NODEUUID in (:NODEUUID) AND tree.NODEUUID <> tree.ANCESTORUUID ORDER BY tree.NLEVEL";

        Map<String, Object> paramMap = new HashMap<String, Object>();
        List<NodeAncestor> ancestors = daoUtils.queryActivitiesWithPaging(sql, paramMap, "NODEUUID", ids, ANCESTOR_MAPPER);
        // Caches one role per board, so getCurrentUserRole runs once for each distinct board. If
        // the user has no role on a board, the board's public role is used instead.
        Map<String, Role> boardRoles = new HashMap<String, Role>();
        for (NodeAncestor nodeAncestor : ancestors)
        {
            Ancestor ancestor = nodeAncestor.getAncestor();
            // Only level-0 ancestors whose type is an activity receive a role; all other ancestors
            // keep whatever role they had.
            if (ancestor.getLevel() == 0 && NodeHelper.isActivity(ancestor.getAncestorType()))
            {
                String boardId = ancestor.getAncestorId();
                if (!boardRoles.containsKey(boardId))
                {
                    Role myRole = userAuth.getCurrentUserRole(boardId);
                    boardRoles.put(boardId, (myRole != null) ? myRole : userAuth.getPublicRole(boardId));
                }
                ancestor.setRole(boardRoles.get(boardId));
            }
        }

        Map<String, ToDoListNode> nodesById = Utils.getMapOfNodeExtensionsById(todoNodes);
        for (NodeAncestor nodeAncestor : ancestors)
        {
            String nodeId = nodeAncestor.getNodeId();
            ToDoListNode todo = nodesById.get(nodeId);
            if (todo != null)
            {
                Ancestor ancestor = nodeAncestor.getAncestor();
                // When addAncestorByIndex returns false, the task is removed from both the list
                // and the map. Its later ancestor rows then find null in nodesById and are
                // skipped.
                if (!todo.addAncestorByIndex(ancestor, ancestor.getLevel()))
                {
                    if (log.isLoggable(Level.FINE))
                    {
                        log.logp(Level.FINE, clsName, funcName, "ToDo Ancestor chain broken. Removing Orphaned Node: " + todo.toString());
                    }
                    todoNodes.remove(todo);
                    nodesById.remove(nodeId);
                }
            }
        }
    }
	
}

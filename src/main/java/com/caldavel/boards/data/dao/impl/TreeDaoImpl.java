/*
 * Maintains ACTIVITIES.OA_TREE from the parent links in ACTIVITIES.OA_NODE. The table holds one
 * row for each node and each of its ancestors, the node itself included, with the ancestor's depth
 * stored in NLEVEL. createTree turns an in-memory subtree into these rows: it takes the ancestors
 * of the subtree's parent from existing OA_TREE rows and batch-inserts the new rows. updateTree
 * and fixTreeForBoard both read node rows through NODE_TREE_MAPPER, link them with
 * Utils.buildTreeStructure, delete the old tree rows of the affected nodes and then call
 * createTree on the chosen root. The read must come before the delete, because getChildNodes finds
 * the subtree through the very rows being removed.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.Utils;
import com.caldavel.boards.common.model.BaseNodeClass;
import com.caldavel.boards.common.model.Node;
import com.caldavel.boards.common.model.NodeTreeItem;
import com.caldavel.boards.data.model.DaoNode;
import com.caldavel.boards.data.utilities.DaoUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class TreeDaoImpl extends AbstractBaseDaoImpl {

	/**
	 * Maps a row holding NODEUUID, ACTIVITYUUID and PARENTUUID into a NodeTreeItem with id, board
	 * id and parent id; every query here that selects those three columns shares it.
	 */
	public static final RowMapper<NodeTreeItem> NODE_TREE_MAPPER =
			new RowMapper<NodeTreeItem>() {
		public NodeTreeItem mapRow(final ResultSet rs, final int rowNum) throws SQLException {
			NodeTreeItem thisNode = new NodeTreeItem();
			thisNode.setId(rs.getString("NODEUUID"));
			thisNode.setBoardId(rs.getString("ACTIVITYUUID"));
			thisNode.setParentId(rs.getString("PARENTUUID"));
			return thisNode;
		}
	};

	@Autowired DaoUtils utils;

	/**
	 * Selects id, board and parent of the OA_NODE rows that match the node's properties;
	 * BeanPropertySqlParameterSource fills the named parameters of the fragment appended by utils
	 * from the node's getters, and 1=1 keeps the statement valid when that fragment is empty.
	 */
	protected List<NodeTreeItem> getTreeNodes(final Node node) {
		final String funcName = "getTreeNodes";
		final String sql = "Select NODEUUID, ACTIVITYUUID, PARENTUUID from ACTIVITIES.OA_NODE WHERE 1=1 "
				+ utils.buildWhereSQLFromNodeProperties(node);
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		SqlParameterSource params = new BeanPropertySqlParameterSource(node);
		return ( activitiesNamedJdbcTemplate.query(sql, params, NODE_TREE_MAPPER) );
	}
	
	/**
	 * Returns the ancestors of nodeId root first, nodeId itself last from its self row, because
	 * NLEVEL holds each ancestor's depth. Example: if P sits under root R, its rows are (P,R,0)
	 * and (P,P,1), so the result is [R, P], which is exactly the ancestor list a new child of P
	 * needs.
	 */
	protected List<String> getParentIds(String nodeId) {
		final String funcName = "getParentIds";
		final String sql = "Select ANCESTORUUID from ACTIVITIES.OA_TREE where NODEUUID=:NODEUUID";

		final String orderedSQL = sql + " ORDER BY NLEVEL";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + orderedSQL);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("NODEUUID", nodeId);
		return ( activitiesNamedJdbcTemplate.queryForList(orderedSQL, paramMap, String.class) );
	}
	
	/**
	 * Lists every node whose tree rows name nodeId as ancestor, nodeId included through its self
	 * row; when no tree rows exist at all, nodeId is added so callers still get a one-element
	 * list.
	 */
	protected List<String> getChildrenIds(final String nodeId) {
		final String funcName = "getChildrenIds";
		final String sql = "Select NODEUUID from ACTIVITIES.OA_TREE where ANCESTORUUID=:ANCESTORUUID";

		final String orderedSQL = sql + " ORDER BY NLEVEL";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + orderedSQL);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("ANCESTORUUID", nodeId);
		List<String> childrenIds = activitiesNamedJdbcTemplate.queryForList(orderedSQL, paramMap, String.class);
		if (childrenIds.size() == 0) {
			childrenIds.add(nodeId);
		}
		return childrenIds;
	}
	
	/**
	 * Inserts the tree rows for node and every node under it and returns how many rows were
	 * written. A null parent id makes node a root at level 0; otherwise the parent's stored
	 * ancestor list, parent included, becomes node's ancestors, so the parent's own rows must
	 * already exist.
	 */
	protected <T extends BaseNodeClass<T>> int createTree(final T node) {
		final String funcName = "createTree";
		final String parentId = node.getParentId();
		final List<String> parentIds = parentId == null ? new ArrayList<String>() : getParentIds(parentId);
		log.logp(Level.FINE, clsName, funcName, "parentIds: " + parentIds);

		final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		buildTreeParams(mapList, node, parentIds);
		// numNodes counts planned rows, not nodes: a node at depth d contributes d+1 rows.
		final int numNodes = mapList.size();
		if (numNodes == 0) return 0;

		@SuppressWarnings("unchecked")
		final Map<String, Object>[] paramMaps = new Map[numNodes];
		// batchUpdate takes an array of parameter maps, so the list is copied into one, keeping
		// the order in which buildTreeParams planned the rows.
		for (int i=0; i<numNodes; i++) paramMaps[i] = mapList.get(i);

		String sql = "Insert into ACTIVITIES.OA_TREE (NODEUUID,ANCESTORUUID,NLEVEL) VALUES (:NODEUUID,:ANCESTORUUID,:NLEVEL)";
                int[] results = activitiesNamedJdbcTemplate.batchUpdate(sql, paramMaps);
                int numResults = utils.sumResults(results);
                // When utils judges the summed per-statement counts consistent with the planned
                // count, the planned count is returned and logged at FINE; otherwise the actual
                // sum is returned and logged as a warning.
                boolean valid = utils.isValidBatchResponse(numResults, numNodes);
                log.logp(valid ? Level.FINE : Level.WARNING, clsName, funcName, "Tree Rows created: numNodes|result: " + numNodes + "|" + numResults);
		return valid ? numNodes : numResults;
	}

	/**
	 * Walks the subtree depth first, adding for each node one row per ancestor at that ancestor's
	 * index and a self row at its own depth. Example: node N with parentIds [R, P] yields (N,R,0),
	 * (N,P,1) and (N,N,2), and each child of N is then visited with [R, P, N].
	 */
	@SuppressWarnings("unchecked")
	private <T extends BaseNodeClass<T>> void buildTreeParams(final List<Map<String, Object>> mapList, final T node,
			final List<String> parentIds) {
		final String funcName = "buildTreeParams";
		final String nodeId = node.getId();
		final int level = parentIds.size();
		log.logp(Level.FINE, clsName, funcName, "nodeId|parentIds: " + nodeId + "|" + parentIds);

		for (int i=0; i<level; i++) {
			addTreeRowMap(mapList, parentIds.get(i), nodeId, i);
		}
		addTreeRowMap(mapList, nodeId, nodeId, level);

		final List<T> childNodes = node.getChildNodes();
		if (childNodes != null) {
			// Children get a fresh copy with nodeId appended, so siblings don't see each other's
			// ids and the caller's list stays unchanged.
			final List<String> shallowCopyParentIds = new ArrayList<String>(parentIds);
			shallowCopyParentIds.add(nodeId);
			for (final T child : childNodes) {
				buildTreeParams(mapList, child, shallowCopyParentIds);
			}
		}
	}

	/**
	 * Keys match the named parameters of the insert in createTree.
	 */
	private void addTreeRowMap(final List<Map<String, Object>> mapList, String ancestorId, String nodeId, int level) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("NODEUUID", nodeId);
		paramMap.put("ANCESTORUUID", ancestorId);
		paramMap.put("NLEVEL", level);
		log.logp(Level.FINE, clsName, "addTreeRowMap", "Adding node|ancestor|level: " + nodeId + "|" + ancestorId + "|" + level);
		mapList.add(paramMap);
	}

	/**
	 * Rebuilds the tree rows for a moved node and everything under it. The new ancestors come from
	 * the PARENTUUID read back from OA_NODE, so that row must already point at the new parent.
	 */
	public void updateTree(final Node nodeMoved) {
		final String funcName = "updateTree";
		final String nodeId = nodeMoved.getId();
		// Found through the old tree rows, so this must run before deleteTreeRowsForAllChildren
		// removes them.
		final List<NodeTreeItem> childNodes = getChildNodes(nodeId);

		final Map<String, NodeTreeItem> nodesInTreeById = Utils.buildTreeStructure(childNodes);
		// Only the moved node's entry is used as root; createTree walks its child nodes, so the
		// rebuilt subtree is whatever links this item carries.
		NodeTreeItem treeToRecreate = nodesInTreeById.get(nodeId);
		log.logp(Level.FINE, clsName, funcName, "treeToRecreate: " + treeToRecreate);

		// The parent is not under the moved node, so it keeps its rows and createTree can still
		// read its ancestors after this delete.
		int deleted = deleteTreeRowsForAllChildren(nodeId);
		int created = createTree(treeToRecreate);
		log.logp(Level.FINE, clsName, funcName, "TreeRows deleted|created: " + deleted + "|" + created);
		log.logp(Level.FINE, clsName, funcName, "nodesInTreeById size: " + nodesInTreeById.size());
		log.logp(Level.FINE, clsName, funcName, "nodesInTreeById: " + nodesInTreeById);
	}

	/**
	 * Removes all rows, ancestor and self rows alike, of nodeId and of each node under it, and
	 * returns the count deleted.
	 */
	private int deleteTreeRowsForAllChildren(final String nodeId) {
		String sql = "Delete from ACTIVITIES.OA_TREE WHERE NODEUUID in (Select NODEUUID from ACTIVITIES.OA_TREE where ANCESTORUUID=:ANCESTORUUID)";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ANCESTORUUID", nodeId);
		return activitiesNamedJdbcTemplate.update(sql, paramMap);
	}

	@SuppressWarnings("unused")
	private List<NodeTreeItem> getChildNodesForIds(final List<String> childIds) {
		final String funcName = "getChildNodesForIds";

		final String sql = "Select NODEUUID, ACTIVITYUUID, PARENTUUID from ACTIVITIES.OA_NODE WHERE NODEUUID in (:NODEUUID)";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		final Map<String, Object> paramMap = new HashMap<String, Object>();
		final String idParam = "NODEUUID";
		return ( utils.queryActivitiesWithPaging(sql, paramMap, idParam, childIds, NODE_TREE_MAPPER) );
	}

	/**
	 * Returns OA_NODE rows for nodeId and all nodes under it, as recorded in the current tree
	 * rows.
	 */
	private List<NodeTreeItem> getChildNodes(final String nodeId) {
		final String funcName = "getChildNodes";
		final String sql = "Select NODEUUID, ACTIVITYUUID, PARENTUUID from ACTIVITIES.OA_NODE WHERE NODEUUID in "
				+ "(Select NODEUUID from ACTIVITIES.OA_TREE where ANCESTORUUID=:ANCESTORUUID)";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("ANCESTORUUID", nodeId);
		return ( activitiesNamedJdbcTemplate.query(sql, paramMap, NODE_TREE_MAPPER) );
	}

	/**
	 * Rebuilds the whole tree of a board from OA_NODE parent links; the board id is looked up as
	 * the root node's id in the built map.
	 */
	public void fixTreeForBoard(final String boardId) {
		final String funcName = "fixTreeForBoard";
		List<NodeTreeItem> allBoardNodes = getAllTreeNodesForBoard(boardId);
		Map<String, NodeTreeItem> allBoardNodesById = Utils.buildTreeStructure(allBoardNodes);
		NodeTreeItem boardRoot = allBoardNodesById.get(boardId);
		log.logp(Level.INFO, clsName, funcName, "boardRoot: " + boardRoot);

		int deleted = deleteTreeRowsForBoard(boardId);
		// A root without a parent id starts at level 0, and every other row follows from the child
		// links.
		int created = createTree(boardRoot);
		log.logp(Level.INFO, clsName, funcName, "Board '" + boardId + "' TreeRows deleted|created: " + deleted + "|" + created);
	}
	
	/**
	 * Reads every node of the board except those of the excluded types and the field type;
	 * NamedParameterJdbcTemplate expands the list bound to NODETYPE into one placeholder per
	 * element.
	 */
	private List<NodeTreeItem> getAllTreeNodesForBoard(final String boardId) {
		final String funcName = "getChildNodes";
		final String sql = "Select NODEUUID, ACTIVITYUUID, PARENTUUID from ACTIVITIES.OA_NODE WHERE ACTIVITYUUID=(:ACTIVITYUUID) "
				+ "AND NODETYPE NOT IN (:NODETYPE)";
		log.logp(Level.FINE, clsName, funcName, "SQL: " + sql);

		// Copied so that adding the field type leaves DaoNode.EXCLUSION_NODE_TYPES unchanged.
		List<String> excluded = new ArrayList<String>(DaoNode.EXCLUSION_NODE_TYPES);
		excluded.add(DaoNode.FIELD_NODE_TYPE);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ACTIVITYUUID", boardId);
		paramMap.put("NODETYPE", excluded);
		return ( activitiesNamedJdbcTemplate.query(sql, paramMap, NODE_TREE_MAPPER) );
	}
	
	/**
	 * Unlike the read above, this excludes no node type, so tree rows of excluded-type nodes are
	 * also deleted and are not recreated by fixTreeForBoard.
	 */
	private int deleteTreeRowsForBoard(final String boardId) {
		String sql = "Delete from ACTIVITIES.OA_TREE WHERE NODEUUID in "
				+ "(SELECT NODEUUID from ACTIVITIES.OA_NODE Where ACTIVITYUUID=(:ACTIVITYUUID))";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("ACTIVITYUUID", boardId);
		return activitiesNamedJdbcTemplate.update(sql, paramMap);
	}
}

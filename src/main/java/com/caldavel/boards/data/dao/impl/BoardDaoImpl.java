/*
 * Reads board data through the activities tables. It builds SQL from SQL constants plus named
 * parameters, then hands the id list to paging helpers that bind it separately from the parameter
 * map. It maps the rows to BoardNode, TypeAheadEntry or CommunityInfo. Board lists get node
 * metadata attached afterwards. Title searches are sorted and cut into pages in memory after the
 * query.
 */
package com.caldavel.boards.data.dao.impl;

import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.CommunityInfo;
import com.caldavel.boards.common.model.TypeAheadEntry;
import com.caldavel.boards.data.dao.BoardDao;
import com.caldavel.boards.data.dao.NodeMetaDao;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.model.DaoNode;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.SQL;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * Boards: lists with task counts, titles, community names and the external flag
 * 
 */
@Repository
public class BoardDaoImpl extends AbstractBaseDaoImpl implements BoardDao {

	/**
	 * The collaborators are injected by Spring; NodeDaoImpl is used as the concrete class, not
	 * through an interface.
	 */
	@Autowired
	private DaoUtils daoUtils;
	@Autowired
	private NodeDaoImpl nodeDao;
	@Autowired
	private NodeMetaDao nodeMetaDao;
	@Autowired
	private UserDao userDao;

	/**
	 * The boards among the ids that are (or are not) templates, archived or not (any when deleted is null), with their task counts.
	 */
	@Override
	public List<BoardNode> getBoardNodes(List<String> boardIds, boolean template, Boolean deleted) {
		// A null id list yields null rather than an empty list.
		if (boardIds == null)
			return null;

		// The ISDELETED test is added only when deleted is non-null, so null returns boards in
		// both states.
		String sql = "Select node.*, " + SQL.Activities.Node.SUB_COUNT_TASKS_COMPLETED + ", " + SQL.Activities.Node.SUB_COUNT_TASKS_OVERDUE
				+ ", " + SQL.Activities.Node.SUB_COUNT_TASKS + " from " + SQL.Activities.Node.TABLE + SQL.Activities.Node.ALIAS_NODE
				+ SQL.STUB_WHERE_CLAUSE + " AND node." + SQL.Activities.Node.NODE_IS_ACTIVITY + SQL.Activities.Node.AND_NOT_EXCLUDED_NODE_PARAM
				+ " AND node.ISPATTERN=:ISPATTERN" + (deleted != null ? " AND node.ISDELETED=:ISDELETED" : "")
				+ SQL.Activities.Node.AND_NODES_ARE_NOT_PRIVATE + " AND node.NODEUUID in (:NODEUUID)";

		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Every named parameter the query text or its SQL fragments use must be in this map.
		// CREATEDBY and DUEDATE do not appear in the text built here, so they serve those
		// fragments.
		paramMap.put("NODETYPE", DaoNode.EXCLUSION_NODE_TYPES);
		paramMap.put("ISPATTERN", template ? 1 : 0);
		// This parameter is put in only when its clause was added above.
		if (deleted != null)
			paramMap.put("ISDELETED", deleted ? 1 : 0);
		paramMap.put("CREATEDBY", userDao.getCurrentUserActivitiesId());
		// DUEDATE is the current time, read once per call.
		paramMap.put("DUEDATE", new Timestamp(System.currentTimeMillis()));

		// The ids travel apart from the map under the name NODEUUID, for the ":NODEUUID" in list.
		// The helper binds them itself.
		List<BoardNode> boards = nodeDao.queryForNodesWithPaging(sql, paramMap, "NODEUUID", boardIds, daoUtils.BOARD_NODE_MAPPER, true);
		// Metadata is attached to the same list that is then returned.
		nodeMetaDao.attachNodeMetaToNodes(boards);
		return boards;
	}

	/**
	 * Names of the live, not completed, not tuned out boards among the ids that match the search, one page (numbered from 1) of ps.
	 */
	@Override
	public List<TypeAheadEntry> getBoardTitles(List<String> boardIds, boolean template, String search, int page, int ps) {
		String sql = SQL.Activities.SELECT_BOARD_TITLES_WHERE_NOT_TUNED_OUT_DELETED_OR_COMPLETED + " AND LOWER(node.NAME) LIKE :NAME"
				+ SQL.Activities.Node.AND_IN_BOARD_LIST + SQL.Activities.Node.ORDER_BY_LOWER_NAME;

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("MEMBERID", userDao.getCurrentUserActivitiesId());
		paramMap.put("NODETYPE", DaoNode.EXCLUSION_NODE_TYPES);
		paramMap.put("ISPATTERN", template ? 1 : 0);
		// Matches anywhere in the lower-cased name. "Plan" becomes "%plan%", and a null search
		// becomes "%%", which matches every non-null name.
		paramMap.put("NAME", "%" + (search == null ? "" : search.toLowerCase()) + "%");

		List<TypeAheadEntry> titles = daoUtils.queryActivitiesWithPaging(sql, paramMap, "ACTIVITYUUID", boardIds, new RowMapper<TypeAheadEntry>() {
			@Override
			public TypeAheadEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Every hit gets the fixed category "board".
				return new TypeAheadEntry(rs.getString("ACTIVITYUUID"), "board", rs.getString("NAME"));
			}
		});
		// The merged list is sorted again here, so the order holds across the whole result
		// whatever order the helper joins rows in. A null name is compared as the text "null".
		Collections.sort(titles, new Comparator<TypeAheadEntry>() {
			@Override
			public int compare(TypeAheadEntry a, TypeAheadEntry b) {
				return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
			}
		});

		// A page size of zero or less returns every title, unpaged.
		if (ps <= 0)
			return titles;
		// With 25 titles, page 3 and ps 10, from is 20 and the end is min(25, 30) = 25, giving 5
		// entries. Page 0 or below acts as page 1, and page 5 gives from = 25, an empty list.
		int from = Math.min(titles.size(), Math.max(page - 1, 0) * ps);
		// The copy keeps the caller from holding a view of the full sorted list.
		return new ArrayList<TypeAheadEntry>(titles.subList(from, Math.min(titles.size(), from + ps)));
	}

	@Override
	public List<String> getAllExternalBoardIDs() {
		// This query takes no parameters and no id list, and the result is copied into a new list.
		return new ArrayList<String>(daoUtils.queryActivitiesForStringsWithPaging(SQL.Activities.Node.SELECT_EXTERNAL_ACTIVITY_IDS,
				new HashMap<String, Object>(), null, null));
	}

	@Override
	public boolean markBoardsAsInternal(List<String> boardIds) {
		// Delegates to the node DAO with the same list.
		return nodeDao.markActivityNodesAsInternal(boardIds);
	}

	@Override
	public List<String> getBoardNames(List<String> boardIds) {
		return nodeDao.getNodeNames(boardIds);
	}

	/**
	 * The communities of the given boards, found through the community's '+owner' ACL entry.
	 */
	@Override
	public List<CommunityInfo> getCommunityNames(Set<String> boardIds) {
		// The set is copied into a list so the helper can bind it under OBJECTUUID. Each row
		// becomes a CommunityInfo from EXID, MEMBERDISP and OBJECTUUID, in that order.
		return daoUtils.queryActivitiesWithPaging(SQL.Activities.SELECT_COMMUNITY_NAMES_FOR_BOARDS, new HashMap<String, Object>(),
				"OBJECTUUID", new ArrayList<String>(boardIds), new RowMapper<CommunityInfo>() {
			@Override
			public CommunityInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new CommunityInfo(rs.getString("EXID"), rs.getString("MEMBERDISP"), rs.getString("OBJECTUUID"));
			}
		});
	}
}

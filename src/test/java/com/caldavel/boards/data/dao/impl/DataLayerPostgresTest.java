/*
 * Exercises node creation, board listing, ACL entries and closure-tree rows through the real DAOs
 * against PostgreSQL. A member profile row for a fresh random id is inserted first. The context is
 * then built with answers naming that id as the current user and refreshed, so DAO calls run as
 * that member. All tests share the one context and NodeDaoImpl. Each test builds its own rows with
 * unique ids and checks them through DAO reads or direct SQL on the ACTIVITIES tables. Nothing is
 * deleted afterwards.
 */
package com.caldavel.boards.data.dao.impl;

import static org.junit.Assert.assertEquals;

import com.caldavel.boards.common.enums.ConnVersion;
import com.caldavel.boards.common.model.BoardNode;
import com.caldavel.boards.common.model.Node;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * The real DAOs on the PostgreSQL schema (db.url), as the signed-in user ME.
 */
public class DataLayerPostgresTest {

	/**
	 * A fresh random id per run keeps the inserted profile, and everything created as it, apart
	 * from rows left by earlier runs.
	 */
	private static final String ME = UUID.randomUUID().toString();
	private static AnnotationConfigApplicationContext ctx;
	private static NamedParameterJdbcTemplate jdbc;
	private static NodeDaoImpl nodeDao;

	@BeforeClass
	public static void startContext() {
		jdbc = DataLayerContext.jdbc();
		// The row is inserted before the context is created and refreshed, so it already exists
		// when any bean starts. MEMBERID and EXID both take the same id.
		jdbc.update("INSERT INTO ACTIVITIES.OA_MEMBERPROFILE (MEMBERID,EXID,MEMBERDISP,MEMBERTYPE,DYNAMIC,STATE) VALUES (:id,:id,'Data Tester',0,1,0)", params("id", ME));

		Map<String, Object> answers = new HashMap<String, Object>();
		// Both the activities id and the profile GUID answer with ME, so either lookup of the
		// current user leads to the profile row inserted above.
		answers.put("getCurrentUserActivitiesId", ME);
		answers.put("getCurrentUserProfGUID", ME);
		answers.put("isAuthenticated", true);
		ctx = DataLayerContext.create(jdbc, answers);
		ctx.refresh();
		nodeDao = ctx.getBean(NodeDaoImpl.class);
	}

	@AfterClass
	public static void stopContext() {
		ctx.close();
	}

	@Test
	public void connectionsVersionIsReadFromOaSchema() {
		ConfigDaoImpl configDao = ctx.getBean(ConfigDaoImpl.class);
		assertEquals(ConnVersion.C6, configDao.getConnVersion());
		assertEquals("6.0", configDao.getConnReleaseStr());
	}

	@Test
	public void boardListFiltersTemplatesAndArchivedAndCountsTasks() {
		Node done = node("task", "done");
		done.setCompleted(1);
		Node late = node("task", "late");
		// One day (86,400,000 ms) before now, so this card's due date has already passed when the
		// board is listed.
		late.setDueDate(new Timestamp(System.currentTimeMillis() - 86400000L));
		// The board, its list and the three cards are created in one call. The three cards are
		// completed, overdue and plain, which gives the 3 / 1 / 1 counts asserted below.
		String board = nodeDao.createNode(node("activity", "Board", node("section", "List", done, late, node("task", "open")))).getId();
		Node templateNode = node("activity", "Template");
		templateNode.setTemplate(1);
		String template = nodeDao.createNode(templateNode).getId();
		String archived = nodeDao.createNode(node("activity", "Archived")).getId();
		Node archive = new Node();
		archive.setId(archived);
		// Deleting the board archives it rather than removing it: the same id comes back below
		// when archived boards are requested.
		nodeDao.deleteNode(archive);
		List<String> ids = Arrays.asList(board, template, archived);
		BoardDaoImpl boardDao = ctx.getBean(BoardDaoImpl.class);

		// The second and third arguments select templates and archived boards. With false, false,
		// only the ordinary board among the three ids is returned.
		List<BoardNode> boards = boardDao.getBoardNodes(ids, false, false);
		assertEquals(1, boards.size());
		assertEquals(board, boards.get(0).getId());
		assertEquals(3, boards.get(0).getNumTasks().intValue());
		assertEquals(1, boards.get(0).getNumTasksCompleted().intValue());
		assertEquals(1, boards.get(0).getNumTasksOverdue().intValue());
		// With templates true and archived null, the first result is the template board.
		assertEquals(template, boardDao.getBoardNodes(ids, true, null).get(0).getId());
		assertEquals(archived, boardDao.getBoardNodes(ids, false, true).get(0).getId());
	}

	@Test
	public void newBoardHasItsCreatorAsOwner() {
		String board = nodeDao.createNode(node("activity", "Owned")).getId();

		// The ACL is read by SQL directly. Expecting exactly one row means creating a board must
		// add no entry for anyone but its creator.
		List<Map<String, Object>> acl = jdbc.queryForList("SELECT MEMBERID, MEMBERTYPE, ROLEID, MASK FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=:id", params("id", board));
		assertEquals(1, acl.size());
		assertEquals(ME, acl.get(0).get("MEMBERID"));
		assertEquals("owner", acl.get(0).get("ROLEID"));
		assertEquals(0, ((Number) acl.get(0).get("MEMBERTYPE")).intValue());
		assertEquals(524287, ((Number) acl.get(0).get("MASK")).intValue());
	}

	@Test
	public void newCardIsInTheClosureTreeUnderItsListAndBoard() {
		Node board = nodeDao.createNode(node("activity", "Tree", node("section", "List")));
		String list = board.getChildNodes().get(0).getId();
		Node card = node("task", "Card");
		// The card is created on its own rather than inside the tree, so its parent list and its
		// board id must both be set by hand.
		card.setParentId(list);
		card.setBoardId(board.getId());
		String cardId = nodeDao.createNode(card).getId();

		// OA_TREE holds one row per ancestor of the card, including the card itself. NLEVEL counts
		// depth from the board (0) through the list (1) to the card (2). Ordering by NLEVEL makes
		// the row indexes line up with that path.
		List<Map<String, Object>> rows = jdbc.queryForList("SELECT ANCESTORUUID, NLEVEL FROM ACTIVITIES.OA_TREE WHERE NODEUUID=:id ORDER BY NLEVEL", params("id", cardId));
		assertEquals(Arrays.asList(board.getId(), list, cardId), Arrays.asList(rows.get(0).get("ANCESTORUUID"), rows.get(1).get("ANCESTORUUID"), rows.get(2).get("ANCESTORUUID")));
		assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(rows.get(0).get("NLEVEL"), rows.get(1).get("NLEVEL"), rows.get(2).get("NLEVEL")));
	}

	/**
	 * Builds an unsaved node tree, attaching the children in argument order.
	 */
	private static Node node(String commonType, String name, Node... children) {
		Node node = new Node();
		node.setCommonType(commonType);
		node.setName(name);
		for (Node child : children)
			node.addChildNode(child);
		return node;
	}

	/**
	 * A one-entry map that binds the :name placeholder in the SQL strings.
	 */
	private static Map<String, Object> params(String name, Object value) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(name, value);
		return params;
	}
}

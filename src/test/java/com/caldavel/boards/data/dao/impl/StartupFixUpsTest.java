/*
 * Seeds rows in the shapes the data layer repairs at start-up. It then builds and refreshes the
 * context with the two repair checks switched on, and reads the rows back by SQL. The map p holds
 * the random ids under short keys and is also the named-parameter source for every statement, so
 * node, acl and row all read from it. Refresh runs inside try, so the context is closed and the
 * community row removed even when start-up throws.
 */
package com.caldavel.boards.data.dao.impl;

import static org.junit.Assert.assertEquals;


import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** The data layer's start-up fix-ups (@PostConstruct) on PostgreSQL (db.url): rows left by older versions are repaired. */
public class StartupFixUpsTest {

	/**
	 * Fixed member ids written into ACL rows. The open board's DEFAULT_ORG entry is expected to
	 * come back as PUBLIC with member type 1.
	 */
	private static final String PUBLIC = "000000000000000000000000000000000001", DEFAULT_ORG = "000000000000000000000000000000000005";
	private final NamedParameterJdbcTemplate jdbc = DataLayerContext.jdbc();
	private final Map<String, Object> p = new HashMap<String, Object>();

	@Test
	public void startingTheDataLayerRepairsRowsOfOlderVersions() {
		// Every key gets a fresh UUID before any insert. "list" is used only as a parent id and
		// "open" only as an ACL object; neither is inserted as a node.
		for (String key : Arrays.asList("board", "list", "field", "meta", "open", "community", "communityMember", "owners"))
			p.put(key, UUID.randomUUID().toString());
		// a board of a private community with a family of 1, a default SYSTEM_LASTMOD and a public entry; a field and a meta node off
		node("board", "board", null, "application/community_activity", 1, 0);
		// The field node's NODEFIELDUUID starts as its own id. The assertion below expects
		// start-up to set it to the id of its parent, "list".
		node("field", "board", "list", "application/activityfield", 2, 0);
		// The meta node is seeded with ISHIDDEN 0 and type boards/meta; start-up is expected to
		// set ISHIDDEN to 1.
		node("meta", "board", "board", "boards/meta", 1, 0);
		jdbc.update("INSERT INTO SNCOMM.COMMUNITY (COMMUNITY_UUID,NAME,COMMUNITY_TYPE,INTERNAL_ONLY,DELETE_STATE) VALUES (:community,'Fix-ups','private',1,0)", p);
		// The second profile's EXID is the community member's id with '+owner' appended by SQL ||
		// concatenation. The board's owner ACL entry points at this profile.
		jdbc.update("INSERT INTO ACTIVITIES.OA_MEMBERPROFILE (MEMBERID,EXID,MEMBERDISP,MEMBERTYPE,DYNAMIC,STATE) VALUES (:communityMember,:community,'Fix-ups',2,0,0),"
				+ " (:owners,:communityMember || '+owner','Fix-ups owners',3,0,0)", p);
		// member is spliced into the SQL as text, so it can be a :placeholder such as :owners or a
		// quoted literal id.
		acl("board", ":owners", 3, "owner");
		acl("board", "'" + PUBLIC + "'", 1, "reader");
		// another board open to the default organisation
		acl("open", "'" + DEFAULT_ORG + "'", 8, "reader");

		Map<String, Object> answers = new HashMap<String, Object>();
		// Only these two checks are set true. Any other boolean method on the proxied interfaces
		// answers false.
		answers.put("isCheckForIncorrectPublicACLEntriesRequired", true);
		answers.put("isReplaceDefaultOrgACLsRequired", true);
		AnnotationConfigApplicationContext ctx = DataLayerContext.create(jdbc, answers);
		try {
			// An exception thrown during start-up still reaches JUnit, after the finally block has
			// run.
			ctx.refresh();
		} finally {
			ctx.close();
			// Only the community row is removed; the node, profile and ACL rows stay in the
			// database.
			jdbc.update("DELETE FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID=:community", p);
		}

		Map<String, Object> board = row("SELECT NODEFAMILY, LASTMOD, SYSTEM_LASTMOD FROM ACTIVITIES.OA_NODE WHERE NODEUUID=:board");
		// NODEFAMILY, seeded as 1, must now be 0. SYSTEM_LASTMOD, seeded at the epoch, must now
		// equal the seeded LASTMOD.
		assertEquals(0, board.get("NODEFAMILY"));
		assertEquals(board.get("LASTMOD"), board.get("SYSTEM_LASTMOD"));
		assertEquals(p.get("list"), row("SELECT NODEFIELDUUID FROM ACTIVITIES.OA_NODE WHERE NODEUUID=:field").get("NODEFIELDUUID"));
		assertEquals(1, row("SELECT ISHIDDEN FROM ACTIVITIES.OA_NODE WHERE NODEUUID=:meta").get("ISHIDDEN"));
		// The list must hold exactly one MEMBERID, the owners profile. The PUBLIC reader entry
		// added above has to be gone.
		assertEquals("public entry of a private community's board removed", Arrays.asList(p.get("owners")),
				jdbc.queryForList("SELECT MEMBERID FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=:board", p, String.class));
		Map<String, Object> open = row("SELECT MEMBERID, MEMBERTYPE FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=:open");
		assertEquals(PUBLIC, open.get("MEMBERID"));
		assertEquals(1, open.get("MEMBERTYPE"));
	}

	private void node(String id, String board, String parent, String type, int family, int hidden) {
		// The parent's id is looked up by key and stored under "parent" so that the shared map can
		// serve :parent. A null parent key leaves :parent null.
		p.put("parent", parent == null ? null : p.get(parent));
		// NODEUUID and NODEFIELDUUID bind the same key. Type, family and hidden are spliced in as
		// SQL literals, while the timestamps are fixed literals.
		jdbc.update("INSERT INTO ACTIVITIES.OA_NODE (NODEUUID,NODEFAMILY,ACTIVITYUUID,PARENTUUID,NODEFIELDUUID,NODETYPE,ISHIDDEN,NAME,CREATED,LASTMOD,SYSTEM_LASTMOD)"
				+ " VALUES (:" + id + "," + family + ",:" + board + ",:parent,:" + id + ",'" + type + "'," + hidden + ",'fix-up',now(),'2020-05-01 10:00:00','1970-01-01 00:00:00')", p);
	}

	private void acl(String object, String member, int memberType, String role) {
		// MASK is always 0, and each entry gets its own random ACLENTRYUUID.
		jdbc.update("INSERT INTO ACTIVITIES.OA_ACLENTRY (ACLENTRYUUID,OBJECTUUID,MEMBERID,MEMBERTYPE,MASK,CREATED,ROLEID) VALUES ('" + UUID.randomUUID() + "',:" + object
				+ "," + member + "," + memberType + ",0,now(),'" + role + "')", p);
	}

	/**
	 * Column names are upper-cased because PostgreSQL returns unquoted identifiers in lower case;
	 * otherwise lookups such as "NODEFAMILY" would miss.
	 */
	private Map<String, Object> row(String sql) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (Map.Entry<String, Object> column : jdbc.queryForMap(sql, p).entrySet())
			row.put(column.getKey().toUpperCase(), column.getValue());
		return row;
	}
}

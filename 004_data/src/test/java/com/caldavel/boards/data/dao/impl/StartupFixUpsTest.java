package com.caldavel.boards.data.dao.impl;

import static org.junit.Assert.assertEquals;

import com.caldavel.boards.common.enums.ConnVersion;
import com.caldavel.boards.core.services.ConfigServiceInterface;
import com.caldavel.boards.core.services.RequestUtilsInterface;
import com.caldavel.boards.data.dao.UserDao;
import com.caldavel.boards.data.utilities.DaoUtils;
import com.caldavel.boards.data.utilities.SBTUtils;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** The data layer's start-up fix-ups (@PostConstruct) on PostgreSQL (db.url): rows left by older versions are repaired. */
public class StartupFixUpsTest {

	private static final String PUBLIC = "000000000000000000000000000000000001", DEFAULT_ORG = "000000000000000000000000000000000005";
	private final NamedParameterJdbcTemplate jdbc = new NamedParameterJdbcTemplate(new DriverManagerDataSource(
			System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/kudosboards"), System.getProperty("db.user", "postgres"), ""));
	private final Map<String, Object> p = new HashMap<String, Object>();

	@Test
	public void startingTheDataLayerRepairsRowsOfOlderVersions() {
		for (String key : Arrays.asList("board", "list", "field", "meta", "open", "community", "communityMember", "owners"))
			p.put(key, UUID.randomUUID().toString());
		// a board of a private community with a family of 1, a default SYSTEM_LASTMOD and a public entry; a field and a meta node off
		node("board", "board", null, "application/community_activity", 1, 0);
		node("field", "board", "list", "application/activityfield", 2, 0);
		node("meta", "board", "board", "boards/meta", 1, 0);
		jdbc.update("INSERT INTO SNCOMM.COMMUNITY (COMMUNITY_UUID,NAME,COMMUNITY_TYPE,INTERNAL_ONLY,DELETE_STATE) VALUES (:community,'Fix-ups','private',1,0)", p);
		jdbc.update("INSERT INTO ACTIVITIES.OA_MEMBERPROFILE (MEMBERID,EXID,MEMBERDISP,MEMBERTYPE,DYNAMIC,STATE) VALUES (:communityMember,:community,'Fix-ups',2,0,0),"
				+ " (:owners,:communityMember || '+owner','Fix-ups owners',3,0,0)", p);
		acl("board", ":owners", 3, "owner");
		acl("board", "'" + PUBLIC + "'", 1, "reader");
		// another board open to the default organisation
		acl("open", "'" + DEFAULT_ORG + "'", 8, "reader");

		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		for (String name : new String[] { "activitiesNamedJdbcTemplate", "profilesNamedJdbcTemplate", "communitiesNamedJdbcTemplate" })
			ctx.registerBean(name, NamedParameterJdbcTemplate.class, () -> jdbc);
		ctx.registerBean(UserDao.class, () -> standIn(UserDao.class));
		ctx.registerBean(ConfigServiceInterface.class, () -> standIn(ConfigServiceInterface.class));
		ctx.registerBean(RequestUtilsInterface.class, () -> standIn(RequestUtilsInterface.class));
		ctx.register(DaoUtils.class, ConfigDaoImpl.class, ProfExtensionsDaoImpl.class, NodeDaoImpl.class, TreeDaoImpl.class, EventsDaoImpl.class,
				TagsDaoImpl.class, FieldsDaoImpl.class, NodeMemberDaoImpl.class, MemberProfileDaoImpl.class, MemberManagementDaoImpl.class,
				AssigneeDaoImpl.class, NodeMetaDaoImpl.class, MentionsDaoImpl.class, ACLDaoImpl.class, SBTUtils.class);
		try {
			ctx.refresh();
		} finally {
			ctx.close();
			jdbc.update("DELETE FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID=:community", p);
		}

		Map<String, Object> board = row("SELECT NODEFAMILY, LASTMOD, SYSTEM_LASTMOD FROM ACTIVITIES.OA_NODE WHERE NODEUUID=:board");
		assertEquals(0, board.get("NODEFAMILY"));
		assertEquals(board.get("LASTMOD"), board.get("SYSTEM_LASTMOD"));
		assertEquals(p.get("list"), row("SELECT NODEFIELDUUID FROM ACTIVITIES.OA_NODE WHERE NODEUUID=:field").get("NODEFIELDUUID"));
		assertEquals(1, row("SELECT ISHIDDEN FROM ACTIVITIES.OA_NODE WHERE NODEUUID=:meta").get("ISHIDDEN"));
		assertEquals("public entry of a private community's board removed", Arrays.asList(p.get("owners")),
				jdbc.queryForList("SELECT MEMBERID FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=:board", p, String.class));
		Map<String, Object> open = row("SELECT MEMBERID, MEMBERTYPE FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=:open");
		assertEquals(PUBLIC, open.get("MEMBERID"));
		assertEquals(1, open.get("MEMBERTYPE"));
	}

	private void node(String id, String board, String parent, String type, int family, int hidden) {
		p.put("parent", parent == null ? null : p.get(parent));
		jdbc.update("INSERT INTO ACTIVITIES.OA_NODE (NODEUUID,NODEFAMILY,ACTIVITYUUID,PARENTUUID,NODEFIELDUUID,NODETYPE,ISHIDDEN,NAME,CREATED,LASTMOD,SYSTEM_LASTMOD)"
				+ " VALUES (:" + id + "," + family + ",:" + board + ",:parent,:" + id + ",'" + type + "'," + hidden + ",'fix-up',now(),'2020-05-01 10:00:00','1970-01-01 00:00:00')", p);
	}

	private void acl(String object, String member, int memberType, String role) {
		jdbc.update("INSERT INTO ACTIVITIES.OA_ACLENTRY (ACLENTRYUUID,OBJECTUUID,MEMBERID,MEMBERTYPE,MASK,CREATED,ROLEID) VALUES ('" + UUID.randomUUID() + "',:" + object
				+ "," + member + "," + memberType + ",0,now(),'" + role + "')", p);
	}

	private Map<String, Object> row(String sql) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (Map.Entry<String, Object> column : jdbc.queryForMap(sql, p).entrySet())
			row.put(column.getKey().toUpperCase(), column.getValue());
		return row;
	}

	/** Around the database: a Connections 6 config that asks for the ACL fix-ups, with its other options off. */
	@SuppressWarnings("unchecked")
	private static <T> T standIn(final Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "isCheckForIncorrectPublicACLEntriesRequired":
			case "isReplaceDefaultOrgACLsRequired":
				return true;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return type.getSimpleName();
			}
			Class<?> result = method.getReturnType();
			return result == boolean.class ? Boolean.FALSE : result == int.class ? Integer.valueOf(0) : result == ConnVersion.class ? ConnVersion.C6 : null;
		});
	}
}

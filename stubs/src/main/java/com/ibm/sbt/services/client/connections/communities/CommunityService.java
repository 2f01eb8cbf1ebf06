// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.communities.CommunityService: communities and members from the SNCOMM tables (JNDI jdbc/communities), names and e-mails from EMPINST.
package com.ibm.sbt.services.client.connections.communities;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.client.base.StubsSupport;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.endpoints.Endpoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;

public class CommunityService extends BaseService {

	private static final long serialVersionUID = 1L;

	private static final String URL = "/communities/service/atom/";
	/** The communities a profile GUID belongs to, directly or through a group (two parameters). */
	private static final String MINE = "SELECT m.COMMUNITY_UUID FROM SNCOMM.MEMBER m JOIN SNCOMM.MEMBERPROFILE mp ON m.MEMBER_UUID=mp.MEMBER_UUID WHERE mp.DIRECTORY_UUID=?"
			+ " UNION SELECT gm.COMMUNITY_UUID FROM SNCOMM.GROUPMEMBER gm JOIN SNCOMM.PERSON_TO_GROUP pg ON gm.GROUP_UUID=pg.GROUP_UUID"
			+ " JOIN SNCOMM.MEMBERPROFILE mp ON pg.MEMBER_UUID=mp.MEMBER_UUID WHERE mp.DIRECTORY_UUID=?";
	private static final String VISIBLE = "c.DELETE_STATE=0 AND (c.COMMUNITY_TYPE LIKE 'public%' OR c.COMMUNITY_UUID IN (" + MINE + "))";

	/**
	 * The only constructor here; the SDK CommunityService also has a no-argument one and one
	 * taking an endpoint name.
	 */
	public CommunityService(Endpoint endpoint) {
		super(endpoint);
	}

	public Community getCommunity(String communityUuid) throws ClientServicesException {
		return (Community) send("GET", URL + "community/instance?communityUuid=" + communityUuid, null, null, null).getData();
	}

	@SuppressWarnings("unchecked")
	public EntityList<Member> getMembers(String communityUuid, Map<String, String> parameters) throws ClientServicesException {
		return (EntityList<Member>) send("GET", URL + "community/members?communityUuid=" + communityUuid, parameters, null, null).getData();
	}

	public EntityList<Community> getMyCommunities() throws ClientServicesException {
		return getMyCommunities(null);
	}

	/** Parameters ps, page and search ("abc*": a word of the name starts with abc). */
	@SuppressWarnings("unchecked")
	public EntityList<Community> getMyCommunities(Map<String, String> parameters) throws ClientServicesException {
		return (EntityList<Community>) send("GET", URL + "communities/my", parameters, null, null).getData();
	}

	public EntityList<Community> getPublicCommunities() throws ClientServicesException {
		return getPublicCommunities(null);
	}

	@SuppressWarnings("unchecked")
	public EntityList<Community> getPublicCommunities(Map<String, String> parameters) throws ClientServicesException {
		return (EntityList<Community>) send("GET", URL + "communities/all", parameters, null, null).getData();
	}

	@SuppressWarnings("unchecked")
	public EntityList<Invite> getMyInvites() throws ClientServicesException {
		return (EntityList<Invite>) send("GET", URL + "community/invites/my", null, null, null).getData();
	}

	/** Stand-in only: the uuids of the live communities a profile GUID may read (public ones and its own). */
	public static List<String> visibleCommunityIds(String guid) {
		return StubsSupport.jdbc("communities").queryForList("SELECT c.COMMUNITY_UUID FROM SNCOMM.COMMUNITY c WHERE " + VISIBLE, String.class, guid, guid);
	}

	@Override
	public Response<?> serve(ClientService.Args args, String login) throws ClientServicesException {
		Map<String, Object> me = StubsSupport.employee(login);
		if (me == null) {
			return new Response<String>(403, "No profile for " + login);
		}
		String guid = (String) me.get("PROF_GUID");
		JdbcTemplate db = StubsSupport.jdbc("communities");
		// like Connections, the first visit creates the caller's community member profile
		db.update("INSERT INTO SNCOMM.MEMBERPROFILE (MEMBER_UUID, DIRECTORY_UUID) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID=?)",
				UUID.randomUUID().toString(), guid, guid);
		Map<String, String> params = args.getParameters();
		String path = args.getPath(), uuid = params.get("communityUuid");
		if (path.endsWith("/communities/my")) {
			return feed(communities("c.DELETE_STATE=0 AND c.COMMUNITY_UUID IN (" + MINE + ")", params.get("search"), guid, guid), params, args);
		} else if (path.endsWith("/communities/all")) {
			return feed(communities("c.DELETE_STATE=0 AND c.COMMUNITY_TYPE LIKE 'public%'", params.get("search")), params, args);
		} else if (path.endsWith("/community/invites/my")) {
			return feed(new ArrayList<Invite>(), params, args); // the SNCOMM stand-in keeps no invitations
		}
		List<Community> found = communities("c.COMMUNITY_UUID=?", null, uuid);
		if (found.isEmpty() || db.queryForObject("SELECT COUNT(*) FROM SNCOMM.COMMUNITY c WHERE c.COMMUNITY_UUID=? AND " + VISIBLE, Integer.class, uuid, guid, guid) == 0) {
			return new Response<String>(found.isEmpty() ? 404 : 403, "Community " + uuid);
		} else if (path.endsWith("/community/instance")) {
			return new Response<Community>(200, found.get(0));
		} else if (path.endsWith("/community/members")) {
			return feed(members(uuid), params, args);
		}
		return super.serve(args, login);
	}

	private static <T> Response<EntityList<T>> feed(List<T> all, Map<String, String> params, ClientService.Args args) {
		return new Response<EntityList<T>>(200, StubsSupport.page(all, params, args.getUrl()));
	}

	private static List<Community> communities(String where, String search, Object... args) {
		String term = search == null ? "" : search.replace("*", "").trim().toLowerCase();
		List<Community> result = new ArrayList<Community>();
		for (Map<String, Object> row : StubsSupport.jdbc("communities").queryForList("SELECT c.* FROM SNCOMM.COMMUNITY c WHERE " + where + " ORDER BY LOWER(c.NAME)", args)) {
			String name = (String) row.get("NAME");
			if (term.isEmpty() || (" " + name.toLowerCase()).contains(" " + term)) {
				result.add(new Community((String) row.get("COMMUNITY_UUID"), name, (String) row.get("COMMUNITY_TYPE"), (String) row.get("THEME"),
						((Number) row.get("INTERNAL_ONLY")).intValue() == 0));
			}
		}
		return result;
	}

	/** Owners first; people with their EMPINST name and e-mail, groups by id without e-mail. */
	private static List<Member> members(String communityUuid) {
		List<Member> result = new ArrayList<Member>();
		for (Map<String, Object> row : StubsSupport.jdbc("communities").queryForList(
				"SELECT mp.DIRECTORY_UUID AS ID, m.ROLE, 0 AS ISGROUP FROM SNCOMM.MEMBER m JOIN SNCOMM.MEMBERPROFILE mp ON m.MEMBER_UUID=mp.MEMBER_UUID WHERE m.COMMUNITY_UUID=?"
						+ " UNION SELECT GROUP_UUID, ROLE, 1 FROM SNCOMM.GROUPMEMBER WHERE COMMUNITY_UUID=?", communityUuid, communityUuid)) {
			String id = (String) row.get("ID"), role = ((Number) row.get("ROLE")).intValue() == 1 ? "owner" : "member";
			if (((Number) row.get("ISGROUP")).intValue() == 1) {
				result.add(new Member(id, id, null, role, false));
				continue;
			}
			List<Map<String, Object>> emp = StubsSupport.jdbc("profiles").queryForList(
					"SELECT PROF_DISPLAY_NAME, PROF_MAIL, PROF_MODE FROM EMPINST.EMPLOYEE WHERE PROF_GUID=? AND PROF_STATE=0", id);
			if (!emp.isEmpty()) {
				Map<String, Object> e = emp.get(0);
				result.add(new Member(id, (String) e.get("PROF_DISPLAY_NAME"), (String) e.get("PROF_MAIL"), role, ((Number) e.get("PROF_MODE")).intValue() == 1));
			}
		}
		Collections.sort(result, (a, b) -> a.getRole().equals(b.getRole()) ? a.getName().compareToIgnoreCase(b.getName()) : b.getRole().compareTo(a.getRole()));
		return result;
	}
}

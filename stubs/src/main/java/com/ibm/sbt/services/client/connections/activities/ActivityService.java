// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activities.ActivityService: the Activities API. Its in-process host
// (serve) keeps activities, nodes and ACL members in ACTIVITIES.OA_NODE / OA_ACLENTRY / OA_MEMBERPROFILE and long descriptions in the
// content folder named by the system property ACTIVITIES_CONTENT_DIR.
package com.ibm.sbt.services.client.connections.activities;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.client.base.CommonConstants.HTTPCode;
import com.ibm.sbt.services.client.base.IFeedHandler;
import com.ibm.sbt.services.client.base.StubsSupport;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.activities.serializers.ActivityNodeSerializer;
import com.ibm.sbt.services.client.connections.common.Link;
import com.ibm.sbt.services.client.connections.common.Member;
import com.ibm.sbt.services.client.connections.common.Person;
import com.ibm.sbt.services.client.connections.files.FileService;
import com.ibm.sbt.services.endpoints.Endpoint;
import com.ibm.websphere.security.UserRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings("unchecked")
public class ActivityService extends BaseService {

	private static final long serialVersionUID = 1L;

	private static final String PUBLIC_MEMBER_ID = "000000000000000000000000000000000001";
	/** Descriptions longer than this are kept whole in the content store (as the program's NodeHelper.LONG_DESC_THRESHOLD). */
	private static final int LONG_DESC = 1900;
	private static final String NODE_SQL = "SELECT NODEUUID, ACTIVITYUUID, NODETYPE, NAME, DESCRIPTION, DESCMIMETYPE, DESCCREFUUID FROM ACTIVITIES.OA_NODE";
	private static final String MEMBER_SQL = "SELECT acl.MEMBERID, acl.ROLEID, mp.EXID, mp.MEMBERDISP, mp.MEMBERTYPE, mp.DYNAMIC, mp.EMAIL, mp.ISEXTERNAL,"
			+ " c.EXID AS COMMUNITYUUID FROM ACTIVITIES.OA_ACLENTRY acl JOIN ACTIVITIES.OA_MEMBERPROFILE mp ON acl.MEMBERID=mp.MEMBERID"
			+ " LEFT JOIN ACTIVITIES.OA_MEMBERPROFILE c ON mp.MEMBERTYPE=3"
			+ " AND mp.EXID IN (c.MEMBERID||'+owner', c.MEMBERID||'+member', c.MEMBERID||'+standalone') WHERE acl.OBJECTUUID=?";

	public ActivityService(Endpoint endpoint) {
		super(endpoint);
	}

	/** The activities the caller is a member of (directly or through a group). Creates the caller's Activities profile on first use. */
	public EntityList<Activity> getMyActivities() throws ClientServicesException {
		// The list is the object the in-process host answered, cast as it stands; the SDK builds
		// its list from the Atom feed of the HTTP response. The same holds for the other reads
		// here that cast getData().
		return (EntityList<Activity>) retrieveData(ActivityUrls.MY_ACTIVITIES.format(this), null).getData();
	}

	public Activity getActivity(String activityUuid) throws ClientServicesException {
		return (Activity) retrieveData(ActivityUrls.ACTIVITY.format(this, ActivityUrls.activityPart(activityUuid)), null).getData();
	}

	public ActivityNode getActivityNode(String activityNodeUuid) throws ClientServicesException {
		return getActivityNodeFeedHandler(false).createEntity(
				retrieveData(ActivityUrls.ACTIVITY_NODE.format(this, ActivityUrls.activityNodePart(activityNodeUuid)), null));
	}

	public EntityList<ActivityNode> getActivityNodeChildren(String activityNodeUuid) throws ClientServicesException {
		return (EntityList<ActivityNode>) retrieveData(ActivityUrls.ACTIVITY_NODE_CHILDREN.format(this, ActivityUrls.activityNodePart(activityNodeUuid)), null).getData();
	}

	public void updateActivityNode(ActivityNode activityNode) throws ClientServicesException {
		updateActivityNodeEntity(ActivityUrls.ACTIVITY_NODE.format(this, ActivityUrls.activityNodePart(activityNode.getActivityNodeUuid())),
				activityNode, null, HTTPCode.OK);
	}

	/** Hook (ActivityServiceFixed overrides it): PUTs the node's Atom entry. */
	protected void updateActivityNodeEntity(String requestUrl, ActivityNode activityNode, Map<String, String> parameters, HTTPCode code) throws ClientServicesException {
		Response<?> response = putData(requestUrl, parameters, getAtomHeaders(), new ActivityNodeSerializer(activityNode).generateUpdate(), activityNode.getActivityNodeUuid());
		checkResponseCode(response, code);
	}

	/** The node as the host answered it (falls back to the given node). */
	protected ActivityNode updateActivityNodeEntityData(ActivityNode activityNode, Response<?> response) {
		return response.getData() instanceof ActivityNode ? (ActivityNode) response.getData() : activityNode;
	}

	public void moveNode(String activityNodeUuid, String destinationUuid, Map<String, String> parameters) throws ClientServicesException {
		String url = ActivityUrls.MOVE_NODE.format(this, ActivityUrls.activityNodePart(activityNodeUuid), ActivityUrls.destinationPart(destinationUuid));
		checkResponseCode(createData(url, parameters, getAtomHeaders(), null), HTTPCode.OK);
	}

	public Member getMember(String activityUuid, String memberId) throws ClientServicesException {
		return (Member) retrieveData(aclMemberUrl(activityUuid, memberId), null).getData();
	}

	public void addMember(String activityUuid, Member member) throws ClientServicesException {
		checkResponseCode(createData(ActivityUrls.ACTIVITY_ACL.format(this, ActivityUrls.activityPart(activityUuid)), null, getAtomHeaders(), member), HTTPCode.CREATED);
	}

	public void updateMember(String activityUuid, Member member) throws ClientServicesException {
		checkResponseCode(putData(aclMemberUrl(activityUuid, member.getId()), null, getAtomHeaders(), member, member.getId()), HTTPCode.OK);
	}

	public void deleteMember(String activityUuid, String memberId, Map<String, String> parameters) throws ClientServicesException {
		deleteData(aclMemberUrl(activityUuid, memberId), parameters, memberId);
	}

	/** One page ("ps", "page") of an ACL feed, with the feed's total. */
	protected EntityList<Member> getMemberEntityList(String requestUrl, Map<String, String> parameters) throws ClientServicesException {
		return (EntityList<Member>) retrieveData(requestUrl, parameters).getData();
	}

	protected IFeedHandler<ActivityNode> getActivityNodeFeedHandler(boolean isFeed) {
		// The isFeed argument is ignored in this stub, and the node is the object the in-process
		// host answered; the SDK's handler builds the node from the Atom XML of the response and
		// uses isFeed to read either a feed or a single entry.
		return new IFeedHandler<ActivityNode>() {
			public ActivityNode createEntity(Response<?> response) throws ClientServicesException {
				if (!(response.getData() instanceof ActivityNode)) throw new ClientServicesException("Not an activity node: " + response.getData());
				return (ActivityNode) response.getData();
			}
		};
	}

	private String aclMemberUrl(String activityUuid, String memberId) {
		return ActivityUrls.ACTIVITY_ACL_MEMBER.format(this, ActivityUrls.activityPart(activityUuid), ActivityUrls.memberPart(memberId == null ? "" : memberId));
	}

	// ---- the in-process Activities host ----

	@Override
	public Response<?> serve(ClientService.Args args, String login) throws ClientServicesException {
		JdbcTemplate db = StubsSupport.jdbc("activities");
		String me = callerMemberId(db, login);
		Map<String, String> p = args.getParameters();
		String path = args.getPath().replaceFirst("^.*/activities/service/", "");
		switch (args.getMethod() + " " + (path.startsWith("download/") ? "download/" : path)) {
		case "GET atom2/activities":
			return ok(myActivities(db, me, login, p, args.getUrl()));
		case "GET atom2/activity":
			return found(activity(db, p.get("activityUuid"), me));
		case "GET atom2/activitynode":
			return found(node(db, p.get("activityNodeUuid")));
		case "PUT atom2/activitynode":
			return updateNode(db, p.get("activityNodeUuid"), (String) args.getContent(), me);
		case "GET atom2/descendants":
			return ok(StubsSupport.page(db.query(NODE_SQL + " WHERE PARENTUUID=? AND ISDELETED=0 ORDER BY NPOSITION", nodeMapper(), p.get("nodeUuid")), p, args.getUrl()));
		case "GET atom2/acl":
			if (p.containsKey("memberid")) return found(first(members(db, p.get("activityUuid"), p.get("memberid"))));
			return ok(StubsSupport.page(members(db, p.get("activityUuid"), null), p, args.getUrl()));
		case "POST atom2/acl":
		case "PUT atom2/acl":
			return saveMember(db, p.get("activityUuid"), (Member) args.getContent(), p.get("memberid"));
		case "DELETE atom2/acl":
			int deleted = db.update("DELETE FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=? AND MEMBERID=?", p.get("activityUuid"), p.get("memberid"));
			return new Response<String>(deleted > 0 ? 200 : 404, deleted > 0 ? "" : "No member " + p.get("memberid"));
		case "POST atom2/moveEntry":
			return move(db, p.get("activityNodeUuid"), p.get("destNodeUuid"), me);
		case "POST html/post/moveEntry":
			if (!FileService.checkNonce(login, args.getHeaders().get("X-Update-Nonce"))) return new Response<String>(403, "Invalid nonce");
			return move(db, p.get("uuid"), p.get("targetUuid"), me);
		case "GET download/":
			return download(db, path.split("/"));
		default:
			return super.serve(args, login);
		}
	}

	private static Response<?> ok(Object data) {
		return new Response<Object>(200, data);
	}

	private static Response<?> found(Object data) {
		return data == null ? new Response<String>(404, "Not found") : ok(data);
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** The caller's OA_MEMBERPROFILE id, the row made from EMPINST on first use; null for a user without a profile. */
	private static String callerMemberId(JdbcTemplate db, String login) {
		Map<String, Object> employee = StubsSupport.employee(login);
		return employee == null ? null : profile(db, (String) employee.get("PROF_GUID"), (String) employee.get("PROF_DISPLAY_NAME"), 0,
				(String) employee.get("PROF_MAIL"), employee.get("PROF_MODE") != null && ((Number) employee.get("PROF_MODE")).intValue() == 1);
	}

	/** The MEMBERID of the OA_MEMBERPROFILE row with that EXID, created when missing. */
	private static String profile(JdbcTemplate db, String exid, String display, int memberType, String email, boolean external) {
		String sql = "SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID=?";
		String memberId = first(db.queryForList(sql, String.class, exid));
		if (memberId == null) {
			db.update("INSERT INTO ACTIVITIES.OA_MEMBERPROFILE (MEMBERID, EXID, MEMBERDISP, LMEMBERDISP, MEMBERTYPE, DYNAMIC, EMAIL, CREATED, STATE, FLAGS, ISEXTERNAL)"
					+ " VALUES (?,?,?,?,?,1,?,?,0,0,?) ON CONFLICT (EXID) DO NOTHING", UUID.randomUUID().toString(), exid, display,
					display == null ? null : display.toLowerCase(), memberType, email, now(), external ? 1 : 0);
			memberId = db.queryForObject(sql, String.class, exid);
		}
		return memberId;
	}

	private EntityList<Activity> myActivities(JdbcTemplate db, String me, String login, Map<String, String> p, String url) {
		String[] groups;
		try {
			groups = new UserRegistry().getGroupsForUser(login).toArray(new String[0]);
		} catch (Exception e) {
			groups = new String[0];
		}
		List<String> ids = db.queryForList("SELECT n.NODEUUID FROM ACTIVITIES.OA_NODE n WHERE n.NODEUUID=n.ACTIVITYUUID AND n.ISDELETED=0 AND EXISTS"
				+ " (SELECT 1 FROM ACTIVITIES.OA_ACLENTRY acl JOIN ACTIVITIES.OA_MEMBERPROFILE mp ON acl.MEMBERID=mp.MEMBERID WHERE acl.OBJECTUUID=n.NODEUUID"
				+ " AND (mp.MEMBERID=? OR (mp.MEMBERTYPE=1 AND mp.DYNAMIC=1 AND mp.MEMBERDISP=ANY(?)))) ORDER BY n.LASTMOD DESC NULLS LAST",
				String.class, me, groups);
		EntityList<String> page = StubsSupport.page(ids, p, url);
		List<Activity> activities = new ArrayList<Activity>();
		for (String id : page) activities.add(activity(db, id, me));
		return new EntityList<Activity>(activities, page.getTotalResults(), url);
	}

	/** The activity; its community is the one whose owner/member role rows are in its ACL. */
	private static Activity activity(JdbcTemplate db, String activityUuid, String me) {
		Map<String, Object> row = first(db.queryForList("SELECT NAME, DESCRIPTION FROM ACTIVITIES.OA_NODE WHERE NODEUUID=? AND ACTIVITYUUID=NODEUUID", activityUuid));
		if (row == null) return null;
		String community = first(db.queryForList("SELECT c.EXID FROM ACTIVITIES.OA_ACLENTRY acl JOIN ACTIVITIES.OA_MEMBERPROFILE mp ON acl.MEMBERID=mp.MEMBERID"
				+ " JOIN ACTIVITIES.OA_MEMBERPROFILE c ON mp.EXID IN (c.MEMBERID||'+owner', c.MEMBERID||'+member') WHERE acl.OBJECTUUID=?", String.class, activityUuid));
		String role = first(db.queryForList("SELECT ROLEID FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=? AND MEMBERID=?", String.class, activityUuid, me));
		return new Activity(activityUuid, (String) row.get("NAME"), (String) row.get("DESCRIPTION"), role, community);
	}

	private RowMapper<ActivityNode> nodeMapper() {
		return (rs, i) -> {
			String type = rs.getString("NODETYPE").substring(rs.getString("NODETYPE").lastIndexOf('/') + 1);
			String mime = rs.getString("DESCMIMETYPE"), ref = rs.getString("DESCCREFUUID"), id = rs.getString("NODEUUID");
			Link link = ref == null ? null : new Link(endpoint.getUrl() + "/activities/service/download/" + id + "/" + ref);
			return new ActivityNode(id, rs.getString("ACTIVITYUUID"), "task".equals(type) ? "todo" : type, rs.getString("NAME"),
					rs.getString("DESCRIPTION"), rs.getString("DESCRIPTION"), mime == null || mime.contains("html") ? "html" : "text", link);
		};
	}

	private ActivityNode node(JdbcTemplate db, String uuid) {
		return first(db.query(NODE_SQL + " WHERE NODEUUID=?", nodeMapper(), uuid));
	}

	/** Saves the entry's content (else summary) as the description; a long one is kept whole in the content store (DESCCREFUUID). */
	private Response<?> updateNode(JdbcTemplate db, String uuid, String atom, String me) throws ClientServicesException {
		Map<String, Object> row = first(db.queryForList("SELECT DESCCREFUUID FROM ACTIVITIES.OA_NODE WHERE NODEUUID=?", uuid));
		if (row == null) return new Response<String>(404, "No node " + uuid);
		Element text;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element entry = factory.newDocumentBuilder().parse(new ByteArrayInputStream(atom.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			text = child(entry, "content") != null ? child(entry, "content") : child(entry, "summary");
		} catch (Exception e) {
			return new Response<String>(400, "Bad Atom entry: " + e.getMessage());
		}
		String description = text == null ? "" : text.getTextContent(), type = text == null ? "text" : text.getAttribute("type");
		String ref = (String) row.get("DESCCREFUUID");
		try {
			if (description.length() > LONG_DESC) {
				ref = ref != null ? ref : UUID.randomUUID().toString();
				Files.write(new File(contentDir(), ref).toPath(), description.getBytes(StandardCharsets.UTF_8));
			} else if (ref != null) {
				Files.deleteIfExists(new File(contentDir(), ref).toPath());
				ref = null;
			}
		} catch (java.io.IOException e) {
			throw new ClientServicesException(e, "Cannot write the content store");
		}
		db.update("UPDATE ACTIVITIES.OA_NODE SET DESCRIPTION=?, DESCMIMETYPE=?, DESCCREFUUID=?, LASTMOD=?, LASTMODBY=? WHERE NODEUUID=?",
				description.substring(0, Math.min(description.length(), LONG_DESC)),
				"html".equals(type) ? "text/html" : type.contains("/") ? type : "text/plain", ref, now(), me, uuid);
		return ok(node(db, uuid));
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
		}
		return null;
	}

	private static File contentDir() throws ClientServicesException {
		String dir = System.getProperty("ACTIVITIES_CONTENT_DIR");
		if (dir == null) throw new ClientServicesException("System property ACTIVITIES_CONTENT_DIR is not set");
		File folder = new File(dir);
		folder.mkdirs();
		return folder;
	}

	/** download/{nodeUuid}/{DESCCREFUUID}: the node's whole description. */
	private static Response<?> download(JdbcTemplate db, String[] segments) throws ClientServicesException {
		if (segments.length != 3 || db.queryForList("SELECT NODEUUID FROM ACTIVITIES.OA_NODE WHERE NODEUUID=? AND DESCCREFUUID=?",
				String.class, segments[1], segments[2]).isEmpty()) {
			return new Response<String>(404, "Not found");
		}
		try {
			return ok(new String(Files.readAllBytes(new File(contentDir(), segments[2]).toPath()), StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			return new Response<String>(404, "Content missing: " + e.getMessage());
		}
	}

	/** The node goes under the destination; it and its descendants go into the destination's activity. */
	private Response<?> move(JdbcTemplate db, String uuid, String destination, String me) {
		String activity = first(db.queryForList("SELECT ACTIVITYUUID FROM ACTIVITIES.OA_NODE WHERE NODEUUID=?", String.class, destination));
		if (activity == null || node(db, uuid) == null) return new Response<String>(404, "No node " + uuid + " or " + destination);
		db.update("UPDATE ACTIVITIES.OA_NODE SET PARENTUUID=?, LASTMOD=?, LASTMODBY=? WHERE NODEUUID=?", destination, now(), me, uuid);
		db.update("WITH RECURSIVE sub(id) AS (SELECT CAST(? AS VARCHAR) UNION SELECT n.NODEUUID FROM ACTIVITIES.OA_NODE n JOIN sub ON n.PARENTUUID=sub.id)"
				+ " UPDATE ACTIVITIES.OA_NODE SET ACTIVITYUUID=? WHERE NODEUUID IN (SELECT id FROM sub)", uuid, activity);
		return ok(node(db, uuid));
	}

	/** ACL feed entries: id MEMBERID, contributor userid EXID ("*" for public), category person / group / community / public. */
	private static List<Member> members(JdbcTemplate db, String activityUuid, String memberId) {
		Object[] args = memberId == null ? new Object[] { activityUuid } : new Object[] { activityUuid, memberId };
		return db.query(MEMBER_SQL + (memberId == null ? "" : " AND acl.MEMBERID=?") + " ORDER BY acl.CREATED, acl.MEMBERID", (rs, i) -> {
			int type = rs.getInt("MEMBERTYPE");
			String exid = rs.getString("EXID"), name = rs.getString("MEMBERDISP"), category = "person";
			if (type == 8 || type == 1 && rs.getInt("DYNAMIC") == 0) {
				category = "public";
				name = "Public";
				exid = "*";
			} else if (type == 1) {
				category = "group";
			} else if (type == 2 || type == 3) {
				category = "community";
				name += exid.endsWith("+owner") ? " (community owners)" : exid.endsWith("+member") ? " (community members)" : "";
			}
			Person person = new Person(exid, name, rs.getString("EMAIL"), rs.getInt("ISEXTERNAL") == 1, rs.getString("COMMUNITYUUID"));
			return new Member(rs.getString("MEMBERID"), name, rs.getString("ROLEID"), category, null, person);
		}, args);
	}

	/** Adds (memberId null) or updates an ACL entry; the ACL MEMBERTYPE is the profile's (0 person, 1 public or group, 3 community role). */
	private static Response<?> saveMember(JdbcTemplate db, String activityUuid, Member member, String memberId) {
		if (db.queryForList("SELECT NODEUUID FROM ACTIVITIES.OA_NODE WHERE NODEUUID=? AND ACTIVITYUUID=NODEUUID", String.class, activityUuid).isEmpty()) {
			return new Response<String>(404, "No activity " + activityUuid);
		}
		boolean update = memberId != null;
		String sql = "SELECT MEMBERID FROM ACTIVITIES.OA_ACLENTRY WHERE OBJECTUUID=? AND MEMBERID=?";
		if (!update || db.queryForList(sql, String.class, activityUuid, memberId).isEmpty()) memberId = resolve(db, member);
		if (memberId == null) return new Response<String>(400, "Unknown member " + member.getContributor().getUserid());
		String role = member.getRole() == null ? "member" : member.getRole();
		int mask = "reader".equals(role) ? 262146 : "member".equals(role) ? 483234 : 524287;
		if (db.update("UPDATE ACTIVITIES.OA_ACLENTRY SET ROLEID=?, MASK=? WHERE OBJECTUUID=? AND MEMBERID=?", role, mask, activityUuid, memberId) == 0) {
			if (update) return new Response<String>(404, "No member " + memberId);
			if (db.update("INSERT INTO ACTIVITIES.OA_ACLENTRY (ACLENTRYUUID, OBJECTUUID, MEMBERID, MEMBERTYPE, MASK, CREATED, ROLEID, ISBUSOWNER)"
					+ " SELECT ?, ?, MEMBERID, MEMBERTYPE, ?, ?, ?, 0 FROM ACTIVITIES.OA_MEMBERPROFILE WHERE MEMBERID=?",
					UUID.randomUUID().toString(), activityUuid, mask, now(), role, memberId) == 0) {
				return new Response<String>(400, "No member profile " + memberId);
			}
		}
		return new Response<Member>(update ? 200 : 201, first(members(db, activityUuid, memberId)));
	}

	/** The profile MEMBERID for a new ACL entry, creating the profile rows it needs; null for an unknown person or community. */
	private static String resolve(JdbcTemplate db, Member member) {
		String id = member.getContributor().getUserid(), category = member.getCategory() == null ? "person" : member.getCategory();
		if (id == null) {
			return member.getId() == null ? null : first(db.queryForList("SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE MEMBERID=?", String.class, member.getId()));
		}
		if ("*".equals(id) || "public".equals(category)) return PUBLIC_MEMBER_ID;
		if (id.contains("+")) return first(db.queryForList("SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID=?", String.class, id));
		switch (category) {
		case "group":
			return profile(db, id, id, 1, null, false);
		case "community":
		case "community group":
			String name = first(StubsSupport.jdbc("communities").queryForList("SELECT NAME FROM SNCOMM.COMMUNITY WHERE COMMUNITY_UUID=?", String.class, id));
			if (name == null) return null;
			String communityMemberId = profile(db, id, name, 2, null, false);
			profile(db, communityMemberId + "+owner", name, 3, null, false);
			profile(db, communityMemberId + "+member", name, 3, null, false);
			return profile(db, communityMemberId + "+standalone", name, 3, null, false);
		default:
			Map<String, Object> e = first(StubsSupport.jdbc("profiles").queryForList(
					"SELECT PROF_DISPLAY_NAME, PROF_MAIL, PROF_MODE FROM EMPINST.EMPLOYEE WHERE PROF_GUID=?", id));
			return e == null ? null : profile(db, id, (String) e.get("PROF_DISPLAY_NAME"), 0, (String) e.get("PROF_MAIL"),
					e.get("PROF_MODE") != null && ((Number) e.get("PROF_MODE")).intValue() == 1);
		}
	}
}

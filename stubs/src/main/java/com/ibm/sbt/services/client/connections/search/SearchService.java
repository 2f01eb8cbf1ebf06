// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.search.SearchService: title search over the stand-ins' state (OA_NODE, SNCOMM.COMMUNITY, EMPINST.EMPLOYEE, the files), as the caller may see it.
package com.ibm.sbt.services.client.connections.search;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.client.base.StubsSupport;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.ibm.sbt.services.client.connections.files.FileService;
import com.ibm.sbt.services.endpoints.Endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchService extends BaseService {

	private static final long serialVersionUID = 1L;

	public SearchService(Endpoint endpoint) {
		super(endpoint);
	}

	public EntityList<Result> getResults(String query) throws ClientServicesException {
		return getResults(query, new HashMap<String, String>());
	}

	/** Parameter scope: activities, communities, profiles or files (else all); page and ps. */
	@SuppressWarnings("unchecked")
	public EntityList<Result> getResults(String query, Map<String, String> parameters) throws ClientServicesException {
		Map<String, String> params = new HashMap<String, String>(parameters);
		params.put("query", query);
		return (EntityList<Result>) send("GET", "/search/atom/mysearch", params, null, null).getData();
	}

	@Override
	public Response<?> serve(ClientService.Args args, String login) throws ClientServicesException {
		Map<String, String> params = args.getParameters();
		Map<String, Object> me = StubsSupport.employee(login);
		if (!args.getPath().endsWith("/mysearch")) {
			return super.serve(args, login);
		} else if (me == null) {
			return new Response<String>(403, "No profile for " + login);
		}
		String guid = (String) me.get("PROF_GUID"), scope = params.get("scope") == null ? "" : params.get("scope");
		// The query is reduced to one lowercase substring, with '*' and quotes dropped, and
		// matched only against titles or names. No query syntax is applied, unlike the SDK, which
		// sends the query to the Connections search server.
		String term = params.get("query") == null ? "" : params.get("query").replaceAll("[*\"]", "").trim().toLowerCase();
		String like = "%" + term.replace("%", "\\%").replace("_", "\\_") + "%";
		List<Result> found = new ArrayList<Result>();
		if (scope.matches("|activities|allconnections")) {
			// non-deleted nodes of the activities whose ACL holds the caller or the public
			for (Map<String, Object> row : StubsSupport.jdbc("activities").queryForList("SELECT n.NODEUUID, n.NAME FROM ACTIVITIES.OA_NODE n WHERE n.ISDELETED=0 AND n.ISHIDDEN=0"
					+ " AND n.NODETYPE NOT IN ('boards/meta', 'application/activityfield') AND LOWER(n.NAME) LIKE ?"
					+ " AND (n.ISPRIVATE=0 OR n.CREATEDBY IN (SELECT MEMBERID FROM ACTIVITIES.OA_MEMBERPROFILE WHERE EXID=?))"
					+ " AND n.ACTIVITYUUID IN (SELECT a.OBJECTUUID FROM ACTIVITIES.OA_ACLENTRY a JOIN ACTIVITIES.OA_MEMBERPROFILE p ON a.MEMBERID=p.MEMBERID"
					+ " WHERE p.EXID=? OR a.MEMBERID IN ('000000000000000000000000000000000001', '000000000000000000000000000000000005')) ORDER BY LOWER(n.NAME)", like, guid, guid)) {
				found.add(new Result((String) row.get("NODEUUID"), (String) row.get("NAME")));
			}
		}
		if (scope.matches("|communities|allconnections")) {
			List<String> visible = CommunityService.visibleCommunityIds(guid);
			for (Map<String, Object> row : StubsSupport.jdbc("communities").queryForList(
					"SELECT COMMUNITY_UUID, NAME FROM SNCOMM.COMMUNITY WHERE LOWER(NAME) LIKE ? ORDER BY LOWER(NAME)", like)) {
				if (visible.contains(row.get("COMMUNITY_UUID"))) {
					found.add(new Result((String) row.get("COMMUNITY_UUID"), (String) row.get("NAME")));
				}
			}
		}
		if (scope.matches("|profiles|allconnections")) {
			for (Map<String, Object> row : StubsSupport.jdbc("profiles").queryForList(
					"SELECT PROF_GUID, PROF_DISPLAY_NAME FROM EMPINST.EMPLOYEE WHERE PROF_STATE=0 AND LOWER(PROF_DISPLAY_NAME) LIKE ? ORDER BY LOWER(PROF_DISPLAY_NAME)", like)) {
				found.add(new Result((String) row.get("PROF_GUID"), (String) row.get("PROF_DISPLAY_NAME")));
			}
		}
		if (scope.matches("|files|allconnections")) {
			for (Map<String, Object> f : FileService.visibleItems(guid)) {
				if (((String) f.get("title")).toLowerCase().contains(term)) {
					found.add(new Result((String) f.get("id"), (String) f.get("title")));
				}
			}
		}
		return new Response<EntityList<Result>>(200, StubsSupport.page(found, params, args.getUrl()));
	}
}

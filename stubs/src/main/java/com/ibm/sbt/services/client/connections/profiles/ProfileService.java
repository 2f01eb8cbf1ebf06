// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.profiles.ProfileService: the signed-in user's profile and the people search, on EMPINST.EMPLOYEE (JNDI jdbc/profiles).
package com.ibm.sbt.services.client.connections.profiles;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.client.base.StubsSupport;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.endpoints.Endpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileService extends BaseService {

	private static final long serialVersionUID = 1L;

	private static final String URL = "/profiles/atom/";

	public ProfileService(Endpoint endpoint) {
		super(endpoint);
	}

	public String getMyUserId() throws ClientServicesException {
		return getMyProfile().getUserid();
	}

	public Profile getMyProfile() throws ClientServicesException {
		return (Profile) send("GET", URL + "profile.do?userid=@me", null, null, null).getData();
	}

	/**
	 * Parameters page, ps and either name (a word of the display name starts with it) or
	 * search ("field:abc* OR field:xyz*"; fields name/displayName, email/mail, uid/userid; no field = all).
	 */
	@SuppressWarnings("unchecked")
	public EntityList<Profile> searchProfiles(Map<String, String> parameters) throws ClientServicesException {
		return (EntityList<Profile>) send("GET", URL + "search.do", parameters, null, null).getData();
	}

	@Override
	public Response<?> serve(ClientService.Args args, String login) throws ClientServicesException {
		Map<String, String> params = args.getParameters();
		if (args.getPath().endsWith("/profile.do")) {
			Map<String, Object> me = StubsSupport.employee(login);
			return me == null ? new Response<String>(404, "No profile for " + login) : new Response<Profile>(200, profile(me));
		} else if (!args.getPath().endsWith("/search.do")) {
			return super.serve(args, login);
		}
		List<Profile> found = new ArrayList<Profile>();
		// Profiles come from this JDBC query and from matches, not from the Profiles server that
		// the SDK calls. Only display name, mail and uid are compared, each by word prefix, with
		// '*' and quotes removed.
		for (Map<String, Object> row : StubsSupport.jdbc("profiles").queryForList(
				"SELECT PROF_GUID, PROF_UID, PROF_DISPLAY_NAME, PROF_MAIL, PROF_MODE FROM EMPINST.EMPLOYEE WHERE PROF_STATE=0 ORDER BY LOWER(PROF_DISPLAY_NAME)")) {
			if (params.get("name") != null ? matches("name:" + params.get("name"), row) : params.get("search") != null && matches(params.get("search"), row)) {
				found.add(profile(row));
			}
		}
		return new Response<EntityList<Profile>>(200, StubsSupport.page(found, params, args.getUrl()));
	}

	private static boolean matches(String query, Map<String, Object> row) {
		for (String term : query.split("(?i)\\s+OR\\s+")) {
			int colon = term.indexOf(':');
			String field = colon < 0 ? "" : term.substring(0, colon).toLowerCase();
			String value = term.substring(colon + 1).replace("*", "").replace("\"", "").trim().toLowerCase();
			String[] columns = field.matches("(display)?name") ? new String[] { "PROF_DISPLAY_NAME" } : field.matches("e?mail") ? new String[] { "PROF_MAIL" }
					: field.matches("uid|userid") ? new String[] { "PROF_UID" } : field.isEmpty() ? new String[] { "PROF_DISPLAY_NAME", "PROF_MAIL", "PROF_UID" } : new String[0];
			for (String column : columns) {
				Object v = row.get(column);
				if (!value.isEmpty() && v != null && (" " + v.toString().toLowerCase()).contains(" " + value)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Profile profile(Map<String, Object> row) {
		return new Profile((String) row.get("PROF_GUID"), (String) row.get("PROF_DISPLAY_NAME"), (String) row.get("PROF_MAIL"),
				((Number) row.get("PROF_MODE")).intValue() == 1);
	}
}

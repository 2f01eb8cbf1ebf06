// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.activitystreams.ActivityStreamService: entries posted to the activity streams, kept in memory with their ids; streams read back per user.
package com.ibm.sbt.services.client.connections.activitystreams;

import com.ibm.commons.util.io.json.JsonJavaArray;
import com.ibm.commons.util.io.json.JsonJavaObject;
import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.client.base.StubsSupport;
import com.ibm.sbt.services.endpoints.Endpoint;
import com.ibm.sbt.services.endpoints.EndpointFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityStreamService extends BaseService {

	private static final long serialVersionUID = 1L;

	private static final String URL = "/connections/opensocial/basic/rest/activitystreams/";
	/** Every posted entry: the payload with "id" and "published", plus the stream it was posted to under "stream" (recipient GUID or @public, group, application). */
	private static final List<JsonJavaObject> ENTRIES = new CopyOnWriteArrayList<JsonJavaObject>();

	public ActivityStreamService(Endpoint endpoint) {
		super(endpoint);
	}

	/** On the endpoint configured under that name (EndpointFactory). */
	public ActivityStreamService(String endpointName) {
		this(EndpointFactory.getEndpointFromEnvironment(endpointName, null));
	}

	/** Posts to the caller's own stream; the recipients come from openSocial.deliverTo. */
	public String postEntry(JsonJavaObject payload) throws ClientServicesException {
		return postEntry("@me", "@all", "@all", payload);
	}

	/** Posts to the stream user (@me, @public or a profile GUID) / group / app and returns the new entry's id. */
	public String postEntry(String user, String group, String app, JsonJavaObject payload) throws ClientServicesException {
		return (String) send("POST", URL + user + "/" + group + "/" + app, null, null, payload).getData();
	}

	@Override
	public Response<?> serve(ClientService.Args args, String login) throws ClientServicesException {
		String path = args.getPath();
		JsonJavaObject read = "GET".equals(args.getMethod()) ? stream(login, args.getUrl()) : null;
		if (read != null || !"POST".equals(args.getMethod()) || !path.contains(URL) || !(args.getContent() instanceof JsonJavaObject)) {
			return read != null ? new Response<JsonJavaObject>(200, read) : super.serve(args, login);
		}
		String[] segments = path.substring(path.indexOf(URL) + URL.length()).split("/");
		Map<String, Object> me = StubsSupport.employee(login);
		if (me == null || segments.length < 3) {
			return new Response<String>(me == null ? 403 : 400, "Cannot post to " + path);
		}
		String recipient = "@me".equals(segments[0]) ? (String) me.get("PROF_GUID") : segments[0];
		if (!"@public".equals(recipient) && StubsSupport.jdbc("profiles").queryForObject(
				"SELECT COUNT(*) FROM EMPINST.EMPLOYEE WHERE PROF_GUID=? AND PROF_STATE=0", Integer.class, recipient) == 0) {
			return new Response<String>(404, "No such user " + recipient);
		}
		JsonJavaObject entry = new JsonJavaObject();
		entry.putAll((JsonJavaObject) args.getContent());
		String id = "urn:lsid:lconn.ibm.com:activitystreams.story:" + UUID.randomUUID();
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		entry.put("id", id);
		entry.put("published", iso.format(new Date()));
		JsonJavaObject stream = new JsonJavaObject();
		stream.put("user", recipient);
		stream.put("group", segments[1]);
		stream.put("app", segments[2]);
		stream.put("poster", me.get("PROF_GUID"));
		entry.put("stream", stream);
		ENTRIES.add(entry);
		return new Response<String>(200, id);
	}

	/**
	 * Stand-in only: the stream at an activity-stream url (…/activitystreams/{user}/{group}/{app}) as the directory user login
	 * reads it, newest first: entries posted to that user (@me = login) or to @public, or delivered to the user (openSocial.deliverTo, to);
	 * group @all or the group posted to, app @all/ALL or the app posted to. null when the url is no stream.
	 */
	public static JsonJavaObject stream(String login, String url) {
		String path = new ClientService.Args("GET", url, null, null, null).getPath();
		Map<String, Object> me = StubsSupport.employee(login);
		if (!path.contains(URL) || me == null) {
			return null;
		}
		String[] segments = (path.substring(path.indexOf(URL) + URL.length()) + "/@all/@all/@all").split("/");
		String user = "@me".equals(segments[0]) ? (String) me.get("PROF_GUID") : segments[0];
		JsonJavaArray list = new JsonJavaArray();
		for (JsonJavaObject entry : ENTRIES) {
			Map<?, ?> stream = (Map<?, ?>) entry.get("stream");
			boolean toUser = user.equals(stream.get("user")) || "@public".equals(stream.get("user")) || recipients(entry.get("to")).contains(user)
					|| entry.get("openSocial") instanceof Map && recipients(((Map<?, ?>) entry.get("openSocial")).get("deliverTo")).contains(user);
			if (toUser && ("@all".equals(segments[1]) || segments[1].equals(stream.get("group")))
					&& (segments[2].matches("@all|ALL") || segments[2].equals(stream.get("app")))) {
				list.add(0, entry);
			}
		}
		JsonJavaObject result = new JsonJavaObject();
		result.put("totalResults", list.size());
		result.put("list", list);
		return result;
	}

	/** The ids of a list of {objectType, id} recipients. */
	private static List<Object> recipients(Object list) {
		List<Object> ids = new ArrayList<Object>();
		if (list instanceof Collection) {
			for (Object o : (Collection<?>) list) {
				if (o instanceof Map) ids.add(((Map<?, ?>) o).get("id"));
			}
		}
		return ids;
	}
}

// Stand-in for IBM SBT SDK com.ibm.sbt.services.client.connections.files.FileService: files and folders in memory, seeded from /stubs/files.json; the feeds' paging, search, sort and filter parameters; per-user nonces.
package com.ibm.sbt.services.client.connections.files;

import com.ibm.sbt.services.client.ClientService;
import com.ibm.sbt.services.client.ClientServicesException;
import com.ibm.sbt.services.client.Response;
import com.ibm.sbt.services.client.base.BaseService;
import com.ibm.sbt.services.client.base.StubsSupport;
import com.ibm.sbt.services.client.base.datahandlers.EntityList;
import com.ibm.sbt.services.client.connections.communities.CommunityService;
import com.ibm.sbt.services.endpoints.Endpoint;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class FileService extends BaseService {

	private static final long serialVersionUID = 1L;

	private static final String URL = "/files/basic/api/";
	/** The items: id, title, category (document|collection), visibility (public|shared|private), owner and sharedWith/pinnedBy (profile GUIDs), community, folders (of a document), created, updated. */
	private static final List<Map<String, Object>> ITEMS;
	private static final Map<String, String> NONCES = new ConcurrentHashMap<String, String>();
	static {
		// The items are read once, at class load, from a JSON resource on the classpath and are
		// kept only in memory. This stub never contacts a Files server, whereas the SDK's
		// FileService sends each call as a REST request to the Connections endpoint.
		try (InputStream in = FileService.class.getResourceAsStream("/stubs/files.json")) {
			ITEMS = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true).readValue(in, new TypeReference<List<Map<String, Object>>>() { });
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read /stubs/files.json", e);
		}
	}

	public FileService(Endpoint endpoint) {
		super(endpoint);
	}

	public File getFile(String fileId) throws ClientServicesException {
		return (File) send("GET", URL + "myuserlibrary/document/" + fileId + "/entry", null, null, null).getData();
	}

	public File getFolder(String folderId) throws ClientServicesException {
		return (File) send("GET", URL + "collection/" + folderId + "/entry", null, null, null).getData();
	}

	/** A new nonce for the caller; the Activities stand-in accepts it as X-Update-Nonce (checkNonce). */
	public String getNonce() throws ClientServicesException {
		return (String) send("GET", URL + "nonce", null, null, null).getData();
	}

	/** Stand-in only: true when nonce is the last one issued to login. */
	public static boolean checkNonce(String login, String nonce) {
		return nonce != null && login != null && nonce.equals(NONCES.get(login));
	}

	public EntityList<File> getMyFiles(Map<String, String> parameters) throws ClientServicesException {
		return feed("myuserlibrary/feed", parameters);
	}

	public EntityList<File> getPinnedFiles(Map<String, String> parameters) throws ClientServicesException {
		return feed("myfavorites/documents/feed", parameters);
	}

	public EntityList<File> getPinnedFolders(Map<String, String> parameters) throws ClientServicesException {
		return feed("myfavorites/collections/feed", parameters);
	}

	/** Folders the caller has added files to. */
	public EntityList<File> getFoldersWithRecentlyAddedFiles(Map<String, String> parameters) throws ClientServicesException {
		return feed("collections/addedto/feed", parameters);
	}

	/** Folders the caller can see, filtered by creator, sharedWithMe, visibility. */
	public EntityList<File> getPublicFolders(Map<String, String> parameters) throws ClientServicesException {
		return feed("collections/feed", parameters);
	}

	public EntityList<File> getPublicFiles(Map<String, String> parameters) throws ClientServicesException {
		return feed("documents/feed", parameters);
	}

	/** Files shared with the caller; with direction=outbound the caller's files shared with others. */
	public EntityList<File> getFilesSharedWithMe(Map<String, String> parameters) throws ClientServicesException {
		return feed("documents/shared/feed", parameters);
	}

	public EntityList<File> getPublicUserFiles(String userId, Map<String, String> parameters) throws ClientServicesException {
		return feed("userlibrary/" + userId + "/feed", parameters);
	}

	public EntityList<File> getCommunityFiles(String communityId, Map<String, String> parameters) throws ClientServicesException {
		return feed("communitylibrary/" + communityId + "/feed", parameters);
	}

	/** All items of a community (files and folders; category narrows). */
	public EntityList<File> getCommunitySharedFiles(String communityId, Map<String, String> parameters) throws ClientServicesException {
		return feed("communitycollection/" + communityId + "/feed", parameters);
	}

	@SuppressWarnings("unchecked")
	private EntityList<File> feed(String path, Map<String, String> parameters) throws ClientServicesException {
		return (EntityList<File>) send("GET", URL + path, parameters, null, null).getData();
	}

	/** Stand-in only: the items a profile GUID may read (public, own, shared with it, or of a community it may read). */
	public static List<Map<String, Object>> visibleItems(final String guid) {
		final List<String> communities = CommunityService.visibleCommunityIds(guid);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : ITEMS) {
			if ("public".equals(f.get("visibility")) || guid.equals(f.get("owner")) || list(f, "sharedWith").contains(guid) || communities.contains(f.get("community"))) {
				result.add(f);
			}
		}
		return result;
	}

	@Override
	public Response<?> serve(ClientService.Args args, String login) throws ClientServicesException {
		Map<String, Object> me = StubsSupport.employee(login);
		if (me == null) {
			return new Response<String>(403, "No profile for " + login);
		}
		final String guid = (String) me.get("PROF_GUID");
		final Map<String, String> params = args.getParameters();
		String rest = args.getPath().substring(args.getPath().indexOf(URL) + URL.length()), key = rest, id = null;
		if (rest.matches("(userlibrary|communitylibrary|communitycollection|collection)/[^/]+/(feed|entry)")) {
			key = rest.substring(0, rest.indexOf('/'));
			id = rest.split("/")[1];
		} else if (rest.matches("myuserlibrary/document/[^/]+/entry")) {
			key = "document";
			id = rest.split("/")[2];
		}
		final String itemId = id;
		Predicate<Map<String, Object>> doc = f -> "document".equals(f.get("category")), col = f -> "collection".equals(f.get("category"));
		Predicate<Map<String, Object>> mine = f -> guid.equals(f.get("owner")), isPublic = f -> "public".equals(f.get("visibility"));
		Predicate<Map<String, Object>> select;
		List<Map<String, Object>> items = visibleItems(guid);
		switch (key) {
		case "nonce":
			// This stub creates the nonce itself as a random UUID and keeps only the latest one
			// for each login, whereas the SDK asks the Files server for it.
			String nonce = UUID.randomUUID().toString();
			NONCES.put(login, nonce);
			return new Response<String>(200, nonce);
		case "document":
		case "collection":
			for (Map<String, Object> f : items) {
				if (f.get("id").equals(itemId) && f.get("category").equals(key)) {
					return new Response<File>(200, file(f));
				}
			}
			return new Response<String>(404, key + " " + itemId);
		case "myuserlibrary/feed": select = doc.and(mine); break;
		case "myfavorites/documents/feed": select = doc.and(f -> list(f, "pinnedBy").contains(guid)); break;
		case "myfavorites/collections/feed": select = col.and(f -> list(f, "pinnedBy").contains(guid)); break;
		case "collections/addedto/feed":
			select = col.and(c -> ITEMS.stream().anyMatch(d -> guid.equals(d.get("owner")) && list(d, "folders").contains(c.get("id"))));
			break;
		case "collections/feed": select = col; break;
		case "documents/feed": select = doc.and(isPublic); break;
		case "documents/shared/feed":
			select = "outbound".equals(params.get("direction")) ? doc.and(mine).and(f -> !list(f, "sharedWith").isEmpty()) : doc.and(f -> list(f, "sharedWith").contains(guid));
			break;
		case "userlibrary": select = doc.and(isPublic).and(f -> itemId.equals(f.get("owner"))); break;
		case "communitylibrary":
		case "communitycollection":
			if (!CommunityService.visibleCommunityIds(guid).contains(itemId)) {
				return new Response<String>(403, "Community " + itemId);
			}
			select = "communitylibrary".equals(key) ? doc : f -> true;
			select = select.and(f -> itemId.equals(f.get("community")));
			break;
		default:
			return super.serve(args, login);
		}
		// Search here matches only titles in which some space-separated word starts with the term,
		// after every '*' is removed, rather than handing the query to the server's search.
		final String search = params.get("search") == null ? null : " " + params.get("search").replace("*", "").trim().toLowerCase();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : items) {
			String title = ((String) f.get("title")).toLowerCase();
			if (select.test(f) && matches(params, "creator", f.get("owner")) && matches(params, "visibility", f.get("visibility")) && matches(params, "category", f.get("category"))
					&& (!"true".equals(params.get("sharedWithMe")) || list(f, "sharedWith").contains(guid))
					&& (search == null || (" " + title).contains(search)) && (params.get("title") == null || title.contains(params.get("title").toLowerCase()))) {
				found.add(f);
			}
		}
		final String sortBy = params.get("sortBy") == null ? "updated" : "modified".equals(params.get("sortBy")) ? "updated" : params.get("sortBy");
		Comparator<Map<String, Object>> order = Comparator.comparing(f -> String.valueOf(f.get(sortBy)).toLowerCase());
		Collections.sort(found, "asc".equalsIgnoreCase(params.get("sortOrder")) ? order : order.reversed());
		List<File> files = new ArrayList<File>();
		for (Map<String, Object> f : found) {
			files.add(file(f));
		}
		return new Response<EntityList<File>>(200, StubsSupport.page(files, params, args.getUrl()));
	}

	private static boolean matches(Map<String, String> params, String name, Object value) {
		return params.get(name) == null || params.get(name).equals(value);
	}

	@SuppressWarnings("unchecked")
	private static List<String> list(Map<String, Object> item, String name) {
		return item.get(name) == null ? Collections.<String>emptyList() : (List<String>) item.get(name);
	}

	/** The entity with the host's links: the item's page, and for a document its download. */
	private File file(Map<String, Object> f) {
		String base = endpoint.getUrl() == null ? "" : endpoint.getUrl(), id = (String) f.get("id");
		boolean document = "document".equals(f.get("category"));
		Object library = f.get("community") != null ? f.get("community") : f.get("owner");
		return new File(id, (String) f.get("title"), (String) f.get("category"), (String) f.get("visibility"),
				base + "/files/app#/" + (document ? "file/" : "folder/") + id,
				document ? base + URL + "library/" + library + "/document/" + id + "/media" : null);
	}
}

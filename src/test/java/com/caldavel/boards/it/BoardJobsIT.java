/*
 * Drives the running server over HTTP as different users. It checks board listings, search,
 * community boards, the fixExternal page, to-dos and the merged configuration. Each test builds
 * request bodies with the small JSON string helpers and posts them through create. It then reads
 * lists through array and finds entries with byName. Names carry a per-test random tag, so boards
 * left from earlier runs or other tests do not match. The community ids and the user GUID refer to
 * data the server already holds.
 */
package com.caldavel.boards.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Board lists, title search, the external-board fix, a board's community, to-dos and the start-up merge, through HTTP. */
public class BoardJobsIT {

	private static final String FALCON = "c0000000-0000-4000-8000-000000000001"; // public, internal: alice owner, bob member
	private static final String LEADERSHIP = "c0000000-0000-4000-8000-000000000002"; // private, external: admin owner
	private static final String ALICE_GUID = "a0000000-0000-4000-8000-000000000002";

	/**
	 * Eight hex characters of a random UUID. JUnit creates a new instance for each test method, so
	 * each test gets its own tag.
	 */
	private final String tag = UUID.randomUUID().toString().substring(0, 8);

	@Test
	public void myBoardsCarryTaskCountsAndTemplatesOrArchivedOnRequest() throws Exception {
		String plan = "Plan " + tag, template = "Template " + tag, gone = "Gone " + tag;
		// One list with three cards: one completed, one due at epoch millisecond 1000000000000 (in
		// the past), and one plain. These give the 3 / 1 / 1 counts asserted below.
		create("alice", board(plan, list("To do", card("done", ",\"completed\":1") + "," + card("late", ",\"dueDate\":1000000000000") + "," + card("open", ""))));
		// replace swaps every '{'. With no children the body has only one, so the template flag
		// lands on the board object alone.
		assertEquals(201, Http.post("alice", "/node?createTemplate=true", board(template, "").replace("{", "{\"template\":1,")).status);
		// The board is created and then deleted; from here on it should appear only when deleted
		// boards are requested.
		assertEquals(200, Http.delete("alice", "/node/" + create("alice", board(gone, ""))).status);

		JSONArray mine = array("alice", "/boards/my");
		JSONObject board = byName(mine, plan);
		assertEquals(3, board.getInt("numTasks"));
		assertEquals(1, board.getInt("numTasksCompleted"));
		assertEquals(1, board.getInt("numTasksOverdue"));
		assertEquals("OWNER", board.getString("currentUserRole"));
		// The default listing leaves templates out; template=true brings them in.
		assertNull(byName(mine, template));
		assertNotNull(byName(array("alice", "/boards/my?template=true"), template));
		assertNull(byName(array("alice", "/boards/my?deleted=false"), gone));
		// The /boards?type=my form with deleted=true is the one that lists the deleted board.
		assertNotNull(byName(array("alice", "/boards?type=my&deleted=true"), gone));
		assertNull("private to alice", byName(array("bob", "/boards/all"), plan));
	}

	@Test
	public void communityBoardIsPublicListedForItsCommunityAndPinnable() throws Exception {
		String name = "Falcon plan " + tag;
		String id = create("alice", communityBoard(name, FALCON));

		// The public list shows the board to a member of its community, with the community's name
		// and the MEMBER role.
		JSONObject listed = byName(array("bob", "/boards/public"), name);
		assertEquals("Falcon Project", listed.getJSONObject("community").getString("communityName"));
		assertEquals("MEMBER", listed.getString("currentUserRole"));
		assertNotNull(byName(array("bob", "/boards/community/" + FALCON), name));
		assertNull(byName(array("bob", "/boards/pinned"), name));

		// The user meta defines category 7 and marks the new board as pinned in it. After it is
		// saved, the board shows in both the pinned and the categories lists.
		String meta = "{\"boardTileCategories\":[{\"id\":7,\"name\":\"Work\"}],\"boardUserConfigs\":[{\"id\":\"" + id + "\",\"isPinned\":true,\"categoryIds\":[7]}]}";
		assertEquals(200, Http.post("bob", "/users/current/meta", meta).status);
		assertNotNull(byName(array("bob", "/boards/pinned"), name));
		assertNotNull(byName(array("bob", "/boards/categories"), name));
	}

	@Test
	public void searchAndTypeaheadFindTitlesTheUserMayRead() throws Exception {
		String name = "Heron " + tag;
		String id = create("alice", board(name, ""));
		// Search on "HERON" finds "Heron", so matching ignores case; %20 encodes the space.
		// Typeahead is given the tag alone. A user without access gets empty results from both
		// paths.
		for (String path : new String[] { "/boards/search?value=HERON%20" + tag, "/boards/typeahead?value=" + tag }) {
			JSONArray found = array("alice", path);
			assertEquals(1, found.length());
			assertEquals(id, found.getJSONObject(0).getString("id"));
			assertEquals(0, array("bob", path).length());
		}
		create("alice", communityBoard("Kite " + tag, FALCON));
		assertEquals("bob is a Falcon member", 1, array("bob", "/boards/search?value=kite%20" + tag).length());
		// role=owner limits search to boards the caller owns, so the same title is no longer
		// found.
		assertEquals(0, array("bob", "/boards/search?value=kite%20" + tag + "&role=owner").length());
	}

	@Test
	public void externalBoardOutsideAnExternalCommunityIsListedThenMarkedInternal() throws Exception {
		String name = "Outpost " + tag;
		String id = create("admin", communityBoard(name, LEADERSHIP));
		// fixExternal answers with a page body, and each check here looks for the board name in
		// that text.
		assertFalse("rightly external", Http.get("admin", "/boards/fixExternal").body.contains(name));

		// the community's owners leave the board: it stays marked external without an external community behind it
		JSONArray members = array("admin", "/node/" + id + "/members");
		// Each member entry whose type is ActivityCommunityOwners is removed by its memberId.
		for (int i = 0; i < members.length(); i++) {
			if ("ActivityCommunityOwners".equals(members.getJSONObject(i).optString("type")))
				assertEquals(200, Http.delete("admin", "/node/" + id + "/members/" + members.getJSONObject(i).getString("memberId")).status);
		}
		// Without confirm, the page only lists the board. With confirm=true it lists the board and
		// marks it internal, so the third call no longer lists it.
		assertTrue(Http.get("admin", "/boards/fixExternal").body.contains(name));
		assertTrue(Http.get("admin", "/boards/fixExternal?confirm=true").body.contains(name));
		assertFalse("marked internal", Http.get("admin", "/boards/fixExternal").body.contains(name));
	}

	@Test
	public void boardsCommunityIsNamedToItsReadersOnly() throws Exception {
		String id = create("alice", communityBoard("Falcon notes " + tag, FALCON));
		Http community = Http.get("bob", "/node/" + id + "/community");
		assertEquals(200, community.status);
		JSONObject info = new JSONObject(community.body);
		assertEquals(FALCON, info.getString("communityId"));
		assertEquals("Falcon Project", info.getString("communityName"));

		String own = create("alice", board("Own " + tag, ""));
		// The endpoint gives 403 to a user without access. It gives 404 both for an owned board
		// with no community and for an id that matches no board.
		assertEquals(403, Http.get("bob", "/node/" + own + "/community").status);
		assertEquals("no community", 404, Http.get("alice", "/node/" + own + "/community").status);
		assertEquals("unknown board", 404, Http.get("alice", "/node/" + UUID.randomUUID() + "/community").status);
	}

	@Test
	public void toDosListTheAssignedCardForTheUserAndTheBoard() throws Exception {
		String assigned = "Call " + tag;
		// The first card is assigned to the user by GUID; the second has no assignee.
		String id = create("alice", board("Tasks " + tag,
				list("Now", card(assigned, ",\"assignedToUsers\":[{\"userId\":\"" + ALICE_GUID + "\"}]") + "," + card("Spare " + tag, ""))));

		JSONObject mine = byName(array("alice", "/todos/my"), assigned);
		assertEquals("Alice Archer", mine.getJSONArray("assignedToUsers").getJSONObject(0).getString("name"));
		assertEquals("Tasks " + tag, mine.getJSONArray("ancestors").getJSONObject(0).getString("ancestorName"));
		JSONArray onBoard = array("alice", "/todos/assigned/" + id);
		assertEquals(1, onBoard.length());
		assertEquals(assigned, onBoard.getJSONObject(0).getString("name"));
		// The all to-dos listing counts both cards on the board, assigned or not.
		assertEquals(2, array("alice", "/todos/all/" + id).length());

		assertEquals(403, Http.get("bob", "/todos/assigned/" + id).status);
		// A to-do type the server does not know gives 400.
		assertEquals(400, Http.get("alice", "/todos/someday").status);
	}

	@Test
	public void startUpMergedTheCustomisationFolderIntoTheSettings() throws Exception {
		// Reads the appProperties object from the /config response.
		JSONObject app = new JSONObject(Http.get("alice", "/config").body).getJSONObject("appProperties");
		assertEquals("merged from the customisation folder", app.getString("boardsCustomNote"));
		assertEquals("default kept", "lcLang", app.getString("lang_cookie"));
	}

	// ---- helpers

	private static String board(String name, String children) {
		// Names go in unescaped, so they must not contain quotes or backslashes. childNodes is
		// left out entirely when children is empty.
		return "{\"name\":\"" + name + "\",\"commonType\":\"activity\"" + (children.isEmpty() ? "" : ",\"childNodes\":[" + children + "]") + "}";
	}

	private static String communityBoard(String name, String communityId) {
		return "{\"name\":\"" + name + "\",\"commonType\":\"communityActivity\",\"communityId\":\"" + communityId + "\"}";
	}

	private static String list(String name, String cards) {
		return "{\"name\":\"" + name + "\",\"commonType\":\"section\",\"childNodes\":[" + cards + "]}";
	}

	/**
	 * more is raw JSON appended after commonType. It must start with a comma, or be empty.
	 */
	private static String card(String name, String more) {
		return "{\"name\":\"" + name + "\",\"commonType\":\"task\"" + more + "}";
	}

	/**
	 * Asserts 201, with the response body as the failure message, then returns the id from the
	 * response JSON.
	 */
	private static String create(String user, String json) throws Exception {
		Http created = Http.post(user, "/node", json);
		assertEquals(created.body, 201, created.status);
		return new JSONObject(created.body).getString("id");
	}

	/**
	 * Fails with the path and body as the message unless the status is 200. The body must parse as
	 * a JSON array.
	 */
	private static JSONArray array(String user, String path) throws Exception {
		Http got = Http.get(user, path);
		assertEquals(path + " " + got.body, 200, got.status);
		return new JSONArray(got.body);
	}

	/**
	 * Returns the first item with exactly that name, or null. Items without a name compare as an
	 * empty string through optString.
	 */
	private static JSONObject byName(JSONArray items, String name) {
		for (int i = 0; i < items.length(); i++) {
			if (name.equals(items.getJSONObject(i).optString("name")))
				return items.getJSONObject(i);
		}
		return null;
	}
}

/*
 * Integration tests that drive the board API over HTTP as named test users and check the JSON that
 * comes back. Each test builds its own board through board(), so tests never share nodes. The
 * json, read and child helpers check the status, parse the reply and find a direct child by name.
 * The tests cover tree shape, edits and moves, trash and restore, the change feed and long poll,
 * and refused or malformed requests with their Warning codes. The three user-id constants are
 * compared against the userId fields in replies.
 */
package com.caldavel.boards.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

/** Boards, lists and cards through /node and /nodes: read, create, edit, move, archive, changes and the long poll. */
public class NodeJobsIT {

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String BOB = "a0000000-0000-4000-8000-000000000003";
	private static final String ALICE = "a0000000-0000-4000-8000-000000000002";
	private static final String ADMIN = "a0000000-0000-4000-8000-000000000001";

	/**
	 * The status is checked before parsing, with the body as the failure message, so a failed
	 * request shows the server's reply instead of a parse error.
	 */
	private static JsonNode json(Http http, int status) throws Exception {
		assertEquals(http.body, status, http.status);
		return JSON.readTree(http.body);
	}

	/** A board of alice's with lists "A" and "B"; list A holds one card with tags, a field, bob assigned and the given description. */
	private static JsonNode board(String description) throws Exception {
		// The description is spliced in raw, so callers must pass text without quotes or
		// backslashes or the JSON breaks.
		String card = "{\"name\":\"Card\",\"commonType\":\"task\",\"tags\":[\"red\",\"blue\"],\"description\":\"" + description + "\","
				+ "\"assignedToUsers\":[{\"userId\":\"" + BOB + "\"}],\"fields\":[{\"name\":\"Size\",\"description\":\"XL\",\"commonType\":\"field\"}]}";
		// A random UUID in the board name keeps boards apart across tests and runs; the positions
		// 1 and 2 order list A before list B.
		String body = "{\"name\":\"Nodes " + UUID.randomUUID() + "\",\"commonType\":\"activity\",\"childNodes\":["
				+ "{\"name\":\"A\",\"commonType\":\"section\",\"position\":1,\"childNodes\":[" + card + "]},"
				+ "{\"name\":\"B\",\"commonType\":\"section\",\"position\":2}]}";
		return json(Http.post("alice", "/node", body), 201);
	}

	private static JsonNode read(String id) throws Exception {
		return json(Http.get("alice", "/node/" + id), 200);
	}

	/**
	 * Looks only one level down and returns the first direct child with that name. It returns null
	 * when nothing matches or when there is no childNodes array, because path() then yields an
	 * empty node, so nested lookups chain two calls.
	 */
	private static JsonNode child(JsonNode node, String name) {
		for (JsonNode c : node.path("childNodes")) {
			if (name.equals(c.path("name").getTextValue())) return c;
		}
		return null;
	}

	@Test
	public void createReadAndTemplate() throws Exception {
		// 1950 x's plus "END" makes 1953 characters, longer than the 1900 characters a plain read
		// returns at 65, so the tail only survives through the stored full content.
		String longText = new String(new char[1950]).replace('\0', 'x') + "END";
		String id = board(longText).path("id").getTextValue();

		JsonNode read = read(id);
		assertEquals("activity", read.path("commonType").getTextValue());
		assertEquals(2, read.path("childNodes").size());
		JsonNode card = child(child(read, "A"), "Card");
		// The tags come back as blue then red, although they were sent as red then blue.
		assertEquals("[\"blue\",\"red\"]", card.path("tags").toString());
		assertEquals("XL", card.path("fields").get(0).path("description").getTextValue());
		assertEquals(BOB, card.path("assignedToUsers").get(0).path("userId").getTextValue());
		assertEquals(longText.substring(0, 1900), card.path("description").getTextValue());
		// The card carries a descRefId alongside the cut description; the copy made from a
		// template at 73 gets all 1953 characters back.
		assertNotNull(card.path("descRefId").getTextValue());

		// Passing createTemplate=true with templateId set to the board marks the result as a
		// template (1); the copy at 70 made from that template is a normal board (0).
		JsonNode template = json(Http.post("alice", "/node?createTemplate=true", "{\"name\":\"T " + id + "\",\"commonType\":\"activity\",\"templateId\":\"" + id + "\"}"), 201);
		assertEquals(1, template.path("template").getIntValue());
		JsonNode copy = json(Http.post("alice", "/node", "{\"name\":\"C " + id + "\",\"commonType\":\"activity\",\"templateId\":\"" + template.path("id").getTextValue() + "\"}"), 201);
		assertEquals(0, copy.path("template").getIntValue());
		JsonNode copied = child(child(copy, "A"), "Card");
		assertEquals("the long description comes whole from the template's content", longText, copied.path("description").getTextValue());
		assertEquals(BOB, copied.path("assignedToUsers").get(0).path("userId").getTextValue());
	}

	@Test
	public void editMoveCompleteAssign() throws Exception {
		JsonNode board = board("short");
		String listB = child(board, "B").path("id").getTextValue();
		String card = child(child(board, "A"), "Card").path("id").getTextValue();

		// The body repeats the card id that is in the path, and the refused request at 162 shows
		// that a mismatch is rejected.
		assertEquals(200, Http.put("alice", "/node/" + card, "{\"id\":\"" + card + "\",\"parentId\":\"" + listB + "\"}").status);
		assertEquals(1, json(Http.put("alice", "/node/" + card, "{\"completed\":1}"), 200).path("completed").getIntValue());
		JsonNode assigned = json(Http.put("alice", "/node/" + card, "{\"assignedToUsers\":[{\"userId\":\"" + ALICE + "\"}]}"), 200);
		assertEquals(ALICE, assigned.path("assignedToUsers").get(0).path("userId").getTextValue());
		assertEquals("Card", child(child(read(board.path("id").getTextValue()), "B"), "Card").path("name").getTextValue());

		// /nodes/{board} takes an array of partial edits and returns one entry per edit, hence the
		// size of 2; B is renamed B2 here.
		JsonNode edited = json(Http.put("alice", "/nodes/" + board.path("id").getTextValue(), "[{\"id\":\"" + listB + "\",\"name\":\"B2\"},{\"id\":\""
				+ child(board, "A").path("id").getTextValue() + "\",\"name\":\"A2\"}]"), 200);
		assertEquals(2, edited.size());

		JsonNode other = board("other");
		String otherList = child(other, "A").path("id").getTextValue();
		// A move to another board sends both the new parentId and boardId, and the reply's boardId
		// shows the card now belongs to the other board.
		JsonNode moved = json(Http.put("alice", "/node/" + card, "{\"parentId\":\"" + otherList + "\",\"boardId\":\"" + other.path("id").getTextValue() + "\"}"), 200);
		assertEquals(other.path("id").getTextValue(), moved.path("boardId").getTextValue());
		JsonNode after = read(board.path("id").getTextValue());
		// Renamed list B2 is empty after the move, and the other board's list A now holds its own
		// card plus the moved one, so 2.
		assertEquals(0, child(after, "B2").path("childNodes").size());
		assertEquals(2, child(read(other.path("id").getTextValue()), "A").path("childNodes").size());
	}

	@Test
	public void archiveTrashRestore() throws Exception {
		JsonNode board = board("short");
		String id = board.path("id").getTextValue();
		String list = child(board, "A").path("id").getTextValue();
		String card = child(child(board, "A"), "Card").path("id").getTextValue();

		// Deleting the list also trashes its card, so the trash holds 2 entries and a read of the
		// board no longer shows list A.
		assertTrue(json(Http.delete("alice", "/node/" + list), 200).path("success").getBooleanValue());
		JsonNode trash = json(Http.get("alice", "/node/" + id + "/trash"), 200);
		assertEquals("the list and its card", 2, trash.size());
		assertEquals(null, child(read(id), "A"));

		// Setting deleted to 0 on the card alone also brings back its parent list, so the trash
		// ends up empty.
		assertEquals(200, Http.put("alice", "/node/" + card, "{\"deleted\":0}").status);
		assertEquals("restoring the card restores its list", 0, json(Http.get("alice", "/node/" + id + "/trash"), 200).size());
		assertEquals("Card", child(child(read(id), "A"), "Card").path("name").getTextValue());
	}

	@Test
	public void changesAndLongPoll() throws Exception {
		JsonNode board = board("short");
		String id = board.path("id").getTextValue();
		String list = child(board, "B").path("id").getTextValue();
		// One millisecond is taken off so a rename in the same millisecond still counts as after
		// since. A lastUpdated one minute in the future at 129 must return no nodes.
		long since = System.currentTimeMillis() - 1;
		assertEquals(200, Http.put("alice", "/node/" + list, "{\"name\":\"Renamed\"}").status);
		JsonNode changes = json(Http.get("alice", "/node/" + id + "/changes?lastUpdated=" + since), 200);
		assertEquals(id, changes.path("boardId").getTextValue());
		assertTrue(changes.toString(), changes.path("nodes").toString().contains("\"Renamed\""));
		assertEquals(0, json(Http.get("alice", "/node/" + id + "/changes?lastUpdated=" + (System.currentTimeMillis() + 60000)), 200).path("nodes").size());

		// The long poll runs on its own thread because /updates/{id} waits for a change. The loop
		// renames the list every 500 ms, up to 10 times, until the poll returns, so a change lands
		// while the poll is waiting. shutdownNow in finally stops the thread whatever the outcome.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			Future<Http> poll = pool.submit(() -> Http.get("alice", "/updates/" + id));
			for (int i = 0; i < 10 && !poll.isDone(); i++) {
				Thread.sleep(500);
				Http.put("alice", "/node/" + list, "{\"name\":\"Poll " + i + "\"}");
			}
			Http answer = poll.get();
			assertEquals(200, answer.status);
			// Any of the "Poll i" names is accepted, since it is not known which rename woke the
			// poll.
			assertTrue(answer.body, answer.body.contains("\"boardId\":\"" + id + "\"") && answer.body.contains("\"Poll "));
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	public void refusedUnknownAndMismatchedRequests() throws Exception {
		JsonNode board = board("short");
		String id = board.path("id").getTextValue();
		String list = child(board, "A").path("id").getTextValue();

		// Bob is not a member of alice's board, so reading, editing, deleting, viewing the trash
		// and adding a card under her list all get 403.
		assertEquals(403, Http.get("bob", "/node/" + id).status);
		assertEquals(403, Http.put("bob", "/node/" + list, "{\"name\":\"no\"}").status);
		assertEquals(403, Http.delete("bob", "/node/" + list).status);
		assertEquals(403, Http.get("bob", "/node/" + id + "/trash").status);
		assertEquals(403, Http.post("bob", "/node", "{\"name\":\"no\",\"commonType\":\"task\",\"parentId\":\"" + list + "\",\"boardId\":\"" + id + "\"}").status);

		Http unknown = Http.get("alice", "/node/" + UUID.randomUUID());
		assertEquals(404, unknown.status);
		// An unknown id gives 404, and the server puts its code for this case in the Warning
		// header.
		assertEquals("00002", unknown.header("Warning"));

		// The path names the board but the body's id names list A, so the request is refused with
		// 400 and its code. The read at 165 shows list A kept its name.
		Http mismatch = Http.put("alice", "/node/" + id, "{\"id\":\"" + list + "\",\"name\":\"x\"}");
		assertEquals(400, mismatch.status);
		assertEquals("00014", mismatch.header("Warning"));
		assertEquals("A", child(read(id), "A").path("name").getTextValue());
	}

	@Test
	public void reassigningToTwoOthersRemovesThePriorAssignee() throws Exception {
		// Multi-assignment is turned on in the admin config, and the original text is saved so
		// finally can post it back for the other tests.
		JsonNode adminConfig = json(Http.get("admin", "/config"), 200).path("adminConfig");
		String saved = adminConfig.toString();
		((ObjectNode) adminConfig).put("useMultiAssigned", true);
		assertEquals(200, Http.post("admin", "/config/admin", adminConfig.toString()).status);
		try {
			String card = child(child(board("short"), "A"), "Card").path("id").getTextValue();
			// board() assigns bob to the card, so replacing the assignees with alice and admin
			// must leave exactly those two.
			assertEquals(200, Http.put("alice", "/node/" + card, "{\"assignedToUsers\":[{\"userId\":\"" + ALICE + "\"},{\"userId\":\"" + ADMIN + "\"}]}").status);
			JsonNode assigned = json(Http.get("alice", "/node/" + card), 200).path("assignedToUsers");
			assertEquals(assigned.toString(), 2, assigned.size());
			assertFalse(assigned.toString(), assigned.toString().contains(BOB));
		} finally {
			assertEquals(200, Http.post("admin", "/config/admin", saved).status);
		}
	}

	@Test
	public void movingACardToOwnBoardNeedsRightsOnItsBoard() throws Exception {
		// Bob owns the target board, but the card sits on alice's board where he has no rights, so
		// the move is refused with 403.
		String card = child(child(board("short"), "A"), "Card").path("id").getTextValue();
		JsonNode own = json(Http.post("bob", "/node", "{\"name\":\"Bob " + UUID.randomUUID() + "\",\"commonType\":\"activity\","
				+ "\"childNodes\":[{\"name\":\"L\",\"commonType\":\"section\",\"position\":1}]}"), 201);
		String list = child(own, "L").path("id").getTextValue();
		assertEquals(403, Http.put("bob", "/node/" + card, "{\"parentId\":\"" + list + "\",\"boardId\":\"" + own.path("id").getTextValue() + "\"}").status);
	}

	@Test
	public void pollWithoutBoardIdIsABadRequest() throws Exception {
		// With no board id in the path the poll is a bad request, even though lastUpdated is
		// given.
		Http poll = Http.get("alice", "/updates/?lastUpdated=0");
		assertEquals(400, poll.status);
		assertEquals("00003", poll.header("Warning"));
	}
}

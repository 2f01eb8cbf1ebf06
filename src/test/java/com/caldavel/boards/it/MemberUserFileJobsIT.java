/*
 * Checks board membership, user search and metadata, sessions, file listings and the diagnostic
 * pages under /sbt over HTTP. json() asserts a status and parses the body with Jackson. board()
 * creates a fresh board owned by alice, so each membership test starts with the owner alone.
 * member() builds the membership JSON that the member endpoints take. The constant ids refer to
 * users, a member entry and a community the server is expected to hold. Two tests also set up a
 * process-wide cookie handler or a local SMTP server, and undo it in finally.
 */
package com.caldavel.boards.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.mail.internet.MimeMessage;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** Board members, users, files and the Connections diagnostics (/sbt), as their users call them. */
public class MemberUserFileJobsIT {

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String ALICE = "a0000000-0000-4000-8000-000000000002";
	private static final String BOB = "a0000000-0000-4000-8000-000000000003";
	private static final String BOB_MEMBER = "b0000000-0000-4000-8000-000000000003";
	private static final String FALCON = "c0000000-0000-4000-8000-000000000001";

	/**
	 * The body is the failure message, so a wrong status shows what the server sent.
	 */
	private static JsonNode json(Http http, int status) throws Exception {
		assertEquals(http.body, status, http.status);
		return JSON.readTree(http.body);
	}

	private static String board() throws Exception {
		// A random UUID in the name keeps boards from different runs apart. The method returns the
		// new board's id.
		return json(Http.post("alice", "/node", "{\"name\":\"Members " + UUID.randomUUID() + "\",\"commonType\":\"activity\"}"), 201).path("id").getTextValue();
	}

	/**
	 * Collects one text field from each element; an element without that field adds null to the
	 * list.
	 */
	private static List<String> values(JsonNode list, String field) {
		List<String> values = new ArrayList<String>();
		for (JsonNode n : list) values.add(n.path(field).getTextValue());
		return values;
	}

	/**
	 * memberId is added only when given, as for an update. All values are spliced in unescaped.
	 */
	private static String member(String board, String userId, String category, String role, String memberId) {
		return "{\"activityId\":\"" + board + "\",\"userId\":\"" + userId + "\",\"category\":\"" + category + "\",\"role\":\"" + role + "\""
				+ (memberId == null ? "" : ",\"memberId\":\"" + memberId + "\"") + "}";
	}

	@Test
	public void boardMembersAddEditRemove() throws Exception {
		String board = board(), members = "/node/" + board + "/members";
		assertEquals("OWNER", json(Http.get("alice", members + "/current"), 200).path("role").getTextValue());
		// Before being added, bob gets 403 with Warning 00031 on the member list, and 403 on the
		// board itself.
		Http refused = Http.get("bob", members);
		assertEquals(403, refused.status);
		assertEquals("00031", refused.header("Warning"));
		assertEquals(403, Http.get("bob", "/node/" + board).status);

		JsonNode bob = json(Http.post("alice", members, member(board, BOB, "person", "member", null)), 200);
		// The returned memberId must be the fixed BOB_MEMBER, which the later PUT and DELETE
		// address.
		assertEquals(BOB_MEMBER, bob.path("memberId").getTextValue());
		assertEquals(200, Http.get("bob", "/node/" + board).status);
		assertEquals("MEMBER", json(Http.get("bob", members + "/current"), 200).path("role").getTextValue());

		// a group of the directory: admin reads the board through it
		assertEquals("group", json(Http.post("alice", members, member(board, "boards-admins", "group", "reader", null)), 200).path("category").getTextValue());
		// Adding boards-admins as a reader makes admin a READER through that group.
		assertEquals("READER", json(Http.get("admin", members + "/current"), 200).path("role").getTextValue());
		// Without expand, the group is its own entry in the list. With expand=true only the two
		// people are listed.
		assertEquals("[" + ALICE + ", " + BOB + ", boards-admins]", values(json(Http.get("alice", members), 200), "userId").toString());
		assertEquals("[" + ALICE + ", " + BOB + "]", values(json(Http.get("alice", members + "?expand=true"), 200), "userId").toString());

		// The PUT body repeats the memberId and changes the role to reader. The DELETE by memberId
		// then removes bob's access, so bob is refused the board again.
		assertEquals(200, Http.put("alice", members + "/" + BOB_MEMBER, member(board, BOB, "person", "reader", BOB_MEMBER)).status);
		assertEquals("READER", json(Http.get("bob", members + "/current"), 200).path("role").getTextValue());
		assertEquals(200, Http.delete("alice", members + "/" + BOB_MEMBER).status);
		assertEquals(403, Http.get("bob", "/node/" + board).status);
	}

	@Test
	public void communityMemberIsExpandedToItsPeople() throws Exception {
		String board = board(), members = "/node/" + board + "/members";
		// The community is added with category "community group", with its id as both userId and
		// communityId. The response's userId must end in +standalone.
		String falcon = "{\"activityId\":\"" + board + "\",\"userId\":\"" + FALCON + "\",\"communityId\":\"" + FALCON + "\",\"category\":\"community group\",\"role\":\"member\"}";
		assertTrue(json(Http.post("alice", members, falcon), 200).path("userId").getTextValue().endsWith("+standalone"));
		// Expanding the community yields the two people, and bob can now open the board through
		// the community.
		assertEquals("[" + ALICE + ", " + BOB + "]", values(json(Http.get("alice", members + "?expand=true"), 200), "userId").toString());
		assertEquals(200, Http.get("bob", "/node/" + board).status);
	}

	@Test
	public void usersSearchAndCurrentUser() throws Exception {
		assertEquals("[Bob Baker]", values(json(Http.get("alice", "/users/search?value=bob"), 200), "name").toString());
		// With ps=1&page=1, only one name comes back for the search "a".
		assertEquals("[Ada Admin]", values(json(Http.get("alice", "/users/search?value=a&ps=1&page=1"), 200), "name").toString());
		assertEquals("[" + FALCON + "]", values(json(Http.get("alice", "/users/search?type=community&value=falc"), 200), "id").toString());
		assertEquals("[boards-admins, boards-team]", values(json(Http.get("alice", "/users/search?type=group&value=boards"), 200), "id").toString());
		// A search type the server does not know gives 400.
		assertEquals(400, Http.get("alice", "/users/search?type=planet&value=x").status);

		String meta = "{\"boardTileCategories\":[{\"id\":7,\"name\":\"Work\"}],\"boardUserConfigs\":[{\"id\":\"" + UUID.randomUUID() + "\",\"isPinned\":true,\"categoryIds\":[7]}]}";
		assertEquals(200, Http.post("bob", "/users/current/meta", meta).status);
		JsonNode bob = json(Http.get("bob", "/users/current"), 200);
		assertEquals(BOB, bob.path("userId").getTextValue());
		// The saved boardUserConfigs must come back equal as JSON trees, so the order of fields in
		// objects does not matter.
		assertEquals(JSON.readTree(meta).path("boardUserConfigs"), bob.path("userMeta").path("boardUserConfigs"));
		assertEquals("Work", bob.path("userMeta").path("boardTileCategories").get(0).path("name").getTextValue());

		Http usage = Http.get("bob", "/users/activities-usage");
		assertEquals(200, usage.status);
		assertEquals("application/usage", usage.header("Content-Type"));
		// The usage body is plain text: a line with a count, a newline, then one token with no
		// whitespace in it.
		assertTrue(usage.body, usage.body.matches("Number of active user profiles in Activities: \\d+\n\\S+"));
	}

	@Test
	public void sessionCheckAndLogoff() throws Exception {
		CookieHandler previous = CookieHandler.getDefault();
		// A CookieManager as the default handler makes HttpURLConnection keep the session cookie
		// between calls. The old handler is restored in finally because this setting is
		// process-wide.
		CookieHandler.setDefault(new CookieManager());
		try {
			// Before any call has made a session, the session check gives 403. After
			// /users/current it answers true, and after logoff it gives 403 again.
			assertEquals(403, Http.get("bob", "/users/current/session").status);
			assertEquals(200, Http.get("bob", "/users/current").status);
			assertEquals("true", json(Http.get("bob", "/users/current/session"), 200).toString());
			assertEquals("Goodbye.", Http.get("bob", "/users/logoff").body);
			assertEquals(403, Http.get("bob", "/users/current/session").status);
		} finally {
			CookieHandler.setDefault(previous);
		}
	}

	@Test
	public void filesByIdAndTypeahead() throws Exception {
		JsonNode file = json(Http.get("alice", "/files/file/f1000000-0000-4000-8000-000000000001"), 200);
		assertEquals("Quarterly Report.docx", file.path("name").getTextValue());
		assertEquals(400, Http.get("alice", "/files/file/f1000000-0000-4000-8000-000000000005").status); // bob's private file

		// With ps=1, page 2 holds the second of three files, while total still counts all three.
		JsonNode page = json(Http.get("alice", "/files/my?ps=1&page=2"), 200);
		assertEquals(3, page.path("total").getIntValue());
		assertEquals("[Design Notes.txt]", values(page.path("entries"), "name").toString());
		assertEquals("[Quarterly Report.docx]", values(json(Http.get("alice", "/files/public?search=quar"), 200).path("entries"), "name").toString());
		assertEquals("[Budget 2024.xlsx]", values(json(Http.get("alice", "/files/shared-with"), 200).path("entries"), "name").toString());
		assertEquals("[Falcon Shared]", values(json(Http.get("alice", "/files/community-folders?communityId=" + FALCON), 200).path("entries"), "name").toString());
		assertEquals(400, Http.get("alice", "/files/planets").status);
		// ps=0 gives 400.
		assertEquals(400, Http.get("alice", "/files/my?ps=0").status);
	}

	@Test
	public void connectionsDiagnostics() throws Exception {
		String board = board();
		// The myactivities page links each board as /kudosboards/sbt/act:<id>.
		assertTrue(Http.get("alice", "/sbt/myactivities").body.contains("/kudosboards/sbt/act:" + board));
		Http activity = Http.get("alice", "/sbt/act:" + board);
		assertTrue(activity.body, activity.status == 200 && activity.body.contains("Permissions: owner") && activity.body.contains("uid:" + ALICE));
		assertTrue(Http.get("alice", "/sbt/mycommunities").body.contains("Falcon Project (" + FALCON + ")"));
		assertTrue(Http.get("alice", "/sbt/search?query=Falcon&scope=communities").body.contains("Id: " + FALCON));
		assertTrue(Http.get("alice", "/sbt/searchProfiles?name=Bob").body.contains("Id: " + BOB + ". Name: Bob Baker"));

		// events go out on the activity-stream credential, then show in bob's stream
		assertEquals(200, Http.send("POST", "admin", "/config/credentials", "application/x-www-form-urlencoded", "username=admin&password=adminpass".getBytes()).status);
		Http posted = Http.get("alice", "/sbt/postevent?CurrentUserId=" + ALICE + "&ASGroup=NOTESFORME&ASUser=" + BOB + "&NodeId=" + board + "&ActivityId=" + board + "&ASVerb=POST");
		assertEquals(posted.body, 200, posted.status);
		// Extracts the token after "Post result: " from the body; (?s) lets .* span newlines.
		String story = posted.body.replaceAll("(?s).*Post result: (\\S+).*", "$1");
		// Reading bob's stream with bob's credentials must show that story. A wrong password gives
		// 500.
		assertTrue(Http.send("POST", "alice", "/sbt/testbasicauth", "application/x-www-form-urlencoded", "username=bob&password=bobpass".getBytes()).body.contains(story));
		assertEquals(500, Http.send("POST", "alice", "/sbt/testbasicauth", "application/x-www-form-urlencoded", "username=bob&password=nope".getBytes()).status);

		// GreenMail listens on smtp.port, 3025 by default; the wait below succeeds only if the
		// server sends mail to that port. The mail server is stopped in finally.
		GreenMail mail = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("smtp.port", "3025")), "127.0.0.1", "smtp"));
		mail.start();
		try {
			Http sent = Http.get("alice", "/sbt/testemail?ASUser=" + ALICE + "&ActivityId=" + board);
			assertEquals(sent.body, "Email sent to alice@example.com.", sent.body);
			// Waits up to 5000 ms for one message.
			assertTrue(mail.waitForIncomingEmail(5000, 1));
			MimeMessage received = mail.getReceivedMessages()[0];
			assertEquals("alice@example.com", received.getAllRecipients()[0].toString());
			// ASUser set to bob, who was never added to this board, gives 403.
			assertEquals(403, Http.get("alice", "/sbt/testemail?ASUser=" + BOB + "&ActivityId=" + board).status);
		} finally {
			mail.stop();
		}
	}

	@Test
	public void basicAuthTestTakesNoPasswordInTheQuery() throws Exception {
		// A GET is refused with 405; the endpoint takes credentials only as a POST form.
		assertEquals(405, Http.get("alice", "/sbt/testbasicauth?username=bob&password=bobpass").status);
	}
}

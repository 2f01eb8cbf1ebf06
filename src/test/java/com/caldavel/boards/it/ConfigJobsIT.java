/*
 * Checks the configuration endpoints and the rendered pages over HTTP, with each user allowed only
 * what the server grants. config() reads /config as alice and parses it with Jackson, and most
 * tests read state back through it after a write. upload() builds a multipart body by hand for the
 * licence endpoint. Refused calls are checked by status and, where the test expects one, by the
 * code in the Warning header.
 */
package com.caldavel.boards.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** The pages, the configuration, the activity-stream credential, the licence upload and the wro4j bundle, as their users call them. */
public class ConfigJobsIT {

	private static final ObjectMapper JSON = new ObjectMapper();

	/**
	 * Fails with the body as the message unless /config answers 200.
	 */
	private static JsonNode config() throws Exception {
		Http config = Http.get("alice", "/config");
		assertEquals(config.body, 200, config.status);
		return JSON.readTree(config.body);
	}

	private static Http upload(String user, byte[] file) throws Exception {
		// The boundary string must match the boundary parameter in the Content-Type passed to send
		// below.
		String head = "--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Kudos.licence\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n";
		byte[] start = head.getBytes(StandardCharsets.UTF_8), end = "\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8);
		// The body is the header text, the raw file bytes and the closing boundary, copied into
		// one array so binary file content passes unchanged.
		byte[] body = new byte[start.length + file.length + end.length];
		System.arraycopy(start, 0, body, 0, start.length);
		System.arraycopy(file, 0, body, start.length, file.length);
		System.arraycopy(end, 0, body, start.length + file.length, end.length);
		return Http.send("POST", user, "/config/licence", "multipart/form-data; boundary=b0undary", body);
	}

	@Test
	public void pagesShowConfigVersionsUserInCookieLanguageWithTheirStyles() throws Exception {
		// The lcLang cookie picks the page language. The embedded config appears HTML-escaped,
		// with each quote written as &#034;.
		Http main = Http.send("GET", "alice", "/", null, null, "Cookie", "lcLang=de");
		assertEquals(200, main.status);
		assertTrue(main.body, main.body.contains("<html lang=\"de\">") && main.body.contains("Alice Archer")
				&& main.body.contains("id=\"boardsVersion\">1.0<") && main.body.contains("&#034;connectionsConfig&#034;"));

		// the cookie keeps only letters, '_' and '-'
		Http community = Http.send("GET", "bob", "/communityBoards", null, null, "Cookie", "lcLang=pt_BR.1");
		assertEquals(200, community.status);
		// Worked through the rule above, pt_BR.1 loses the '.' and the digit, giving pt_BR.
		assertTrue(community.body, community.body.contains("<h1>Community Boards</h1>") && community.body.contains("<html lang=\"pt_BR\">")
				&& community.body.contains("Bob Baker"));

		Http css = Http.get("alice", "/wro/boards.css");
		assertEquals(200, css.status);
		assertTrue(css.header("Content-Type").startsWith("text/css"));
		assertTrue(css.body, css.body.contains("font-family"));
	}

	@Test
	public void adminChangesConfigAndAdminConfigOthersAreRefused() throws Exception {
		// The value is derived from nanoTime, so it differs between runs; for a positive nanoTime
		// it lies between 100 and 899. A value stored by an earlier run is therefore unlikely to
		// match.
		int delay = 100 + (int) (System.nanoTime() % 800);
		Http refused = Http.post("alice", "/config", "{\"adminConfig\":{\"pollingDelay\":" + delay + "}}");
		assertEquals(403, refused.status);
		// The test expects Warning code 00021 when a non-admin sends adminConfig.
		assertEquals("00021", refused.header("Warning"));
		assertEquals(403, Http.post("bob", "/config/admin", "{\"pollingDelay\":" + delay + "}").status);
		// The refused writes must leave the stored delay different from the value that was sent.
		assertFalse(config().path("adminConfig").path("pollingDelay").getIntValue() == delay);

		Http saved = Http.post("admin", "/config", "{\"adminConfig\":{\"pollingDelay\":" + delay + "}}");
		assertEquals(saved.body, 200, saved.status);
		assertEquals(delay, config().path("adminConfig").path("pollingDelay").getIntValue());

		String sender = "Boards " + delay;
		// The admin-only endpoint takes the admin config object directly. Here a second field is
		// saved together with the new delay.
		Http admin = Http.post("admin", "/config/admin", "{\"pollingDelay\":" + (delay + 1) + ",\"emailSenderName\":\"" + sender + "\"}");
		assertEquals(admin.body, 200, admin.status);
		JsonNode adminConfig = config().path("adminConfig");
		assertEquals(delay + 1, adminConfig.path("pollingDelay").getIntValue());
		assertEquals(sender, adminConfig.path("emailSenderName").getTextValue());
	}

	@Test
	public void activityStreamCredentialIsStoredAndReadWithoutPassword() throws Exception {
		byte[] wrong = "username=bob&password=wrong".getBytes(StandardCharsets.UTF_8);
		Http refused = Http.send("POST", "admin", "/config/credentials", "application/x-www-form-urlencoded", wrong);
		// A wrong password is refused with 400 and Warning 00022, so the credential is checked
		// before it is stored.
		assertEquals(400, refused.status);
		assertEquals("00022", refused.header("Warning"));

		byte[] form = "username=admin&password=adminpass".getBytes(StandardCharsets.UTF_8);
		Http stored = Http.send("POST", "admin", "/config/credentials", "application/x-www-form-urlencoded", form);
		assertEquals(stored.body, 200, stored.status);
		Http read = Http.get("alice", "/config/credentials");
		assertEquals(200, read.status);
		// The stored password reads back as null and does not appear anywhere in /config.
		assertEquals("{\"username\":\"admin\",\"password\":null}", read.body);
		assertFalse(Http.get("alice", "/config").body.contains("adminpass"));
	}

	@Test
	public void withoutLicenceFileInvalidUploadsAreRefused() throws Exception {
		assertTrue(config().path("licenceInfo").isNull());
		// Three bad files: an empty one, a few arbitrary bytes and a JSON array. Each gets 400
		// with Warning 00024.
		byte[][] invalid = { {}, { 0x13, (byte) 0xf7, 0x00, 0x42, (byte) 0x9c }, "[\"x\",{\"licenceLevel\":2}]".getBytes(StandardCharsets.UTF_8) };
		for (byte[] file : invalid) {
			Http upload = upload("admin", file);
			assertEquals(upload.body, 400, upload.status);
			assertEquals("00024", upload.header("Warning"));
		}
		// A non-admin gets 403 before the file content matters, and no licence is stored
		// afterwards.
		assertEquals(403, upload("bob", invalid[1]).status);
		assertTrue(config().path("licenceInfo").isNull());
	}

	@Test
	public void nonAdminCannotReplaceTheActivityStreamCredential() throws Exception {
		byte[] own = "username=bob&password=bobpass".getBytes(StandardCharsets.UTF_8);
		// A non-admin sending even their own correct credentials gets 400, not 403.
		assertEquals(400, Http.send("POST", "bob", "/config/credentials", "application/x-www-form-urlencoded", own).status);
	}
}

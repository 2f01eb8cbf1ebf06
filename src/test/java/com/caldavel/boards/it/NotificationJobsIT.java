/*
 * Integration tests that run a local GreenMail SMTP server, have several users act on one board,
 * then check activity-stream entries and received mails. id asserts 201 and reads the new id; node
 * posts a child node with an optional extra JSON fragment. stream reads the stream through
 * /sbt/testbasicauth and keeps the titles about one object. mails lists a "recipient: subject"
 * string for each mail about the card. Each test puts a random UUID in the card name, so only
 * mails whose subject names that card are counted.
 */
package com.caldavel.boards.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Activity-stream entries and e-mails sent when board members work on a card. */
public class NotificationJobsIT {

	private static final ObjectMapper JSON = new ObjectMapper();

	private static String id(Http created) throws Exception {
		assertEquals(created.body, 201, created.status);
		return JSON.readTree(created.body).path("id").getTextValue();
	}

	/**
	 * The more argument is either empty or starts with a comma followed by JSON members. It is
	 * spliced in raw, as are the other values.
	 */
	private static String node(String user, String type, String name, String parent, String board, String more) throws Exception {
		return id(Http.post(user, "/node", "{\"commonType\":\"" + type + "\",\"name\":\"" + name + "\",\"parentId\":\"" + parent
				+ "\",\"boardId\":\"" + board + "\"" + more + "}"));
	}

	/**
	 * The status is not checked; a failed call leaves the path missing and returns null.
	 */
	private static String userId(String user) throws Exception {
		return JSON.readTree(Http.get(user, "/users/current").body).path("userId").getTextValue();
	}

	/** The titles of the entries about the object in the user's activity stream (read through the /sbt diagnostics). */
	private static List<String> stream(String user, String objectId) throws Exception {
		// The form sends the user name and a password made of the user name plus "pass". Titles
		// are kept in stream order, only for entries whose object.id equals objectId.
		Http read = Http.send("POST", user, "/sbt/testbasicauth", "application/x-www-form-urlencoded", ("username=" + user + "&password=" + user + "pass").getBytes());
		assertEquals(200, read.status);
		List<String> titles = new ArrayList<String>();
		for (JsonNode entry : JSON.readTree(read.body).path("list")) {
			if (objectId.equals(entry.path("object").path("id").getTextValue())) titles.add(entry.path("title").getTextValue());
		}
		return titles;
	}

	/** "to: subject" of the mails received about the card, and each has the text, the HTML and the inline logo. */
	private static List<String> mails(GreenMail mail, String card) throws Exception {
		List<String> mails = new ArrayList<String>();
		// Mails whose subject lacks the card name are skipped. For the others only the first TO
		// recipient is recorded, and each must hold a plain-text part, an HTML img pointing at
		// cid:boards.png and a matching Content-ID.
		for (MimeMessage m : mail.getReceivedMessages()) {
			if (m.getSubject().contains(card)) {
				mails.add(m.getRecipients(Message.RecipientType.TO)[0] + ": " + m.getSubject());
				String raw = GreenMailUtil.getWholeMessage(m);
				assertTrue(raw, raw.contains("text/plain") && raw.contains("<img src=\"cid:boards.png\"") && raw.contains("Content-ID: boards.png"));
			}
		}
		return mails;
	}

	@Test
	public void workOnCardPostsStreamEntriesAndSendsMails() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("smtp.port", "3025")), "127.0.0.1", "smtp"));
		mail.start();
		try {
			// Admin credentials are posted to /config/credentials before any board work, and that
			// call must succeed.
			byte[] credential = "username=admin&password=adminpass".getBytes(StandardCharsets.UTF_8);
			assertEquals(200, Http.send("POST", "admin", "/config/credentials", "application/x-www-form-urlencoded", credential).status);
			String bob = userId("bob"), alice = userId("alice"), card = "Card " + UUID.randomUUID();

			String board = id(Http.post("alice", "/node", "{\"commonType\":\"activity\",\"name\":\"Notified " + card
					+ "\",\"members\":[{\"userId\":\"" + bob + "\",\"role\":\"owner\",\"category\":\"person\"}]}"));
			// The board gets a public reader entry (userId "*") and admin as a reader; bob was
			// added as owner when the board was created.
			assertEquals(200, Http.post("alice", "/node/" + board + "/members", "{\"activityId\":\"" + board
					+ "\",\"userId\":\"*\",\"role\":\"reader\",\"category\":\"person\"}").status);
			assertEquals(200, Http.post("alice", "/node/" + board + "/members", "{\"activityId\":\"" + board
					+ "\",\"userId\":\"" + userId("admin") + "\",\"role\":\"reader\",\"category\":\"person\"}").status);
			String list = node("alice", "section", "To do", board, board, "");
			String task = node("alice", "task", card, list, board, ",\"description\":\"Plan it\",\"assignedToUsers\":[{\"userId\":\"" + bob + "\"}]");
			// The quotes are escaped twice, once for Java and once for JSON, so the mention markup
			// survives being spliced into the description. It carries alice's user id in the
			// x-lconn-userid span.
			String mention = "<span class=\\\"vcard\\\"><a class=\\\"fn url\\\" href=\\\"#\\\">@Alice Archer</a>"
					+ "<span class=\\\"x-lconn-userid\\\">" + alice + "</span></span> see this";
			node("alice", "reply", "c1", task, board, ",\"description\":\"Any news?\"");
			String mentioning = node("bob", "reply", "c2", task, board, ",\"description\":\"" + mention + "\"");
			node("bob", "reply", "c3", task, board, ",\"description\":\"Started\"");
			assertEquals(200, Http.put("bob", "/node/" + task, "{\"id\":\"" + task + "\",\"completed\":1}").status);

			assertTrue(stream("bob", board).contains("${kudos.boards.notification.addmember.you}"));
			assertTrue(stream("admin", board).contains("${kudos.boards.notification.addmember.you}"));
			List<String> aboutTask = stream("bob", task);
			assertTrue(aboutTask.toString(), aboutTask.contains("${kudos.boards.todo.created.you}") && aboutTask.contains("${kudos.boards.todo.completed}"));
			assertTrue(stream("alice", mentioning).contains("${kudos.boards.comment.mentioned.you}"));
			// Four mails in this order: bob assigned on creation, bob told of alice's reply c1,
			// alice mentioned in bob's c2, and alice told of bob's c3. By this list the mentioning
			// reply brings only the mention mail, and completing the task sends none.
			assertEquals("[bob@example.com: Alice Archer assigned you a card: " + card
					+ ", bob@example.com: Alice Archer commented on a card assigned to you: " + card
					+ ", alice@example.com: Bob Baker mentioned you: " + card
					+ ", alice@example.com: Bob Baker commented on your card: " + card + "]", mails(mail, card).toString());
		} finally {
			mail.stop();
		}
	}

	@Test
	public void newCardMentioningAMemberMailsThem() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("smtp.port", "3025")), "127.0.0.1", "smtp"));
		mail.start();
		try {
			String card = "Card " + UUID.randomUUID();
			String board = id(Http.post("alice", "/node", "{\"commonType\":\"activity\",\"name\":\"Mentioned " + card
					+ "\",\"members\":[{\"userId\":\"" + userId("bob") + "\",\"role\":\"owner\",\"category\":\"person\"}]}"));
			String list = node("alice", "section", "To do", board, board, "");
			String mention = "<span class=\\\"vcard\\\"><a class=\\\"fn url\\\" href=\\\"#\\\">@Alice Archer</a>"
					+ "<span class=\\\"x-lconn-userid\\\">" + userId("alice") + "</span></span> see this";
			node("bob", "task", card, list, board, ",\"description\":\"" + mention + "\"");
			// A new card whose description mentions alice brings her exactly one mail and no other
			// mail about that card.
			assertEquals("[alice@example.com: Bob Baker mentioned you: " + card + "]", mails(mail, card).toString());
		} finally {
			mail.stop();
		}
	}
}

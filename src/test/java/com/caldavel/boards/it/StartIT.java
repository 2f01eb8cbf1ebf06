/*
 * Integration tests of the program's entry points. A signed-in user gets the main page, which
 * contains their name and the config, plus JSON for the current user and the config. The user eve
 * gets 403, and a request without credentials gets 401 with a Basic challenge.
 */
package com.caldavel.boards.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The program as the README starts it: sign-in, the main page, the current user and the config. */
public class StartIT {

	@Test
	public void mainPageShowsConfigAndUserToRealmUser() throws Exception {
		Http page = Http.get("alice", "/");
		assertEquals(200, page.status);
		assertTrue(page.body, page.body.contains("Alice Archer") && page.body.contains("connectionsConfig"));

		Http user = Http.get("alice", "/users/current");
		assertEquals(200, user.status);
		assertTrue(user.header("Content-Type").startsWith("application/json"));
		assertTrue(user.body, user.body.contains("\"name\":\"Alice Archer\""));

		Http config = Http.get("alice", "/config");
		assertEquals(200, config.status);
		assertTrue(config.body, config.body.startsWith("{") && config.body.contains("\"connectionsConfig\""));
	}

	@Test
	public void everyoneOnlyUserIsRefused() throws Exception {
		// Eve gets 403, not 401: the request carries credentials, but the server refuses this
		// user.
		assertEquals(403, Http.get("eve", "/users/current").status);
	}

	@Test
	public void anonymousIsAskedToSignIn() throws Exception {
		// A null user sends no credentials, so the server asks for Basic sign-in.
		Http page = Http.get(null, "/");
		assertEquals(401, page.status);
		assertTrue(page.header("WWW-Authenticate").toLowerCase().startsWith("basic"));
	}
}

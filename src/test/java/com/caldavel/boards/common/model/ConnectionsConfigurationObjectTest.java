/*
 * Checks getFullUrl. With no url set, the given current server prefixes the context root. Once url
 * and secureUrl are set, true selects the secure base and false the plain one.
 */
package com.caldavel.boards.common.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConnectionsConfigurationObjectTest {

	@Test
	public void fullUrlIsTheChosenBaseOrTheCurrentServerPlusTheContextRoot() {
		ConnectionsConfigurationObject profiles = new ConnectionsConfigurationObject();
		profiles.setContextRoot("/profiles");
		assertEquals("http://me:8080/profiles", profiles.getFullUrl(true, "http://me:8080"));

		profiles.setUrl("http://cnx.example.com");
		profiles.setSecureUrl("https://cnx.example.com");
		assertEquals("https://cnx.example.com/profiles", profiles.getFullUrl(true, "http://me:8080"));
		assertEquals("http://cnx.example.com/profiles", profiles.getFullUrl(false, "http://me:8080"));
	}
}

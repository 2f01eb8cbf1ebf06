package com.caldavel.boards.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class CredentialTest {

	@Test
	public void encryptedPasswordDecryptsInANewInstance() {
		Credential credential = new Credential("admin", "s3cret:pw");
		credential.encryptPassword();
		assertNotEquals("s3cret:pw", credential.getPassword());
		// as read back from the store after a restart
		assertEquals("s3cret:pw", new Credential("admin", credential.getPassword()).getDecryptedPassword());
		assertNull(new Credential("admin", "s3cret:pw").getDecryptedPassword());
		assertNull(new Credential("admin", null).getDecryptedPassword());
	}

	@Test
	public void jsonCarriesNeitherThePlainPasswordNorTheCopy() throws Exception {
		Credential credential = new Credential("admin", "s3cret:pw");
		credential.encryptPassword();
		ObjectMapper mapper = new ObjectMapper();

		String copy = mapper.writeValueAsString(credential.getUserCopyOfCredential());
		assertTrue(copy.contains("\"username\":\"admin\""));
		assertFalse(copy.contains("s3cret"));
		assertFalse(copy.contains(credential.getPassword()));

		String stored = mapper.writeValueAsString(credential);
		assertFalse(stored.contains("s3cret"));
		assertFalse(stored.contains("decryptedPassword"));
		assertFalse(stored.contains("userCopyOfCredential"));
	}
}

/*
 * Tests Credential password handling. encryptPassword replaces the plain password with ciphertext,
 * and a Credential rebuilt from that ciphertext decrypts it. JSON output holds neither the plain
 * text nor the derived properties. The key is a file under the folder named by the
 * PROFILES_STATS_DIR system property, and the last test decrypts by hand to pin down the stored
 * format.
 */
package com.caldavel.boards.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.Test;

public class CredentialTest {

	@Test
	public void encryptedPasswordDecryptsInANewInstance() {
		Credential credential = new Credential("admin", "s3cret:pw");
		credential.encryptPassword();
		assertNotEquals("s3cret:pw", credential.getPassword());
		// as read back from the store after a restart
		assertEquals("s3cret:pw", new Credential("admin", credential.getPassword()).getDecryptedPassword());
		// A password that was never encrypted decrypts to null rather than being returned as is,
		// and so does a null password.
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
		// The user copy carries neither the plain nor the encrypted password.
		assertFalse(copy.contains(credential.getPassword()));

		String stored = mapper.writeValueAsString(credential);
		assertFalse(stored.contains("s3cret"));
		assertFalse(stored.contains("decryptedPassword"));
		assertFalse(stored.contains("userCopyOfCredential"));
	}

	@BeforeClass
	public static void keyFolder() throws Exception {
		System.setProperty("PROFILES_STATS_DIR", Files.createTempDirectory("profiles-stats").toString());
	}

	@Test
	public void keyIsMadeInTheSharedFolderNotTakenFromTheCode() throws Exception {
		Credential credential = new Credential("admin", "s3cret:pw");
		credential.encryptPassword();
		byte[] key = Files.readAllBytes(new File(System.getProperty("PROFILES_STATS_DIR"), "KudosBoards/credential.key").toPath());
		// Stored form: Base64 of a 12-byte GCM nonce followed by the ciphertext and its 128-bit
		// tag; the key file holds the raw AES key bytes.
		byte[] data = Base64.getDecoder().decode(credential.getPassword());
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
		assertEquals("s3cret:pw", new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
	}
}

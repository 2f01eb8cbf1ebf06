package com.caldavel.boards.common.model;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.annotate.JsonIgnore;

import com.caldavel.boards.common.Utils;

/**
 * A user name and password. The password is plain text as entered, or encrypted
 * (encryptPassword) for the stored Activity Stream credential.
 */
public class Credential implements Serializable {

	private static final long serialVersionUID = 1L;
	// the key file lies in this shared folder, so that a stored password decrypts after a restart and on every cluster member
	private static final String KEY_DIR_VARIABLE = "PROFILES_STATS_DIR";
	/**
	 * Relative to the folder named by KEY_DIR_VARIABLE. Deleting or replacing this file leaves
	 * every password stored before then undecryptable.
	 */
	private static final String KEY_FILE = "KudosBoards/credential.key";
	/**
	 * Cached after the first read for the life of the class, so a changed key file is only seen
	 * after a restart.
	 */
	private static byte[] key = null;
	/**
	 * 12-byte GCM IV, stored in front of the ciphertext.
	 */
	private static final int IV_LENGTH = 12;
	private String username;
	private String password;

	public Credential() {
	}

	public Credential(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Replaces the plain password by its encrypted form. */
	public void encryptPassword() {
		// A null password stays null.
		if (password == null)
			return;
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on every call, because GCM must not reuse an IV with the same key.
			new SecureRandom().nextBytes(iv);
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, iv).doFinal(password.getBytes(StandardCharsets.UTF_8));
			// Stored form: Base64 of the IV, then the ciphertext with its 16-byte tag. Example: a
			// 5-byte password gives 12+5+16 = 33 bytes, or 44 Base64 characters. Calling this
			// twice encrypts the already encrypted text again.
			password = Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the plain text of the encrypted password, null if there is none or it does not decrypt */
	@JsonIgnore
	public String getDecryptedPassword() {
		try {
			// Any failure gives null. This covers a null or plain-text password, a value shorter
			// than the IV, a different key and an altered value.
			byte[] data = Base64.getDecoder().decode(password);
			// The first 12 bytes are the IV; the rest is ciphertext plus tag.
			byte[] plain = getCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}

	/** @return a copy to show to the user: the user name, no password */
	@JsonIgnore
	public Credential getUserCopyOfCredential() {
		return new Credential(username, null);
	}

	private static Cipher getCipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A 128-bit tag, matching the 16 bytes counted in the stored form.
		cipher.init(mode, new SecretKeySpec(getKey(), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	/** @return the AES key: random, made on first use and kept in KEY_FILE under the folder of the WebSphere variable KEY_DIR_VARIABLE */
	private static synchronized byte[] getKey() throws GeneralSecurityException {
		if (key == null) {
			String dir = Utils.getWebsphereVariableValue(KEY_DIR_VARIABLE);
			if (dir == null)
				throw new GeneralSecurityException("No folder for the credential key: " + KEY_DIR_VARIABLE);
			File file = new File(dir, KEY_FILE);
			try {
				if (!file.exists()) {
					// 16 random bytes make an AES-128 key.
					byte[] newKey = new byte[16];
					new SecureRandom().nextBytes(newKey);
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), newKey, StandardOpenOption.CREATE_NEW);
					// Read access is first cleared for everyone, then given back to the owner
					// only. In the other order the first call would also remove the owner's read
					// access.
					file.setReadable(false, false);
					file.setReadable(true, true);
				}
				// The key is read back from the file even just after writing it, so every path
				// uses the stored bytes.
				key = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				throw new GeneralSecurityException(e);
			}
		}
		return key;
	}
}

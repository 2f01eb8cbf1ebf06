package com.caldavel.licence.utils.licence;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts licence text: Base64 of DES (ECB, PKCS5 padding) ciphertext, with the key
 * made from the MD5 digest of the seed. Gives null for anything it cannot decrypt.
 */
public class DesDecrypter {

	private static final Logger log = Logger.getLogger(DesDecrypter.class.getName());

	private final String seed;

	public DesDecrypter(String seed) {
		this.seed = seed;
	}

	/** @return the plain text, or null when the input is null or does not decrypt with this seed */
	public String decrypt(String str) {
		// A null seed gives null for every input rather than throwing, the same as input it cannot
		// decrypt.
		if (str == null || seed == null)
			return null;
		try {
			// The key is derived again on each call; DESKeySpec reads only the first 8 of the 16
			// digest bytes.
			byte[] keyBytes = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
			// The MIME decoder skips line breaks inside the Base64, and trim drops whitespace
			// around it.
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(str.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Every failure ends here as null, from bad Base64 to a wrong seed.
			log.logp(Level.FINE, DesDecrypter.class.getSimpleName(), "decrypt", "Cannot decrypt: " + e);
			return null;
		}
	}
}

/*
 * Derives a 16-byte AES key from a text seed, and encrypts bytes in ECB mode.
 */
package com.device.metrics;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the API request fields.
 */
public class AesCipher {

	/**
	 * A 128-bit AES key: the MD5 of the seed's UTF-8 bytes.
	 */
	public static SecretKey buildKey(String seed) throws GeneralSecurityException {
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8)), "AES");
	}

	public static byte[] encryptAes(byte[] key, byte[] data) throws GeneralSecurityException {
		// PKCS5 padding fills up to the next 16-byte block, adding a full block when the data is
		// already aligned: 20 bytes give 32, and 16 give 32. The key must be 16, 24 or 32 bytes.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}

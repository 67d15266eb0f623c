/*
 * Wraps JCE AES and digests. encrypt and decrypt derive the same key from a seed through getKey
 * and pass bytes through hex with toHex and fromHex, so decrypt reverses encrypt only when given
 * the same seed. Cipher text grows in 16-byte blocks: 5 bytes of text give 16 bytes, or 32 hex
 * characters.
 */
package com.norvefen.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the saved passwords and the SD-card cache, and MD5 for the server hashes.
 * The AES key is the first 16 bytes of the SHA-256 of the seed; the cipher text is hex.
 */
public class SimpleCrypto {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String HEX = "0123456789abcdef";

	public static String encrypt(String seed, String clear) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		return toHex(cipher.doFinal(clear.getBytes("UTF-8")));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		// A different seed usually fails on the padding and throws rather than returning text.
		return new String(cipher.doFinal(fromHex(encrypted)), "UTF-8");
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String toMd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// The Java platform must provide MD5 and UTF-8, so both checked cases become
			// unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] hash = sha.digest(seed.getBytes("UTF-8"));
		byte[] key = new byte[16];
		System.arraycopy(hash, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// The mask is needed because bytes are signed: -1 shifts to -1, and & 0x0f turns that
			// into 15, so the byte 0xff prints as "ff".
			result.append(HEX.charAt((b >> 4) & 0x0f));
			result.append(HEX.charAt(b & 0x0f));
		}
		return result.toString();
	}

	private static byte[] fromHex(String hex) {
		String s = hex.trim();
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] result = new byte[s.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// Each pair is read in base 16, so "ff" gives 255, which the cast stores as -1; upper
			// case parses too, and a non-hex pair throws NumberFormatException.
			result[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}

/*
 * Turns a confirmation number into lowercase hex text and back. encrypt and decrypt share getKey,
 * toHex and fromHex, so the text they exchange is always the IV followed by the cipher text.
 * decryptOld uses none of getKey or the IV layout and takes the whole hex text as cipher text.
 */
package com.fennevio.android.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the confirmation numbers of saved credit cards, as hex text. The key comes from the seed
 * through SHA-256, so the same seed decrypts after a restart; each encryption has its own random
 * IV, written before the cipher text. decryptOld reads the old format: AES/ECB with a key drawn
 * from a SHA1PRNG seeded with the seed, which newer platforms no longer reproduce, so it throws on
 * what it can't read.
 */
public class SimpleCrypto {

	public static final String ENCRYPTION_KEY = "fennevio-saved-cards-v2";
	public static final String ENCRYPTION_KEY_OLD = "fennevio-saved-cards";

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * The AES block size, used both as the IV prefix length and as the offset where decrypt finds
	 * the cipher text.
	 */
	private static final int IV_LENGTH = 16;

	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
		// copyOf keeps the 16 IV bytes and zero-fills up to the full length, then the cipher text
		// is copied after them. Example: "conf-a" is 6 UTF-8 bytes, padded to one 16-byte block,
		// so the result is 32 bytes, or 64 hex digits.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] data = fromHex(encrypted);
		Cipher cipher = Cipher.getInstance(CIPHER);
		// The first 16 bytes are read as the IV. Input shorter than that makes IvParameterSpec
		// throw.
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	public static String decryptOld(String seed, String encrypted) throws Exception {
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		random.setSeed(seed.getBytes());
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128, random);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(generator.generateKey().getEncoded(), "AES"));
		// No IV here; the bytes are decoded with the platform's default charset.
		return new String(cipher.doFinal(fromHex(encrypted)));
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// Only the first 16 of SHA-256's 32 bytes are used, so the key is AES-128.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// %02x prints a negative byte as its unsigned value, so -1 gives "ff" and every byte
			// takes exactly two digits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Throws on text that is not an even number of hex digits.
	 */
	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// parseInt yields 0 to 255 and the cast folds 128 and up back into negative bytes, so
			// "ff" becomes -1, undoing toHex. A pair that is not hex throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}

/*
 * Checks that decrypt with ENCRYPTION_KEY returns what encrypt wrote with that key, and that
 * decryptOld throws on text it cannot read with ENCRYPTION_KEY_OLD.
 */
package com.fennevio.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleCryptoTest {

	@Test
	public void decryptReadsWhatEncryptWrote() throws Exception {
		String stored = SimpleCrypto.encrypt(SimpleCrypto.ENCRYPTION_KEY, "CONF-12345");
		assertEquals("CONF-12345", SimpleCrypto.decrypt(SimpleCrypto.ENCRYPTION_KEY, stored));
	}

	@Test(expected = Exception.class)
	public void decryptOldThrowsOnWhatItCannotRead() throws Exception {
		SimpleCrypto.decryptOld(SimpleCrypto.ENCRYPTION_KEY_OLD, "not a stored number");
	}
}

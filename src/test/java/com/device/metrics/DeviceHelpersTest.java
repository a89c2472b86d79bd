/*
 * Checks two helpers under Robolectric: EncryptedPrefs gives back a value written under an
 * encrypted key, and DeviceInfo.hexDigest gives a repeatable lowercase hex name.
 */
package com.device.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
	@Test
	public void encryptedPrefsGiveBackWhatWasPutAndEmptyStaysEmpty() {
		EncryptedPrefs prefs = new EncryptedPrefs(RuntimeEnvironment.getApplication(), "test_prefs");
		prefs.putEncrypted("ProxyServer", "localhost:3128");
		// The raw entry is read by its encrypted key, so the key and the value must both pass
		// through the same cipher.
		assertEquals("localhost:3128", EncryptedPrefs.decrypt(prefs.prefs.getString(EncryptedPrefs.encrypt("ProxyServer"), "")));
		assertEquals("", EncryptedPrefs.decrypt(""));
	}

	@Test
	public void hexDigestIsStableFileNameSafeAndTellsInputsApart() {
		String digest = DeviceInfo.hexDigest("0000");
		assertEquals(digest, DeviceInfo.hexDigest("0000"));
		// Only lowercase hex digits, so the digest can serve as a preferences file name.
		assertTrue(digest.matches("[0-9a-f]+"));
		assertNotEquals(digest, DeviceInfo.hexDigest("0001"));
	}
}

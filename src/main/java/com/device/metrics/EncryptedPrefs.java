/*
 * Opens a private preferences file by name, and writes entries whose key and value both pass
 * through encrypt.
 */
package com.device.metrics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preferences file whose keys and values are stored through encrypt and read back through
 * decrypt. The program's hiding scheme is not part of this tree, so both hand the text back
 * unchanged ("" stays "").
 */
public class EncryptedPrefs {
	public SharedPreferences prefs;

	public EncryptedPrefs(Context context, String prefsName) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static String encrypt(String text) {
		return text;
	}

	public static String decrypt(String text) {
		return text;
	}

	/**
	 * Stores value under key, both encrypted, to be read as decrypt(prefs.getString(encrypt(key), "")).
	 */
	public void putEncrypted(String key, String value) {
		// apply updates the in-memory copy at once and writes the file in the background, so a
		// read in this process sees the value immediately.
		prefs.edit().putString(encrypt(key), encrypt(value)).apply();
	}
}

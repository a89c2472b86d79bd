/*
 * Opens the private "server_config" preferences file. decrypt delegates to decodeValue, so both
 * return the same text.
 */
package com.device.metrics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the server configuration (a JSON object) under configKey. The stored text is hidden;
 * decodeValue and decrypt hand it back unchanged ("" stays "").
 */
public class SettingsStore {
	public SharedPreferences	prefs;
	/**
	 * Public and non-final, so a caller can point reads at another key.
	 */
	public String				configKey	= "config";

	public SettingsStore(Context context) {
		prefs = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
	}

	public static String decodeValue(String value) {
		return value;
	}

	public static String decrypt(String value) {
		return decodeValue(value);
	}
}

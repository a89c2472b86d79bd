/*
 * Mirrors the private "settings" preferences file as string key-value pairs.
 */
package org.alradex.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's settings: values holds them, save writes them to the settings file and
 * initialize reads the stored ones back into values.
 */
public class Settings {
	public HashMap<String, String>	values	= new HashMap<String, String>();
	private SharedPreferences		prefs;

	public Settings(Context context) {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Writes only the given map's entries, asynchronously through apply. It does not update
	 * values, and stored keys absent from the map stay.
	 */
	public void save(HashMap<String, String> values) {
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.apply();
	}

	public void initialize() {
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			// Every stored value becomes text through String.valueOf. Keys already in values are
			// overwritten, and other entries stay.
			values.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}
}

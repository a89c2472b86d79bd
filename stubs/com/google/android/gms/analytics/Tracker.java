package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics service's tracker (not available here): keeps the screen fields and sends nothing. */
public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	/** Would send a hit; sends nothing. */
	public void send(Map<String, String> hit) {
	}
}

package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics service's tracker (not available here): keeps the screen fields in a and sends nothing. */
public class e {
	public Map<String, String> a = new HashMap<String, String>();

	/** Would send a hit; sends nothing. */
	public void a(Map<String, String> hit) {
	}
}

package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics service's hit builders (not available here). */
public class c_2 {
	/** Screen-view hit builder: a() gives the hit's fields. */
	public static class a_2 {
		public Map<String, String> a() {
			return new HashMap<String, String>();
		}
	}
}

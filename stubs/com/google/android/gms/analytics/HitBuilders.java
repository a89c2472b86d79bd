package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics service's hit builders (not available here). */
public class HitBuilders {
	/** Screen-view hit builder: build() gives the hit's fields. */
	public static class ScreenViewBuilder {
		/**
		 * Gives an empty map, while the analytics library's screen-view builder also puts the hit
		 * type in it.
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}
}

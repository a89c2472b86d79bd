/*
 * Keeps only the Context given at construction; it has no other state or behavior.
 */
package com.device.metrics;

import android.content.Context;

/**
 * Request helper held by the main screen.
 */
public class HttpRequester {
	Context context;

	public HttpRequester(Context context) {
		this.context = context;
	}
}

package com.gateway.client;

import android.app.Application;

/** Stand-in for an outside stream-gateway client SDK's shared client (not available here): connects nowhere. */
public class SharedClient {
	public static SharedClient instance;

	public SharedClient(Application app, String clientId, String clientSecret, String packageName, String label,
			String deviceId, String userAgent, Configuration configuration) {
	}
}

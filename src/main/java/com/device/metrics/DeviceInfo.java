/*
 * Wraps a Context to read the platform device id and to build the form fields for API requests.
 * hexDigest is static and serves any caller that needs a fixed-length text key.
 */
package com.device.metrics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Device facts for the API requests, and the digest used for file names, cache keys and the
 * settings password.
 */
public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * The platform's id for this device and user, or "" if it has none.
	 */
	public String getDeviceId() {
		// ANDROID_ID can be null; turning it into "" keeps the id form field from being null.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text: the same for the same text, and safe as a file name.
	 */
	public static String hexDigest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x prints each byte as two hex digits, negative bytes included, so the 16-byte
				// MD5 gives 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The form fields that identify the device to the API server. The first one, the device id,
	 * also seeds the request's AES key.
	 */
	public ArrayList<NameValuePair> getDeviceParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", getDeviceId()));
		params.add(new BasicNameValuePair("model", Build.MODEL));
		// The SDK level is sent as its decimal text.
		params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
		return params;
	}

	/**
	 * The path part that follows the server URL in the API address.
	 */
	public String formatInfo(String packageName) {
		// For example, formatInfo("a.b") gives "/a.b/".
		return "/" + packageName + "/";
	}
}

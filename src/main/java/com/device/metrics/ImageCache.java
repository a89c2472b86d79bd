/*
 * Stores the Context passed in; it has no methods besides the constructor.
 */
package com.device.metrics;

import android.content.Context;

/**
 * Image helper held by the plugin list; the images themselves go through the image loader.
 */
public class ImageCache {
	Context context;

	public ImageCache(Context context) {
		this.context = context;
	}
}

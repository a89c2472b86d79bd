/*
 * Keeps a reference to the application it was created with and does nothing else.
 */
package org.alradex.videoplayer;

/**
 * Reporter held by the application.
 */
public class MediaGateway {
	VideoApplication application;

	public MediaGateway(VideoApplication application) {
		this.application = application;
	}
}

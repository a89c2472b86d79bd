package org.alradex.videoplayer;

/**
 * Cancellable
 */
public interface Abortable {
	/**
	 * Abort execution
	 */
	public void abort();
}

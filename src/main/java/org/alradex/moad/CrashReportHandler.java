/*
 * Chains to the default handler that existed when this object was built; the context argument is
 * not used. When there was no earlier handler, the exception goes no further than this method.
 */
package org.alradex.moad;

import android.content.Context;

/**
 * Default handler for uncaught exceptions: hands each one on to the handler that was the default
 * before it, so the platform still reports the crash and ends the process.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashReportHandler(Context context) {
		// Captured only here, so a default handler set later is never called.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}

package org.alradex.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * ConnectRetryThread
 * Binds to the plugin service, retrying until a connection is made or the
 * retries run out.
 */
final class ConnectRetryThread extends Thread {

	final PluginService owner;

	ConnectRetryThread(PluginService aService) {
		owner = aService;
	}

	@Override
	public final void run() {

		// Gives 10 bind attempts, each waiting up to 39 × 50 ms ≈ 1.95 s because of the
		// pre-decrement, so about 19.5 s in total.
		owner.retryCount = 10;

		if (owner.connection != null && owner.autoReconnect) {
			while (owner.retryCount > 0 && owner.autoReconnect) {
				try {
					owner.retryCount--;
					// A service intent must name its app: the one whose service handles the action.
					Intent intent = new Intent(owner.serviceName);
					ResolveInfo service = owner.context.getPackageManager().resolveService(intent, 0);
					if (service != null)
						intent.setPackage(service.serviceInfo.packageName);
					owner.context.bindService(intent,
							owner.connection, Context.BIND_AUTO_CREATE);
					int timeout = 40;
					while (owner.bindPending.get() && (--timeout) != 0) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							;
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}
}

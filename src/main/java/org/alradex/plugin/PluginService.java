/*
 * Represents one plugin app's service: its icon and label, its child entries for the list, and a
 * binding to the IRemoteService it exposes. The constructor builds a ServiceConnection and starts
 * a ConnectRetryThread, which binds by serviceName and polls bindPending. On connect, the callback
 * stores the remote interface, sets connected, and clears bindPending and retryCount. On
 * disconnect it resets those fields and, while autoReconnect is true, starts a new retry thread.
 * The getRemote methods return an empty string when remoteService is unset or the call throws
 * RemoteException; getRemoteValue returns null in those cases.
 */
package org.alradex.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.addon.remote.IRemoteService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PluginService {

	Context context;

	public Drawable icon;
	public String label;

	ServiceConnection connection = null;
	IRemoteService remoteService = null;
	boolean autoReconnect = true;

	public ArrayList<PluginEntry> children = new ArrayList<PluginEntry>();
	public boolean connected = false;

	String serviceName;
	private Intent launchIntent;

	int retryCount = 0;
	/**
	 * True while a bind is outstanding; ConnectRetryThread polls this flag every 50 ms.
	 */
	AtomicBoolean bindPending = new AtomicBoolean(true);

	public PluginService(Context ctx, String serviceName, Drawable icon,
			String label, Intent launchIntent) {

		this.context = ctx;
		this.icon = icon;
		this.label = label;
		this.serviceName = serviceName;
		this.launchIntent = launchIntent;

		// ServiceConnection interface implementation
		connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				IRemoteService boundService;
				if (service == null) {
					boundService = null;
				} else {
					// Use the local interface if the service runs in this process,
					// otherwise talk to it through a proxy.
					IInterface localInterface = service
							.queryLocalInterface("com.addon.remote.IRemoteService");
					boundService = localInterface != null
							&& localInterface instanceof IRemoteService ? (IRemoteService) localInterface
							: new IRemoteService.Stub.Proxy(service);
				}
				remoteService = boundService;
				connected = true;
				// Clearing the flag ends the retry thread's polling early, and setting retryCount
				// to 0 ends its outer loop.
				bindPending.set(false);
				retryCount = 0;

			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				connected = false;
				remoteService = null;
				bindPending.set(true);

				if (autoReconnect) {
					// Waits 200 ms before starting a fresh retry thread, which resets retryCount
					// to 10.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						;
					}
					new ConnectRetryThread(PluginService.this).start();
				}
			}
		};
		// Start the first connection attempt.
		new ConnectRetryThread(this).start();
	}

	/**
	 * Retrieves the status from the remote service, or an empty string if not
	 * connected.
	 */
	public final String getRemoteStatus() {
		String response = "";
		// The field is read once so that a disconnect between the null check and the call cannot
		// leave a null reference.
		IRemoteService service = this.remoteService;
		if (service != null) {
			try {
				response = service.getStatus();
			} catch (RemoteException e) {
			}
		}
		return response;
	}

	/**
	 * Retrieves the value for the given key, return null if not available.
	 */
	public final String getRemoteValue(String key) {
		IRemoteService service = this.remoteService;
		if (service != null) {
			try {
				// A RemoteException falls through to the null return.
				return service.getValue(key);
			} catch (RemoteException e) {
			}
		}
		return null;
	}

	/**
	 * Get the remote information if connection is established
	 */
	public final String getRemoteInfo() {

		String response = "";
		IRemoteService service = this.remoteService;
		if (service != null) {
			try {
				response = service.getInfo();
			} catch (RemoteException e) {
			}
		}
		return response;
	}

	/**
	 * Get the remote data
	 */
	public final String getRemoteData() {
		String response = "";
		IRemoteService service = this.remoteService;
		if (service != null) {
			try {
				response = service.getData();
			} catch (RemoteException e) {
			}
		}
		return response;
	}

}

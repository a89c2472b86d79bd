/*
 * Binder interface of four string calls. Proxy.call writes the interface token, plus the key for
 * getValue only, and waits for the reply. Stub.onTransact checks the token, runs the subclass's
 * method chosen by code, then writes a no-exception header and the string. Both ends must agree on
 * DESCRIPTOR and on the code numbers.
 */
package com.addon.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of a plugin app's remote service, written out in Java the way the AIDL tool writes it,
 * with a public Stub.Proxy for the host's binder connection.
 */
public interface IRemoteService extends IInterface {
	String getStatus() throws RemoteException;

	String getValue(String key) throws RemoteException;

	String getInfo() throws RemoteException;

	String getData() throws RemoteException;

	/**
	 * Base of a plugin's service implementation; answers the host's transactions.
	 */
	public static abstract class Stub extends Binder implements IRemoteService {
		private static final String	DESCRIPTOR				= "com.addon.remote.IRemoteService";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, so inserting or reordering one changes what
		 * a peer built with the old numbers runs.
		 */
		static final int			TRANSACTION_getStatus	= IBinder.FIRST_CALL_TRANSACTION;
		static final int			TRANSACTION_getValue	= IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int			TRANSACTION_getInfo		= IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int			TRANSACTION_getData		= IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			String result;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_getStatus:
				// enforceInterface reads the token that Proxy.call wrote first, and throws when it
				// names another interface.
				data.enforceInterface(DESCRIPTOR);
				result = getStatus();
				break;
			case TRANSACTION_getValue:
				data.enforceInterface(DESCRIPTOR);
				// The key follows the token, the order in which Proxy.call writes them.
				result = getValue(data.readString());
				break;
			case TRANSACTION_getInfo:
				data.enforceInterface(DESCRIPTOR);
				result = getInfo();
				break;
			case TRANSACTION_getData:
				data.enforceInterface(DESCRIPTOR);
				result = getData();
				break;
			default:
				return super.onTransact(code, data, reply, flags);
			}
			// The header goes first, since Proxy.call runs readException before readString.
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}

		/**
		 * Calls a service in another process through its binder.
		 */
		public static class Proxy implements IRemoteService {
			private final IBinder remote;

			public Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getStatus() throws RemoteException {
				return call(TRANSACTION_getStatus, null);
			}

			@Override
			public String getValue(String key) throws RemoteException {
				return call(TRANSACTION_getValue, key);
			}

			@Override
			public String getInfo() throws RemoteException {
				return call(TRANSACTION_getInfo, null);
			}

			@Override
			public String getData() throws RemoteException {
				return call(TRANSACTION_getData, null);
			}

			private String call(int code, String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Other codes send only the token, so the null key they pass is never written.
					if (code == TRANSACTION_getValue) {
						data.writeString(key);
					}
					remote.transact(code, data, reply, 0);
					// Rethrows an exception the service wrote into reply; otherwise it consumes
					// the no-exception header.
					reply.readException();
					return reply.readString();
				} finally {
					// The pooled parcels are returned even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}

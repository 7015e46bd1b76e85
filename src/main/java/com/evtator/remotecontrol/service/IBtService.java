/*
 * A hand-written binder interface whose stub registers itself as its own local interface, so a
 * client in the same process gets the service object back with no transaction or proxy code.
 */
package com.evtator.remotecontrol.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of BluetoothService: what BluetoothChatService asks of the service that holds
 * the Bluetooth link. The service runs in the app's own process, so the binder is always local.
 */
public interface IBtService extends IInterface {

	void connectBlueMACDevice(String mac) throws RemoteException;

	void write(byte[] out) throws RemoteException;

	String getConnectedAddress() throws RemoteException;

	abstract class Stub extends Binder implements IBtService {
		private static final String DESCRIPTOR = "com.evtator.remotecontrol.service.IBtService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, as when no service could be bound.
		 */
		public static IBtService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface yields the stub registered under DESCRIPTOR, or null for a
			// binder without that local interface, since there is no proxy to fall back to.
			return (IBtService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}

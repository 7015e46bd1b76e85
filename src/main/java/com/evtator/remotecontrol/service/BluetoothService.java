package com.evtator.remotecontrol.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.evtator.remotecontrol.BluetoothSendRecv;
import com.evtator.remotecontrol.ChatServiceIface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Holds the one Bluetooth RFCOMM link to the remote device. BluetoothChatService binds it through
 * IBtService; connection results and received packets go back as "frombtService.action"
 * broadcasts carrying data_what and data_bundle.
 */
public class BluetoothService extends Service {
	private static final String TAG = "BluetoothService";
	private static final UUID MY_UUID_SECURE =
		UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

	// Static so that NewBluetoothChatService can read it without binding.
	private static volatile String mConnectedAddress;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	private final IBtService.Stub mBinder = new IBtService.Stub() {
		public void connectBlueMACDevice(String mac) {
			connect(mac);
		}

		public void write(byte[] out) {
			ConnectedThread r;
			synchronized (BluetoothService.this) {
				r = mConnectedThread;
			}
			if (r != null) {
				r.write(out);
			}
		}

		public String getConnectedAddress() {
			return mConnectedAddress;
		}
	};

	/**
	 * The address of the device the service is linked to, or null.
	 */
	public static String getConnectedDevice() {
		return mConnectedAddress;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopThreads();
	}

	/**
	 * Drops the current link and dials the given address; the result arrives as
	 * MESSAGE_DEVICE_CONNECT_OK or MESSAGE_DEVICE_CONNECT_FAIL.
	 */
	private synchronized void connect(String mac) {
		Log.d(TAG, "connect to: " + mac);
		stopThreads();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			sendToClient(ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL, mac);
			return;
		}
		mConnectThread = new ConnectThread(adapter.getRemoteDevice(mac));
		mConnectThread.start();
	}

	private synchronized void stopThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedAddress = null;
	}

	private void sendToClient(int what, String mac) {
		Bundle bundle = new Bundle();
		bundle.putString(ChatServiceIface.DEVICE_ADDRESS, mac);
		sendToClient(what, bundle);
	}

	private void sendToClient(int what, Bundle bundle) {
		Intent intent = new Intent(ChatServiceIface.ACTION_FROM_BT_SERVICE);
		intent.setPackage(getPackageName());
		intent.putExtra(ChatServiceIface.BUNDLE_WHAT, what);
		intent.putExtra(ChatServiceIface.BUNDLE_DATA, bundle);
		sendBroadcast(intent);
	}

	/**
	 * Each packet parsed from the received bytes goes to the clients as MESSAGE_READ; a "hello"
	 * packet is answered with its own frame, rebuilt by combineData, instead.
	 */
	private void onRead(ConnectedThread thread, byte[] data) {
		List<Bundle> bundles = BluetoothSendRecv.recv_parse(data);
		if (bundles == null) {
			return;
		}
		for (Bundle bundle : bundles) {
			if (BluetoothSendRecv.ACITON_HELLO.equals(bundle.getString(BluetoothSendRecv.KEY_ACTION))) {
				thread.write(BluetoothSendRecv.combineData(bundle));
				continue;
			}
			sendToClient(ChatServiceIface.MESSAGE_READ, bundle);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
				// Discovery slows a connection down, so it is stopped first.
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				mSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				cancel();
				synchronized (BluetoothService.this) {
					if (mConnectThread == this) {
						mConnectThread = null;
					}
				}
				sendToClient(ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL, mDevice.getAddress());
				return;
			}
			synchronized (BluetoothService.this) {
				// A newer connect request replaced this one while it was dialing.
				if (mConnectThread != this) {
					cancel();
					return;
				}
				mConnectThread = null;
				mConnectedThread = new ConnectedThread(mSocket, mDevice.getAddress());
				mConnectedThread.start();
				mConnectedAddress = mDevice.getAddress();
			}
			sendToClient(ChatServiceIface.MESSAGE_DEVICE_CONNECT_OK, mDevice.getAddress());
		}

		void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private final String mAddress;
		private volatile boolean mCanceled = false;

		ConnectedThread(BluetoothSocket socket, String address) {
			mSocket = socket;
			mAddress = address;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				while (true) {
					int bytes = in.read(buffer);
					if (bytes < 0) {
						throw new IOException("closed by the remote device");
					}
					byte[] data = new byte[bytes];
					System.arraycopy(buffer, 0, data, 0, bytes);
					onRead(this, data);
				}
			} catch (IOException e) {
				Log.e(TAG, "disconnected", e);
				if (mCanceled) {
					return;
				}
				synchronized (BluetoothService.this) {
					if (mConnectedThread == this) {
						mConnectedThread = null;
						mConnectedAddress = null;
					}
				}
				// A lost link is reported like a failed one.
				sendToClient(ChatServiceIface.MESSAGE_DEVICE_CONNECT_FAIL, mAddress);
			}
		}

		void write(byte[] out) {
			try {
				OutputStream os = mSocket.getOutputStream();
				os.write(out);
				os.flush();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}

		void cancel() {
			mCanceled = true;
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connected socket failed", e);
			}
		}
	}
}

/*
 * Sends BLE debug and error logs under one shared tag for filtering.
 */
package com.evtator.smartcampus.ble;

import android.util.Log;

public class BleLog {
	private static final String TAG = "BleBroadcast";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}

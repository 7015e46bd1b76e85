/*
 * Holds one device's connection status, one of the four CONNECT_ constants and CONNECT_NO_PAIR at
 * first, together with the address that status belongs to.
 */
package com.evtator.remotecontrol.adapter.util;

public class TouchObject {
	public String mConnectDevice;
	public String mLstConnctedDevice;
	public static final int CONNECT_NO_PAIR = 0;
	public static final int CONNECT_PAIR = 1;
	public static final int CONNECT_ING = 2;
	public static final int CONNECT_OK = 3;
	public int mConnectStatus;//0:未配对，1：已配对未连接 ，2：正在连接 ，3：已连接
	public BluetoothDeviceNew bluetoothDevice;
	public int clickDeviceItemId;
	
	public TouchObject() {
		mConnectStatus = CONNECT_NO_PAIR;
	}
}

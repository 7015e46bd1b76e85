/*
 * Wraps one scan hit: the BluetoothDevice, its RSSI and the raw advertising bytes, all fixed at
 * construction.
 */
package com.evtator.smartcampus.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的一个设备及其信号强度与广播数据
 */
public class BleDevice {
	private final BluetoothDevice mDevice;
	private final int mRssi;
	/**
	 * Stored and returned as the same array, so callers share it.
	 */
	private final byte[] mScanRecord;

	public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
		mDevice = device;
		mRssi = rssi;
		mScanRecord = scanRecord;
	}

	public String getName() {
		return mDevice.getName();
	}

	public String getMac() {
		return mDevice.getAddress();
	}

	public int getRssi() {
		return mRssi;
	}

	public byte[] getScanRecord() {
		return mScanRecord;
	}
}

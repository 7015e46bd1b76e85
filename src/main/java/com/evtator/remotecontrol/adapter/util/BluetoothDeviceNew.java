/*
 * Wraps an optional BluetoothDevice with a stored RSSI and a TouchObject; the getters return null
 * or 0 when no device is set.
 */
package com.evtator.remotecontrol.adapter.util;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceNew {
    /**
     * -101 lies outside (-100, 0), so the row shows the weakest signal image until a valid reading
     * is stored.
     */
    public int rssi = -101;
	public BluetoothDevice mDevice;
	public TouchObject mTObj;
	
	public String getName() {
		if (mDevice != null)
			return mDevice.getName();
		return null;
    }
    
    public int getBondState() {
    	if (mDevice != null)
    		return mDevice.getBondState();
    	return 0;
    }
    
    public String getAddress() {
    	if (mDevice != null)
    		return mDevice.getAddress();
    	return null;
    }
    
    public int getRSSI() {
    	return rssi;
    }
	
}

/*
 * Serializable state of one gate device: name, mac, terminal id, gate count and one mode per gate,
 * taken from the constants below, where -1 means unavailable.
 */
package com.evtator.gatecontrollerlib.main;

import java.io.Serializable;

public class DeviceData implements Serializable {
    public static final int GATE_MODE_UNABLE = -1;
    public static final int GATE_MODE_ALWAYS_OPEN = 0;
    public static final int GATE_MODE_NO_ENTRY = 1;
    public static final int GATE_MODE_NO_EXIT = 2;
    public static final int GATE_MODE_NO_ENTRY_EXIT = 3;
    public static final int GATE_MODE_NOMAL = 4;
    
    public static final int GATE_OPENIN_ONCE = 5;
    public static final int GATE_OPENOUT_ONCE = 6;
    
    public static final String DEVICEDATA_BUNDLE_NAME = "devicedata";
    
    public int mGateCount = 1;
    /**
     * Has two slots even for single-gate devices, and both start as GATE_MODE_UNABLE.
     */
    public int[] mDeviceState = new int[]{GATE_MODE_UNABLE,GATE_MODE_UNABLE};
    public String mDeviceName;
    public String mDeviceMac;
    public String terminalId;
}

/*
 * A plain holder for one scanned device: its mac, rssi and tickCount, and the BleDevice it came
 * from.
 */
package com.evtator.smartcampus.visitor;

import com.evtator.smartcampus.ble.BleDevice;

/**
 * 扫描到的附近门禁设备
 */
public class BleNearDevice {
    public String mac;
    public int rssi;
    public int tickCount;
    public BleDevice bleDevice;
}

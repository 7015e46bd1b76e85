/*
 * Wraps one BleDevice behind a getter and setter; the device is null until set.
 */
package com.evtator.smartband.Event;

import com.clj.fastble.data.BleDevice;

public class ConnetEvent{
    private BleDevice device;

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }
}

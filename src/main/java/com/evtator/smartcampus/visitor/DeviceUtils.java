/*
 * Maps a BLE device's advertised name to a lock type, returning INVALID when there is no name or
 * the name is unknown.
 */
package com.evtator.smartcampus.visitor;

import com.evtator.smartcampus.ble.BleDevice;

/**
 * 门禁设备的型号，由设备广播的名字得出
 */
public class DeviceUtils {

    public enum LOCK_TYPE {
        S2007,
        S2007C,
        INVALID
    }

    public static LOCK_TYPE getDeviceType(BleDevice bleDevice) {
        String name = bleDevice.getName();
        if (name == null) {
            return LOCK_TYPE.INVALID;
        }
        name = name.toUpperCase();
        // S2007C is tested first because every such name also starts with S2007. The name is
        // upper-cased, so s2007c matches too.
        if (name.startsWith("S2007C")) {
            return LOCK_TYPE.S2007C;
        } else if (name.startsWith("S2007")) {
            return LOCK_TYPE.S2007;
        }
        return LOCK_TYPE.INVALID;
    }
}

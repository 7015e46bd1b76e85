/*
 * One shared constant: the service UUID used for advertising.
 */
package com.evtator.smartcampus.ble;

import java.util.UUID;

/**
 * 手机作为蓝牙广播端时的服务UUID
 */
public class BluetoothUUID {
    public static final UUID bleServerUUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
}

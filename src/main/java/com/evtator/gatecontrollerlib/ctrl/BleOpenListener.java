/*
 * Callback with no data: the outcome is carried by which method is called.
 */
package com.evtator.gatecontrollerlib.ctrl;

/**
 * Told by BlueToothUtils whether the phone's Bluetooth is on (or being turned on) or off.
 */
public interface BleOpenListener {
    void openBleSuccess();

    void openBleFailed();
}

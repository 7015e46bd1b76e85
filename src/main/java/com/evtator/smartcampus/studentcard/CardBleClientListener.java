/*
 * Callbacks a BLE card client reports: device found, connection, progress, steps, and final
 * success or failure.
 */
package com.evtator.smartcampus.studentcard;

import com.evtator.inforelease.ble.CardBleDevice;

public interface CardBleClientListener {
    Boolean findBlemac(CardBleDevice device);
    void connectSuccess();
    void updateProgress(int size);
    void updateStep();
    void taskSuccess();
    void taskFailed();
}

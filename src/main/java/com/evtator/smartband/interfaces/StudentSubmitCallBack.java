/*
 * Single-method callback receiving a student id together with a BleDevice.
 */
package com.evtator.smartband.interfaces;

import com.clj.fastble.data.BleDevice;

public interface StudentSubmitCallBack {
    void submit(String studentId, BleDevice bleDevicei);
}

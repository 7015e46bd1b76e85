/*
 * Single-method callback that passes one BleDevice to its implementer.
 */
package com.evtator.smartband.interfaces;

import com.clj.fastble.data.BleDevice;

/**
 * 点击搜索到的蓝牙设备之后连接该设备
 * */
public interface AddBleListAdapterCallBack {
    void connectDeivice(BleDevice bleDevicei);
}

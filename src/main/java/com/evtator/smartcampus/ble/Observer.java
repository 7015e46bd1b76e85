/*
 * Callback set that ObserverManager keeps for BLE attendance events.
 */
package com.evtator.smartcampus.ble;

/**
 * 蓝牙考勤等待的事件：写数据的结果，定位、蓝牙权限已得到
 */
public interface Observer {
	void onWriteOk(String macString);

	void onWriteFail();

	void onGPSPermissioned();

	void onBLEPermissioned();
}

/*
 * Callbacks of one scan: the start result, each packet, each newly found device, then the full
 * result list.
 */
package com.evtator.smartcampus.ble;

import java.util.List;

public interface BleScanCallback {
	void onScanStarted(boolean success);

	/** 每个广播包都回调，同一设备会回调多次 */
	void onLeScan(BleDevice bleDevice);

	/** 一次扫描里第一次发现某设备时回调 */
	void onScanning(BleDevice bleDevice);

	void onScanFinished(List<BleDevice> scanResultList);
}

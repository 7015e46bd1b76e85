/*
 * An eagerly created singleton whose getConnectedAddress reads BluetoothService's static address
 * field, so it gives null whenever no link is up.
 */
package com.evtator.remotecontrol;

import com.evtator.remotecontrol.service.BluetoothService;

/**
 * Second way to learn the connected device: it asks the BluetoothService of this process
 * directly, so the link is seen even while BluetoothChatService is not bound to it.
 */
public class NewBluetoothChatService {
	private static NewBluetoothChatService instance = new NewBluetoothChatService();

	public static NewBluetoothChatService getInstance() {
		return instance;
	}

	public String getConnectedAddress() {
		return BluetoothService.getConnectedDevice();
	}
}

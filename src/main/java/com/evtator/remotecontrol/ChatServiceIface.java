/*
 * Contract between the settings screen and the Bluetooth chat service. It defines the message
 * codes sent to the Handler given to init, the bundle key that carries a device address, the names
 * of two broadcast actions, and the connect, write, scan, stop and key-sending operations.
 */
package com.evtator.remotecontrol;

import android.content.Context;
import android.os.Handler;

public interface ChatServiceIface {
    static int MESSAGE_STATE_CHANGE = 1;
    static int MESSAGE_READ = 2;
    static int MESSAGE_WRITE = 3;
    static int MESSAGE_DEVICE_CONNECT_OK = 4;
    /**
     * BluetoothSettingsActivity shows an address that receives this code as paired.
     */
    static int MESSAGE_DEVICE_CONNECT_FAIL = 5;
    static int MESSAGE_DEVICE_CONNECT_LOST = 6;
    static int MESSAGE_DEVICE_RETRY = 7;
    static int MESSAGE_DEVICE_CONNECTTING = 8;
    static int MESSAGE_DEVICE_SCAN_OK = 9;
    static int MESSAGE_DEVICE_SCAN_FINISH = 10;
    static String BUNDLE_WHAT = "data_what";
    static String BUNDLE_DATA = "data_bundle";
    static String DEVICE_ADDRESS = "device_name";

    void init(Context context,Handler handler);
    void connectRemoteAddress(String deviceAddress);
    void write(byte[] out);
    String getConnectedAddress();
    void stop();
    public static final String ACTION_TO_BT_SERVICE
            = "tobtService.action";
    public static final String ACTION_FROM_BT_SERVICE
            = "frombtService.action";
    void scan();
    int send_keys(int key);
}

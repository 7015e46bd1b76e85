/*
 * Wraps the system WifiManager to switch Wi-Fi on and off, describe a network by name, password
 * and security type, save and join it, forget it, and rejoin an earlier network by id. A caller
 * records getNetworkId before joining and passes CreateWifiInfo's result to addNetwork, which
 * writes the assigned id into that config. It then hands the same config to removeWifiConfig and
 * brings back the recorded id with restoreNetwork.
 */
package com.evtator.inforelease.offline;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Joins the phone to a device's hotspot and back to the network it was on.
 */
public class WifiAdmin {
    /**
     * Security types for CreateWifiInfo; any other value gives a config with no key management
     * set.
     */
    public static final int TYPE_NO_PASSWORD = 1;
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    private final WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        // Taken from the application context, so this object holds no activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiOpened() {
        return mWifiManager.isWifiEnabled();
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /** The network the phone is on now, -1 when none. */
    public int getNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    /**
     * A network of this name and password; type is TYPE_NO_PASSWORD, TYPE_WEP or TYPE_WPA. A saved
     * network of the same name is forgotten first.
     */
    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys inside double quotes; a value without
        // quotes is read as hex.
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_NO_PASSWORD) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    /** Saves the network and joins it. */
    public boolean addNetwork(WifiConfiguration config) {
        // The system returns -1 when it refuses the config, and then nothing is joined.
        int netId = mWifiManager.addNetwork(config);
        if (netId < 0) {
            return false;
        }
        // Stored in the config so that removeWifiConfig later disables and forgets this same
        // network.
        config.networkId = netId;
        // Passing true disables the other saved networks, so the phone tries to join only this
        // one.
        return mWifiManager.enableNetwork(netId, true);
    }

    public void removeWifiConfig(WifiConfiguration config) {
        mWifiManager.disableNetwork(config.networkId);
        mWifiManager.removeNetwork(config.networkId);
    }

    /** Joins the saved network netId again. */
    public boolean restoreNetwork(int netId) {
        // Re-enables netId, which disables the others, then asks for a reconnect; if enabling
        // fails, reconnect is never called and the result is false.
        return mWifiManager.enableNetwork(netId, true) && mWifiManager.reconnect();
    }
}

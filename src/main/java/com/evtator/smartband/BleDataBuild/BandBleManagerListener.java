/*
 * Callbacks with no state of their own; an implementer receives connection results, upgrade
 * progress and outcome, each answer of the band and text to display, and decides what the screen
 * does with each.
 */
package com.evtator.smartband.BleDataBuild;

import com.clj.fastble.data.BleDevice;

/**
 * What BandBleManager reports to the band screen: connection, firmware upgrade and the band's
 * answers. Called on the main thread.
 */
public interface BandBleManagerListener {
    void updateProgress(int percent);

    void willBeginUpgrade();

    void upgradeSuccess();

    void upgradeFailed();

    void connectBandSuccess(BleDevice bleDevice);

    /**
     * unpackedData is the answer's command byte, result byte and payload; originData is the
     * result (0 for done).
     */
    void onAckProc(boolean isSuccess, byte[] unpackedData, byte[] originData, String errorInfo);

    void showToast(String message);

    void connectFailed();
}

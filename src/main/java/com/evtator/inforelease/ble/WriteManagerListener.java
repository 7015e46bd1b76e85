/*
 * Callbacks through which WriteManager reports failure, success and percent progress.
 */
package com.evtator.inforelease.ble;

public interface WriteManagerListener {
    void failed(String msg);

    void success();

    void upgradeProgress(int progress);
}

/*
 * Stand-in for FastBle's com.clj.fastble.scan.BleScanRuleConfig (no registry serves FastBle): how
 * long a scan runs, its android.bluetooth.le settings, and whether connections auto-connect.
 */
package com.clj.fastble.scan;

import android.bluetooth.le.ScanSettings;

public class BleScanRuleConfig {

    /**
     * This starts at 0 here, so an unset timeout scans until cancelled, while FastBle's scan rule
     * defaults to 10000 ms.
     */
    private long mScanTimeOut;
    private ScanSettings mScanSettings;
    private boolean mAutoConnect;

    /** Scan time in ms; 0 or less scans until cancelled. */
    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public ScanSettings getScanSettings() {
        return mScanSettings;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    public static class Builder {

        private final BleScanRuleConfig mConfig = new BleScanRuleConfig();

        public Builder setScanTimeOut(long timeOut) {
            mConfig.mScanTimeOut = timeOut;
            return this;
        }

        public Builder setScanSettings(ScanSettings settings) {
            mConfig.mScanSettings = settings;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            mConfig.mAutoConnect = autoConnect;
            return this;
        }

        public BleScanRuleConfig build() {
            return mConfig;
        }
    }
}

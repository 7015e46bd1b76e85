/*
 * Stand-in for FastBle's com.clj.fastble.data.BleScanState (no registry serves FastBle).
 */
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}

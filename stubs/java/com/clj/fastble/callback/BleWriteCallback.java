/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleWriteCallback (no registry serves FastBle).
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** One packet written: the current packet (from 1), the packet count and its bytes. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}

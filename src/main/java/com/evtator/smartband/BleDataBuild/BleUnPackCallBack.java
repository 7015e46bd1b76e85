package com.evtator.smartband.BleDataBuild;

/**
 * Receives each packet that BleDataUtils.unPackData has put together from the band's
 * notifications.
 */
public interface BleUnPackCallBack {
    /**
     * @param cmd  the command byte, the result byte and the payload
     * @param data the result byte, 0 when the band did the command
     * @param msg  why the packet was refused, when isSuccess is false
     */
    void unpackFinish(boolean isSuccess, byte[] cmd, byte[] data, String msg);
}

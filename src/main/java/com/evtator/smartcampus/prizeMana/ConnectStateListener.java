package com.evtator.smartcampus.prizeMana;

/**
 * 连接状态回调
 */
public interface ConnectStateListener {
    /**
     * 连接成功
     */
    void onSucceed(String terminalId, String installPlace);
    /**
     * 连接失败
     */
    void onError();
}

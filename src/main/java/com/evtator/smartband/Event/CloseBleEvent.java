/*
 * Holds one flag, isCloseScanAndConnect, which starts false and changes only through its setter.
 */
package com.evtator.smartband.Event;

//当绑定完成后，关闭蓝牙
public class CloseBleEvent{
    private boolean isCloseScanAndConnect = false;

    public boolean isCloseScanAndConnect() {
        return isCloseScanAndConnect;
    }

    public void setCloseScanAndConnect(boolean closeScanAndConnect) {
        isCloseScanAndConnect = closeScanAndConnect;
    }
}

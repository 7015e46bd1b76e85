/*
 * Holds one string, unbindId, behind a plain getter and setter; it is null until set.
 */
package com.evtator.smartband.Event;

//当H5中发现当前设备有新版本的时候，跳转至固件升级页面，获取新版本的url
public class GetVersionEvent{
    private String unbindId;

    public String getUnbindId() {
        return unbindId;
    }

    public void setUnbindId(String unbindId) {
        this.unbindId = unbindId;
    }
}

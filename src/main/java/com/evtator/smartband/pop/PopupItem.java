/*
 * Plain holder for one chooser row. name and mac are held separately from data, so setting data
 * does not change them.
 */
package com.evtator.smartband.pop;

import com.evtator.smartband.beens.BandDeviceData;

/**
 * One row of the band chooser: the band, its name and mac, and 1 when it is the connected one.
 */
public class PopupItem {

    private BandDeviceData data;
    private String name;
    private String mac;
    /**
     * Starts at 0; any value other than 1 marks a row that is not the connected one.
     */
    private int connectStatus;

    public BandDeviceData getData() {
        return data;
    }

    public void setData(BandDeviceData data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }
}

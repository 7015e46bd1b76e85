/*
 * A mutable holder for one bound band: its ids, plus name, mac and version strings as set, and the
 * last reported charge in localbattery. Strings are null and ints 0 until set, so a 0 cannot be
 * told apart from a missing value.
 */
package com.evtator.smartband.beens;

/**
 * One band bound to a student, as the server's bind list gives it; localbattery is the charge the
 * band last reported over Bluetooth.
 */
public class BandDeviceData {

    private int bindId;
    private int bindSid;
    private int braceletId;
    private String name;
    /**
     * Stored as given; nothing here checks or normalises the address format.
     */
    private String mac;
    private String version;
    /**
     * Nothing in this class fills it; the code that reads the band's battery must set it.
     */
    private int localbattery;

    public int getBindId() {
        return bindId;
    }

    public void setBindId(int bindId) {
        this.bindId = bindId;
    }

    public int getBindSid() {
        return bindSid;
    }

    public void setBindSid(int bindSid) {
        this.bindSid = bindSid;
    }

    public int getBraceletId() {
        return braceletId;
    }

    public void setBraceletId(int braceletId) {
        this.braceletId = braceletId;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getLocalbattery() {
        return localbattery;
    }

    public void setLocalbattery(int localbattery) {
        this.localbattery = localbattery;
    }

}

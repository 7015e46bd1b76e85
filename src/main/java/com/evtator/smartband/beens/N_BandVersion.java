/*
 * Mutable holder, with no logic, for what the band reported about itself. version is text as
 * given; battery, the two picture versions and leftRight are plain ints, 0 until set.
 */
package com.evtator.smartband.beens;

/**
 * Firmware version, battery level, picture resource versions and the wearing hand that the band
 * reports.
 */
public class N_BandVersion {

    private String version;
    /**
     * No range check here; a value of 0 also stands for never set.
     */
    private int battery;
    private int pic_map_Version;
    private int pic_resource_Version;
    /**
     * Stored as a code; nothing here maps it to a hand or checks its range.
     */
    private int leftRight;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getPic_map_Version() {
        return pic_map_Version;
    }

    public void setPic_map_Version(int pic_map_Version) {
        this.pic_map_Version = pic_map_Version;
    }

    public int getPic_resource_Version() {
        return pic_resource_Version;
    }

    public void setPic_resource_Version(int pic_resource_Version) {
        this.pic_resource_Version = pic_resource_Version;
    }

    public int getLeftRight() {
        return leftRight;
    }

    public void setLeftRight(int leftRight) {
        this.leftRight = leftRight;
    }

}

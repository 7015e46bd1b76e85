/*
 * Holds two festival days as plain strings; neither their format nor their order is checked.
 */
package com.evtator.smartband.beens;

public class BandFestvaldayData {

    /**
     * festivalDay0 : 2018-02-15
     * festivalDay1 : 2018-02-16
     */

    private String festivalDay1;
    /**
     * Both fields start as null.
     */
    private String festivalDay0;

    public String getFestivalDay1() {
        return festivalDay1;
    }

    public void setFestivalDay1(String festivalDay1) {
        this.festivalDay1 = festivalDay1;
    }

    public String getFestivalDay0() {
        return festivalDay0;
    }

    public void setFestivalDay0(String festivalDay0) {
        this.festivalDay0 = festivalDay0;
    }
}

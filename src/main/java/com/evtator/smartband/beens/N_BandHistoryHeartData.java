/*
 * Pairs one heart reading with the time string it was taken at. checkTime starts empty, not null,
 * so it can be compared without a null check.
 */
package com.evtator.smartband.beens;

public class N_BandHistoryHeartData {

    /**
     * heart : 80
     * checkTime :
     */

    private int heart;
    private String checkTime = "";

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }
}

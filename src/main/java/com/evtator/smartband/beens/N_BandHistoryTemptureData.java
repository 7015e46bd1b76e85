/*
 * Pairs one temperature reading, held as a float such as 36.5, with its check time string, which
 * starts empty rather than null.
 */
package com.evtator.smartband.beens;

public class N_BandHistoryTemptureData {

    /**
     * temputre : 36.5
     * checkTime :
     */

    private float temputre;
    private String checkTime = "";

    public float getTemputre() {
        return temputre;
    }

    public void setTemputre(float temputre) {
        this.temputre = temputre;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }
}

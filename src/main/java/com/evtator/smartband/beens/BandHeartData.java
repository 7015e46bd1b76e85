/*
 * Holder for one lesson's readings: lession names the lesson, and innerDataList holds each
 * reading's heart value with its time text.
 */
package com.evtator.smartband.beens;

import java.util.ArrayList;

/**
 * Heart rates the band measured during one lesson, one reading a minute.
 */
public class BandHeartData {

    private int lession;
    /**
     * Null until set; the getter returns this list itself, so adding to it changes this object.
     */
    private ArrayList<BandInnerData> innerDataList;

    public int getLession() {
        return lession;
    }

    public void setLession(int lession) {
        this.lession = lession;
    }

    public ArrayList<BandInnerData> getInnerDataList() {
        return innerDataList;
    }

    public void setInnerDataList(ArrayList<BandInnerData> innerDataList) {
        this.innerDataList = innerDataList;
    }

    public static class BandInnerData {

        private int heart;
        /**
         * Kept as text as given; nothing here parses or orders the times.
         */
        private String time;

        public int getHeart() {
            return heart;
        }

        public void setHeart(int heart) {
            this.heart = heart;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}

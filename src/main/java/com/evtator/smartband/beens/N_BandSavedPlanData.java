/*
 * Holds the summary of one saved plan: its id, a start time string, step and calorie totals, the
 * temperature range as floats, heart figures as ints, and a time value. Only toString does more
 * than get or set a field, and it leaves out time and heartMin.
 */
package com.evtator.smartband.beens;

public class N_BandSavedPlanData {

    /**
     * planId : 44
     * startData : 08:18
     * step : 100
     * calorise : 111
     * temperatureMax : 36.5
     * temperatureMin : 36.1
     * heartMax : 80
     * heartAvg : 79
     * heartSilent : 121
     *
     *
     * heartMin
     *
     */

    private int planId;
    /**
     * Kept as text such as 08:18 and not parsed here.
     */
    private String startData;
    private int step;
    private int calorise;
    /**
     * Nothing keeps temperatureMax at or above temperatureMin, and the same holds for the heart
     * fields.
     */
    private float temperatureMax;
    private float temperatureMin;
    private int heartMax;
    private int heartAvg;
    private int heartSilent;

    /**
     * Defaults to 0 like every int field, so a plan whose time was never set reads as 0.
     */
    private int time;
    private int heartMin;

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getStartData() {
        return startData;
    }

    public void setStartData(String startData) {
        this.startData = startData;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorise() {
        return calorise;
    }

    public void setCalorise(int calorise) {
        this.calorise = calorise;
    }

    public float getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(float temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public float getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(float temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public int getHeartMax() {
        return heartMax;
    }

    public void setHeartMax(int heartMax) {
        this.heartMax = heartMax;
    }

    public int getHeartAvg() {
        return heartAvg;
    }

    public void setHeartAvg(int heartAvg) {
        this.heartAvg = heartAvg;
    }

    public int getHeartSilent() {
        return heartSilent;
    }

    public void setHeartSilent(int heartSilent) {
        this.heartSilent = heartSilent;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getHeartMin() {
        return heartMin;
    }

    public void setHeartMin(int heartMin) {
        this.heartMin = heartMin;
    }

    /**
     * With the sample values it prints N_BandSavedPlanData{planId=44, startData='08:18', step=100,
     * calorise=111, temperatureMax=36.5, temperatureMin=36.1, heartMax=80, heartAvg=79,
     * heartSilent=121}, with the floats printed through Float.toString.
     */
    @Override
    public String toString() {
        return "N_BandSavedPlanData{" +
                "planId=" + planId +
                ", startData='" + startData + '\'' +
                ", step=" + step +
                ", calorise=" + calorise +
                ", temperatureMax=" + temperatureMax +
                ", temperatureMin=" + temperatureMin +
                ", heartMax=" + heartMax +
                ", heartAvg=" + heartAvg +
                ", heartSilent=" + heartSilent +
                '}';
    }
}

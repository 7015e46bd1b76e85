/*
 * Carries one set of band readings in plain fields with no logic. Step and calorie totals sit
 * beside their targets as longs, while the check day, temperature, heart rate and their last
 * update times are kept as unparsed strings. Nothing links a total to its target, so any progress
 * figure must be computed by the caller.
 */
package com.evtator.smartband.beens;

public class BandCommonData {  //个人信息

    /**
     * accStep : 10
     * accCalorie : 30
     * targetStep : 100
     * targetCalorie : 50
     */

    private long accStep;
    private long accCalorie;
    /**
     * Stored as given. A target of 0 is accepted, so a caller that divides by it must guard
     * against zero.
     */
    private long targetStep;
    private long targetCalorie;
    /**
     * Every String field starts as null, not as an empty string.
     */
    private String checkDay;
    private String temperature;
    private String temperatureLastUpdateTime;
    private String heart;
    private String heartLlastUpdateTime;

    public long getAccStep() {
        return accStep;
    }

    public void setAccStep(long accStep) {
        this.accStep = accStep;
    }

    public long getAccCalorie() {
        return accCalorie;
    }

    public void setAccCalorie(long accCalorie) {
        this.accCalorie = accCalorie;
    }

    public long getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(long targetStep) {
        this.targetStep = targetStep;
    }

    public long getTargetCalorie() {
        return targetCalorie;
    }

    public void setTargetCalorie(long targetCalorie) {
        this.targetCalorie = targetCalorie;
    }

    public String getCheckDay() {
        return checkDay;
    }

    public void setCheckDay(String checkDay) {
        this.checkDay = checkDay;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getTemperatureLastUpdateTime() {
        return temperatureLastUpdateTime;
    }

    public void setTemperatureLastUpdateTime(String temperatureLastUpdateTime) {
        this.temperatureLastUpdateTime = temperatureLastUpdateTime;
    }

    public String getHeart() {
        return heart;
    }

    public void setHeart(String heart) {
        this.heart = heart;
    }

    public String getHeartLlastUpdateTime() {
        return heartLlastUpdateTime;
    }

    public void setHeartLlastUpdateTime(String heartLlastUpdateTime) {
        this.heartLlastUpdateTime = heartLlastUpdateTime;
    }

    /**
     * Lists all nine fields in declaration order and wraps each string in single quotes. With the
     * sample numbers above and no strings set, the output begins BandCommonData{accStep=10,
     * accCalorie=30, targetStep=100, targetCalorie=50, checkDay='null'.
     */
    @Override
    public String toString() {
        return "BandCommonData{" +
                "accStep=" + accStep +
                ", accCalorie=" + accCalorie +
                ", targetStep=" + targetStep +
                ", targetCalorie=" + targetCalorie +
                ", checkDay='" + checkDay + '\'' +
                ", temperature='" + temperature + '\'' +
                ", temperatureLastUpdateTime='" + temperatureLastUpdateTime + '\'' +
                ", heart='" + heart + '\'' +
                ", heartLlastUpdateTime='" + heartLlastUpdateTime + '\'' +
                '}';
    }
}

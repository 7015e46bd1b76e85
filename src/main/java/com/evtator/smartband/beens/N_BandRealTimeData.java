/*
 * Holds the latest heart rate, temperature, step count and calorie value, each beside the time
 * string of its check, as the field notes below list. Values and times are set separately, so a
 * reading can change while its time keeps an older value.
 */
package com.evtator.smartband.beens;

public class N_BandRealTimeData {

    /**
     *
     heart	int	心跳
     heartCheckTime	string	心跳的时间
     tempture	float	体温
     temptureCheckTime	string	体温检测时间
     step:int: 步数
     stepCheckTime: string  步数检测时间
     cal：int ： 卡路里
     calCheckTime：string：卡路里检测时间

     */

    private int heart;
    /**
     * Every time field here starts as null, unlike the empty default in the history beans.
     */
    private String heartCheckTime;
    /**
     * Stored as a float, unlike heart, step and cal, which are ints.
     */
    private float tempture;
    private String temptureCheckTime;
    private int step;
    private String stepCheckTime;
    private int cal;
    private String calCheckTime;

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public String getHeartCheckTime() {
        return heartCheckTime;
    }

    public void setHeartCheckTime(String heartCheckTime) {
        this.heartCheckTime = heartCheckTime;
    }

    public float getTempture() {
        return tempture;
    }

    public void setTempture(float tempture) {
        this.tempture = tempture;
    }

    public String getTemptureCheckTime() {
        return temptureCheckTime;
    }

    public void setTemptureCheckTime(String temptureCheckTime) {
        this.temptureCheckTime = temptureCheckTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getStepCheckTime() {
        return stepCheckTime;
    }

    public void setStepCheckTime(String stepCheckTime) {
        this.stepCheckTime = stepCheckTime;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public String getCalCheckTime() {
        return calCheckTime;
    }

    public void setCalCheckTime(String calCheckTime) {
        this.calCheckTime = calCheckTime;
    }
}

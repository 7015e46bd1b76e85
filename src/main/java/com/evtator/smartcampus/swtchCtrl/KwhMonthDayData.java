/*
 * Holds one daily energy reading: the JSON constructor reads watt-hours and stores them divided by
 * 1000, and toJsonObject writes the stored values back out.
 */
package com.evtator.smartcampus.swtchCtrl;

import org.json.JSONException;
import org.json.JSONObject;

public class KwhMonthDayData {
    private float kwh;
    private String time;
    public void setKwh(float kwh) {
        this.kwh = kwh;
    }
    public float getKwh() {
        return kwh;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }

    public KwhMonthDayData() {

    }

    /**
     * A null object leaves the defaults of kwh 0 and time null. A missing "kwh" key gives NaN from
     * optDouble, so kwh becomes NaN. An input of 2500 wh is stored as 2.5.
     */
    public KwhMonthDayData(JSONObject jsonObject) {
        if(jsonObject == null)
            return;

        //原始数据为wh, 转为kwh
        this.kwh = (float) jsonObject.optDouble("kwh") / 1000;
        this.time = jsonObject.optString("time");
    }

    public JSONObject  toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Writes kwh as it is stored, which is already in kWh.
            jsonObject.put("kwh", this.kwh);
            jsonObject.put("time", this.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

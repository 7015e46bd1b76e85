/*
 * Holds one location entry from the server's result reply, filled field by field from a JSON
 * object by the second constructor.
 */
package com.evtator.smartcampus.family;

import java.io.Serializable;

import org.json.JSONObject;

public class StudentLocationBean implements Serializable {
    private static final long serialVersionUID = 7187264868922811907L;
    public int sid;//学生的ID
    public String reqtime = "";//定位时间
    public String terminalId = "";//智能终端标识
    public double lat;//纬度
    public double lon;//经度
    public String location = "";//地址

    public StudentLocationBean() {
    }

    /**
     * Missing keys become 0 for sid, NaN for lat and lon, and an empty string for the text fields,
     * while a JSON null text becomes "null".
     */
    public StudentLocationBean(JSONObject jsonObject) {
        this.sid = jsonObject.optInt("sid");
        this.reqtime = jsonObject.optString("reqtime");
        this.terminalId = jsonObject.optString("terminalId");
        this.lat = jsonObject.optDouble("lat");
        this.lon = jsonObject.optDouble("lon");
        this.location = jsonObject.optString("location");
    }
}

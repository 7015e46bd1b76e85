/*
 * Holds one stay record parsed from a JSON object, using the optInt and optString calls of
 * org.json, so any missing key becomes 0 for numbers or an empty string for text instead of
 * throwing.
 */
package com.evtator.smartcampus.mainui;

import java.io.Serializable;

import org.json.JSONObject;

public class StayStudentBean implements Serializable {
    String empName;
    int groupId;
    int sid;
    String remark;
    String teacherName;
    String className;

    public StayStudentBean(JSONObject object) {
        this.sid = object.optInt("sid");
        this.empName = object.optString("empName");
        this.groupId = object.optInt("groupId");
        this.className = object.optString("className");
        this.remark = object.optString("remark");
        this.teacherName = object.optString("teacherName");
    }
}

/*
 * Holds one student entry or exit attendance parsed from JSON; a missing "status" reads as 0
 * (normal), and isLeave is not read from it.
 */
package com.evtator.smartcampus.newAttendance;

import org.json.JSONObject;

/**
 * 学生一次进校或离校的考勤：status 0正常、1迟到、2早退、3无记录，signTime为刷卡时间，
 * isLeave为当天请假
 */
public class SchoolAttendanceRecordBean {
    public int status;
    public String signTime;
    public boolean isLeave;

    public SchoolAttendanceRecordBean(JSONObject json) {
        status = json.optInt("status");
        signTime = json.optString("signTime");
    }
}

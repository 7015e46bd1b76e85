/*
 * Holds one entry of an attendance summary under a status, as a name and a time; a null JSON
 * leaves both fields null instead of throwing.
 */
package com.evtator.smartcampus.newAttendance;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 考勤汇总里某一状态下的一条：本人考勤时是一次打卡(日期和时间)，全部考勤时是一位老师
 */
public class TeacherAttTimeBean implements Serializable {
    public String name;
    public String time;

    public TeacherAttTimeBean(JSONObject json) {
        if (json == null) {
            return;
        }
        name = json.optString("name");
        time = json.optString("time");
    }
}

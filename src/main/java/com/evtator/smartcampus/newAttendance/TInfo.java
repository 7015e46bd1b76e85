/*
 * Holds one teacher period of an attendance result; the constructor fills only id and name from
 * JSON, leaving type and time to callers.
 */
package com.evtator.smartcampus.newAttendance;

import org.json.JSONObject;

/**
 * 考勤结果里的一位老师的一个时段：type是时段类型，time是打卡时间
 */
public class TInfo {
	public int id;
	public String name;
	public int type;
	public String time;

	public TInfo(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
	}
}

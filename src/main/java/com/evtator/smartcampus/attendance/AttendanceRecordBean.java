/*
 * Reads two text fields from JSON; a missing key gives an empty string, not null.
 */
package com.evtator.smartcampus.attendance;

import org.json.JSONObject;

/**
 * 学生一节课的缺勤：lessonName为第几节，course为课程
 */
public class AttendanceRecordBean {
	public String lessonName;
	public String course;

	public AttendanceRecordBean(JSONObject json) {
		lessonName = json.optString("lessonName");
		course = json.optString("course");
	}
}

/*
 * Parses absence details from JSON into a list of StudentBean built from the "absence" array.
 */
package com.evtator.smartcampus.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentAttendanceBean {

	public ArrayList<StudentBean> studentlist; // 缺勤学生列表

	/**
	 * 解析旷课详情
	 */
	public static StudentAttendanceBean parseStudentAttendanceBean(
			JSONObject jsonObject) {

		if (null == jsonObject) {
			// A null input returns null, so callers must check.
			return null;
		}

		StudentAttendanceBean bean = new StudentAttendanceBean();
		JSONArray stu = jsonObject.optJSONArray("absence");
		// studentlist stays null when "absence" is missing; an empty array gives an empty list,
		// and entries that are not objects reach StudentBean as null.
		if (stu != null) {
			bean.studentlist = new ArrayList<StudentBean>();
			for (int i = 0; i < stu.length(); i++) {
				StudentBean studentBean = new StudentBean(stu.optJSONObject(i));
				bean.studentlist.add(studentBean);
			}
			
		}

		return bean;

	}

}

/*
 * Parses a class attendance JSON into the expected headcount (total) and a list of StudentBean
 * built from "staffs".
 */
package com.evtator.smartcampus.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassAttendanceBean {

	public int total = 0; // 应到人数
	public ArrayList<StudentBean> staffs; // 学生列表

	public static ClassAttendanceBean parseClassAttendanceBean(
			JSONObject jsonObject) {

		if (null == jsonObject) {
			// A null input returns null, so callers must check.
			return null;
		}

		ClassAttendanceBean bean = new ClassAttendanceBean();
		bean.total = jsonObject.optInt("total");
		JSONArray stu = jsonObject.optJSONArray("staffs");
		// staffs stays null when "staffs" is missing, unlike an empty array, which gives an empty
		// list; entries that are not objects reach StudentBean as null.
		if (stu != null) {
			bean.staffs = new ArrayList<StudentBean>();
			for (int i = 0; i < stu.length(); i++) {
				StudentBean studentBean = new StudentBean(stu.optJSONObject(i));
				bean.staffs.add(studentBean);
			}
		}

		return bean;

	}
}

/*
 * A student parsed exactly like StudentBean, with no fields of its own.
 */
package com.evtator.smartcampus.attendance;

import com.evtator.smartcampus.bean.StudentBean;

import org.json.JSONObject;

/**
 * 点名、健康统计里的学生，与班级学生列表的学生相同
 */
public class AttendanceBean extends StudentBean {

	public AttendanceBean(JSONObject json) {
		super(json);
	}
}

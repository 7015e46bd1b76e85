/*
 * Parsed as a ClassCourseGradeBean, with nothing added.
 */
package com.evtator.smartcampus.bean;

import org.json.JSONObject;

/**
 * 班级考试里一个学生的成绩
 */
public class ClassExamBean extends ClassCourseGradeBean {

	public ClassExamBean(JSONObject json) {
		super(json);
	}
}

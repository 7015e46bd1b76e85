/*
 * Parsed as a ClassCourseGradeBean, adding no fields or behaviour.
 */
package com.evtator.smartcampus.bean;

import org.json.JSONObject;

/**
 * 班级一门课考试里一个学生的成绩
 */
public class ClassCourseExamBean extends ClassCourseGradeBean {

	public ClassCourseExamBean(JSONObject json) {
		super(json);
	}
}

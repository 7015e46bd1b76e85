/*
 * A plain holder for one absence entry: day, lesson and course as strings.
 */
package com.evtator.smartcampus.bean;

public class StudentAbsenceCourseBean {
	public String day; //星期几
	public String lesson; //第几节课,比如，第3节课
	public String course; //课程名称
}

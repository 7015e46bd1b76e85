/*
 * One grade value for a course at a given time, read as a point of the grade chart.
 */
package com.evtator.smartcampus.gradetrack;

import java.io.Serializable;

/**
 * 学生一次考试一门科目的成绩
 */
public class StudentGrade implements Serializable {
	public String time;
	public String course;
	public double grade;
}

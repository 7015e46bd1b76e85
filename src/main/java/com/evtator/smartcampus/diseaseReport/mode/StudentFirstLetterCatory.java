/*
 * Groups StudentDiseaseBean entries under one firstLetter; students starts empty.
 */
package com.evtator.smartcampus.diseaseReport.mode;

import java.util.ArrayList;

public class StudentFirstLetterCatory {
	public String firstLetter;
	public ArrayList<StudentDiseaseBean> students = new ArrayList<StudentDiseaseBean>();
}

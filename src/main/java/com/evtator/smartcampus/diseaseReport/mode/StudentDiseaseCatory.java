/*
 * Groups StudentDiseaseDetailBean records under one sid; details starts empty.
 */
package com.evtator.smartcampus.diseaseReport.mode;

import java.util.ArrayList;

public class StudentDiseaseCatory {
    public int sid;
    public ArrayList<StudentDiseaseDetailBean> details = new ArrayList<StudentDiseaseDetailBean>();
}

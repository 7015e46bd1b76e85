/*
 * Holds one entry: an isTag flag, a titleName, and a StudentDiseaseBean.
 */
package com.evtator.smartcampus.diseaseReport.mode;

public class DiseaseReportItem {
    public boolean isTag = false;
    public String titleName;
    public StudentDiseaseBean student;
}

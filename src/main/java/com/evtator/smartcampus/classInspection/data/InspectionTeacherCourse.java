/*
 * Pairs a course-table course with its inspection record. The course is passed to the parent
 * constructor, and the record may be null and can be replaced through setRecord.
 */
package com.evtator.smartcampus.classInspection.data;

import com.evtator.smartcampus.coursetable.TeacherCourseBean;

public class InspectionTeacherCourse extends TeacherCourseBean.MyCourse{
    TeacherInspectionRecord record = null;
    public InspectionTeacherCourse(TeacherCourseBean.MyCourse course, TeacherInspectionRecord rec){
        super(course);
        record = rec;
    }

    public void setRecord(TeacherInspectionRecord rec){
        record = rec;
    }

    public TeacherInspectionRecord getRecord(){
        return record;
    }
}

/*
 * Describes a selectable class or grade entry: names, ids, checked state and grade level. The
 * first constructor describes a class inside a grade. The second takes an isGrade flag and copies
 * one id and name into both the class and the grade fields, so a grade entry can be handled like a
 * class entry.
 */
package com.evtator.smartcampus.notify;

import java.io.Serializable;

public class NotifyClassBean implements Serializable {
    public String className;
    public String classId;
    public String gradeName;
    public String gradeId;
    public boolean isChecked;
    public boolean isGrade = false;
    
    // 是否是所有班级 true 所有班级 false 非所有班级
    public boolean isAll;
    // 年级级别
    public int gradeLevel;
    // 是否是2005
    public int isS2005 = 0;

    /**
     * isGrade stays false, and isAll and isS2005 keep their defaults.
     */
    public NotifyClassBean(String className, String id, boolean checked, String gradeName, String gradeId,
            int gradeLevel) {
        super();
        this.className = className;
        this.classId = id;
        this.isChecked = checked;
        this.gradeName = gradeName;
        this.gradeId = gradeId;
        this.gradeLevel = gradeLevel;
    }
    
    /**
     * The single id and className fill both the class fields and gradeId and gradeName.
     */
    public NotifyClassBean(String className, String id, boolean isGrade,  boolean checked,int gradeLevel) {
        super();
        this.className = className;
        this.classId = id;
        this.isGrade = isGrade;
        this.isChecked = checked;
        this.gradeId = id;
        this.gradeName = className;
        this.gradeLevel = gradeLevel;
    }

    public String getGradeId() {
        return gradeId;
    }
    
}

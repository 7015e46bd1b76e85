/*
 * Holds one name shown in an attendance panel with its selection state; the four-argument form
 * adds a clock-in time and period type for teacher attendance.
 */
package com.evtator.smartcampus.newAttendance;

/**
 * 考勤面板里的一个名字：isSelect为是否选中(手动考勤的对象)，isAllowSelect为能否选中；
 * 老师考勤时另有打卡时间time和时段类型type
 */
public class SimpleStudentBean {
    public String name;
    public boolean isSelect;
    /**
     * Selectable unless a caller clears it; neither constructor changes it.
     */
    public boolean isAllowSelect = true;
    public String time;
    public int type;

    public SimpleStudentBean(String name, boolean isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }

    public SimpleStudentBean(String name, boolean isSelect, String time, int type) {
        this(name, isSelect);
        this.time = time;
        this.type = type;
    }
}

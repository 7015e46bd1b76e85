/*
 * Splits the people of one class, or all teachers of a release, into read and unread name lists at
 * construction. Every constructor ends in sortByRead, which fills both lists from studentLists and
 * sets readNum.
 */
package com.evtator.smartcampus.notify;

import com.evtator.smartcampus.campusrelease.StaffInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The readers of a release in one class (or all its teachers in one row), split into those who
 * have read it and those who have not.
 */
public class TeacherNotifyClassBean implements Serializable {
    public int classId;
    public String className;
    public List<StaffInfo> studentLists;
    /**
     * Created with the field so sortByRead can add to them; each constructor fills them once.
     */
    public List<TeacherNotifyStudentBean> readStudentLists = new ArrayList<TeacherNotifyStudentBean>();
    public List<TeacherNotifyStudentBean> unReadStudentLists = new ArrayList<TeacherNotifyStudentBean>();
    public int allStudentNum;
    public int allTeacherNum;
    public int readNum;

    /** A class of the release's "studentgroup", with its students. */
    public TeacherNotifyClassBean(StaffInfo group) {
        this(group.groupId, group.classname, group.studentlist);
    }

    public TeacherNotifyClassBean(int classId, String className, List<StaffInfo> students) {
        this.classId = classId;
        this.className = className;
        studentLists = students;
        // A null student list throws here, before sorting.
        allStudentNum = students.size();
        sortByRead();
    }

    /** All teachers of the release in one row. */
    public TeacherNotifyClassBean(List<StaffInfo> teachers) {
        // The teacher row leaves classId and allStudentNum at 0 and sets only allTeacherNum.
        className = "教师";
        studentLists = teachers;
        allTeacherNum = teachers.size();
        sortByRead();
    }

    private void sortByRead() {
        for (StaffInfo person : studentLists) {
            // Only isRead 1 counts as read; 0 or any other value lands in the unread list, so the
            // unread count is the list size minus readNum.
            if (person.isRead == 1) {
                readStudentLists.add(new TeacherNotifyStudentBean(person.name));
            } else {
                unReadStudentLists.add(new TeacherNotifyStudentBean(person.name));
            }
        }
        readNum = readStudentLists.size();
    }
}

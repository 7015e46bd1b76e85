/*
 * Callbacks the student list adapter uses to report row taps and check box selection changes.
 */
package com.evtator.smartcampus.student;

import android.view.View;

import com.evtator.smartcampus.bean.StudentBean;

public interface OnStudentBeanChangeListener {
    void onClicked(StudentBean studentBean, int position, View view);
    void onSelect(StudentBean studentBean, int position);
}

/*
 * Serves as the base for one student's family settings screens. It reads the student id, which is
 * −1 when absent, and sets the word used in the screen texts from is_relation. Subclasses can use
 * mStudentId and mRelationStr only after super.onCreate has run.
 */
package com.evtator.smartcampus.communicine.setting;

import android.os.Bundle;

import com.evtator.common.CustomTitleActivity;

/**
 * Screen of one student's family settings (guardians, family numbers, phone account), with the
 * app's title bar. The student comes in the extra "student_id"; the extra "is_relation" says the
 * screen is about the student's guardians rather than the family numbers.
 */
public class FamilyBaseActivity extends CustomTitleActivity {
    protected int mStudentId = -1;
    protected String mRelationStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStudentId = getIntent().getIntExtra("student_id", -1);
        mRelationStr = getIntent().getBooleanExtra("is_relation", false) ? "监护人" : "亲情号";
    }
}

/*
 * Opens the student-selection screen: onCreate sets its layout, then initView gives the title bar
 * the heading 选择学生 and registers a click listener on its 确定 button, and initData runs last.
 */
package com.evtator.smartcampus.campusrelease;

import android.os.Bundle;
import android.view.View;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;

public class CampusReleaseSelectStudentActicity extends CustomTitleActivity {

    private static final String TAG = "CampusReleaseSelectStudentActicity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.campus_release_select_student_layont);
        initView();
        initData();

    }

    private void initView(){

        initTitleBar("选择学生");
        setTitleNextBtnClickListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initData(){

    }
}

/*
 * Hosts StudentListFragment and chooses the title from "student_app_type". 0 and 36 share the
 * flower title, 3 uses the comprehensive-evaluation title, and any other value uses the
 * select-student string.
 */
package com.evtator.smartcampus.student;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.utils.MyBundleName;

/**
 * 老师的学生列表：按班级列出学生(StudentListFragment；家长列出自己的孩子)，做什么由"student_app_type"定：
 * 0 颁发小红花(默认)，3 看学生的综合评价，36 值日管理(给值日的学生颁发)，
 * 4 选一个学生关联手环(RESULT_OK，带STUDENT_BEAN)，5 选一个学生申请学生卡(结果码1，带empName、sid)。
 * MyBundleName.TIP_MSG 给出时显示在列表上方。
 */
public class StudentListActivity extends CustomTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_list);
		// The type defaults to 0 and is handed to the fragment as a field before the fragment is
		// added.
		int appType = getIntent().getIntExtra("student_app_type", 0);
		if (appType == 0 || appType == 36) {
			initTitleBar(MenuType.MENU_FLOWER_TITLE);
		} else if (appType == 3) {
			initTitleBar(MenuType.MENU_COLLIGATE_OPINION_TITLE);
		} else {
			initTitleBar(R.string.select_student);
		}
		String tip = getIntent().getStringExtra(MyBundleName.TIP_MSG);
		// The tip view stays hidden unless the extra is given.
		if (tip != null) {
			TextView tipView = findViewById(R.id.student_list_tip);
			tipView.setText(tip);
			tipView.setVisibility(View.VISIBLE);
		}
		// After a recreation the fragment manager restores the earlier fragment, so a new one is
		// added only on first creation; otherwise two would stack.
		if (savedInstanceState == null) {
			StudentListFragment fragment = new StudentListFragment();
			fragment.mAppType = appType;
			fragment.setFamilyVersion(SmartCampusApplication.mFamilyVersion);
			getSupportFragmentManager().beginTransaction().add(R.id.student_list_fl, fragment).commit();
		}
	}
}

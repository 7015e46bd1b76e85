/*
 * Hosts the three attendance pages behind a radio-button tab bar and swaps one fragment at a time
 * into the content area. The fragments are built once in onCreate and reused on every tab switch.
 * The all-teacher and student pages get the date and class from the intent.
 */
package com.evtator.smartcampus.newAttendance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.evtator.common.BaseFragmentActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.message.MessageUtil;

/**
 * 考勤：我的考勤、全部老师的考勤、学生考勤三页；考勤消息带来日期(DATE_STR)和班级(GROUP_ID)，先看学生考勤。
 */
public class TeacherAttendanceActivity extends BaseFragmentActivity {
	private final Fragment[] mFragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_attendance);
		Bundle args = new Bundle();
		args.putString(MessageUtil.DATE_STR, getIntent().getStringExtra(MessageUtil.DATE_STR));
		// A missing class id arrives as -1.
		args.putInt(MessageUtil.GROUP_ID, getIntent().getIntExtra(MessageUtil.GROUP_ID, -1));
		mFragments[0] = new TeacherFragment();
		mFragments[1] = new AllTeacherAttendanceFragment();
		mFragments[1].setArguments(args);
		mFragments[2] = new TeacherStudentAttendanceFragment();
		// A copy, so the two fragments never share one argument Bundle.
		mFragments[2].setArguments(new Bundle(args));
		RadioGroup tabs = (RadioGroup) findViewById(R.id.attendance_tab_rg);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.attendance_mine_rb) {
					showFragment(0);
				} else if (checkedId == R.id.attendance_teacher_rb) {
					showFragment(1);
				} else {
					showFragment(2);
				}
			}
		});
		// Checking a tab after the listener is set fires it, which shows the student page on first
		// open; any id other than the first two tabs also lands on that page.
		tabs.check(R.id.attendance_student_rb);
	}

	private void showFragment(int index) {
		getSupportFragmentManager().beginTransaction().replace(R.id.attendance_content, mFragments[index]).commit();
	}
}

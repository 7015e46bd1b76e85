/*
 * Hosts TeacherStudentAttendanceFragment in one container and hands it the date and class id from
 * the launching intent. Subclasses change those arguments by overriding getFragmentArguments.
 */
package com.evtator.smartcampus.attendance;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evtator.common.BaseFragmentActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.message.MessageUtil;
import com.evtator.smartcampus.newAttendance.TeacherStudentAttendanceFragment;

/**
 * 老师看班级学生的考勤：消息带来日期(DATE_STR)和班级(GROUP_ID)，没带班级时看第一个班。
 */
public class AttenceActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attence);
		// On recreation the fragment manager restores the fragment itself, and adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = new TeacherStudentAttendanceFragment();
			fragment.setArguments(getFragmentArguments());
			getSupportFragmentManager().beginTransaction().add(R.id.attence_content, fragment).commit();
		}
	}

	protected Bundle getFragmentArguments() {
		Bundle args = new Bundle();
		// Null when the intent lacks a date.
		args.putString(MessageUtil.DATE_STR, getIntent().getStringExtra(MessageUtil.DATE_STR));
		// -1 marks that the intent carried no class id.
		args.putInt(MessageUtil.GROUP_ID, getIntent().getIntExtra(MessageUtil.GROUP_ID, -1));
		return args;
	}
}

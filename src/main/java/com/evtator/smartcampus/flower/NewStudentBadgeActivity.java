/*
 * Screen with no layout of its own: it reads the child from the intent and opens
 * FamilyAwardFlowerActivity with the child's group id and student id as strings.
 */
package com.evtator.smartcampus.flower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.utils.MyBundleName;

/**
 * 家长的徽章入口（主页菜单和小红花消息带来孩子STUDENT_BEAN）：打开孩子班级的家长徽章，给孩子颁发。
 */
public class NewStudentBadgeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StudentBean student = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
		if (student != null) {
			Intent intent = new Intent(this, FamilyAwardFlowerActivity.class);
			intent.putExtra("group_id", String.valueOf(student.groupId));
			intent.putExtra("student_id", String.valueOf(student.sid));
			startActivity(intent);
		}
		// Finishes even when no student was passed, so it never stays on the stack.
		finish();
	}
}

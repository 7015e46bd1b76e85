/*
 * Reuses AttenceActivity, letting a classGroupId extra, when present, replace the GROUP_ID value
 * handed to the fragment.
 */
package com.evtator.smartcampus.attendance;

import android.os.Bundle;

import com.evtator.smartcampus.message.MessageUtil;

/**
 * 考勤消息打开的班级考勤：推送带来的班级在classGroupId里，消息中心带来的在GROUP_ID里。
 */
public class SearchClassAttenceActivity extends AttenceActivity {

	@Override
	protected Bundle getFragmentArguments() {
		Bundle args = super.getFragmentArguments();
		// Tested with hasExtra, so an absent key keeps the GROUP_ID value read by the parent.
		if (getIntent().hasExtra("classGroupId")) {
			args.putInt(MessageUtil.GROUP_ID, getIntent().getIntExtra("classGroupId", -1));
		}
		return args;
	}
}

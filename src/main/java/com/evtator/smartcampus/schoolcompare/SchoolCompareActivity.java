/*
 * Shows no screen of its own. It reads the rating id from the message intent (0 if absent), starts
 * either the summary details or the class selection, and finishes at once so that back skips it.
 */
package com.evtator.smartcampus.schoolcompare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.schoolcompare.summary.CompareSummaryDetailsActivity;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 评比消息的入口：汇总的消息(is_summary_details)打开这次评比的汇总详情，其他打开评比的班级选择去打分。
 */
public class SchoolCompareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MessageUtil.RATING_ID
		int ratingId = getIntent().getIntExtra("rating_id", 0);
		Intent intent;
		// Summary details receives the id as a string, the message's finishTime as the date, and
		// today as dateParam.
		if (getIntent().getBooleanExtra("is_summary_details", false)) {
			intent = new Intent(this, CompareSummaryDetailsActivity.class);
			intent.putExtra("ratingId", String.valueOf(ratingId));
			intent.putExtra("date", getIntent().getStringExtra("finishTime"));
			intent.putExtra("dateParam", TimeUtils.getCurrentDate());
			intent.putExtra("isAutoGoto", true);
		} else {
			// 新的一次评比，它的班级重新取
			GlobalMessageData.instance().setCompareGroupIds(null);
			// Class selection receives a one-element list holding the rating id.
			ArrayList<Integer> compareIdList = new ArrayList<>();
			compareIdList.add(ratingId);
			intent = new Intent(this, SchoolCompareSelectClassActivity.class);
			intent.putIntegerArrayListExtra("compareIdList", compareIdList);
		}
		startActivity(intent);
		finish();
	}
}

/*
 * Lists leaves by fetching JSON and binding the items of "datas" through a SimpleAdapter. onCreate
 * sets the layout from getLayoutId and calls getLeaveList, which asks getLeaveListUrl for its
 * address. Subclasses override these two methods to change the layout and the query while keeping
 * the request and binding. Each answer builds a fresh list, so no rows from an earlier load
 * remain.
 */
package com.evtator.smartcampus.leave;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师看所带班级学生的请假。
 */
public class StudentLeaveActivity extends CustomTitleActivity {
	/**
	 * Each key is bound to the view id at the same index, so both arrays must line up one to one.
	 */
	static final String[] ITEM_KEYS = {"studentName", "startTime", "endTime", "reason"};
	static final int[] ITEM_VIEWS = {R.id.leave_name_tv, R.id.leave_start_tv, R.id.leave_end_tv, R.id.leave_reason_tv};
	protected ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initTitleBar(R.string.leave_title);
		mListView = (ListView) findViewById(R.id.leave_lv);
		mListView.setEmptyView(findViewById(R.id.leave_empty_tv));
		getLeaveList();
	}

	protected int getLayoutId() {
		return R.layout.activity_student_leave;
	}

	protected String getLeaveListUrl() {
		// Joins the teacher's group ids with commas. For example, groups 3, 7 and 9 give "3,7,9";
		// with no groups the string stays empty.
		String groupIds = "";
		List<GroupInfo> groupInfos = GlobalData.instance().getGroupInfos();
		if (groupInfos != null) {
			for (GroupInfo info : groupInfos) {
				groupIds += (groupIds.isEmpty() ? "" : ",") + info.getId();
			}
		}
		return SmartCampusUrlUtils.getStudentLeaveListUrl(null, groupIds);
	}

	protected void getLeaveList() {
		showProgressDialog();
		Net.instance().getJson(getLeaveListUrl(), new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				List<Map<String, String>> leaves = new ArrayList<>();
				JSONArray datas = response.optJSONArray("datas");
				if (datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject item = datas.optJSONObject(i);
						// Entries that are not objects are skipped, and keys missing from an item
						// show as empty text.
						if (item == null) {
							continue;
						}
						Map<String, String> leave = new HashMap<>();
						for (String key : ITEM_KEYS) {
							leave.put(key, item.optString(key));
						}
						leaves.add(leave);
					}
				}
				mListView.setAdapter(new SimpleAdapter(StudentLeaveActivity.this, leaves, R.layout.leave_list_item, ITEM_KEYS, ITEM_VIEWS));
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				reportToast(error);
			}
		});
	}
}

/*
 * Shows the homework of one day. The week calendar sets mDate, and each pick starts a new request
 * for that day. The JSON "datas" array becomes a list of string maps, which a SimpleAdapter binds
 * to the row views. mDate starts as today, so the first request from onCreate asks for the current
 * day. Subclasses can change the query by overriding getHomeworkListUrl while keeping the loading
 * and binding.
 */
package com.evtator.smartcampus.homework;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.WeekCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师布置的作业：周日历选一天，列出这天各班的作业。
 */
public class HomeworkActivity extends CustomTitleActivity {
	/**
	 * Keys read from each JSON item and bound in order to ITEM_VIEWS. Both arrays must keep the
	 * same length and order.
	 */
	static final String[] ITEM_KEYS = {"subject", "groupName", "content", "createTime"};
	static final int[] ITEM_VIEWS = {R.id.homework_subject_tv, R.id.homework_group_tv, R.id.homework_content_tv, R.id.homework_time_tv};
	protected ListView mListView;
	protected List<Map<String, String>> mHomeworks = new ArrayList<>();
	protected String mDate = TimeUtils.getCurrentDate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		initTitleBar(R.string.homework_title);
		mListView = (ListView) findViewById(R.id.homework_lv);
		mListView.setEmptyView(findViewById(R.id.homework_empty_tv));
		WeekCalendarView calendarView = (WeekCalendarView) findViewById(R.id.weekCalendarView);
		setTouchUnDealView(calendarView);
		calendarView.setOnChangeListener(new WeekCalendarListener() {
			@Override
			public void WeekCalendarClickListener(String date, int position) {
				// 日历给的是"yyyy-M-d"，补成"yyyy-MM-dd"
				mDate = TimeUtils.getDayAfterDate(date, 0, TimeUtils.DATE_PATTERN);
				getHomeworkList();
			}
		});
		getHomeworkList();
	}

	protected String getHomeworkListUrl() {
		// Built from mDate at each call, so every request follows the latest picked day.
		return SmartCampusUrlUtils.getHomeworkListUrl(String.valueOf(InfoReleaseApplication.authenobjData.userId), null, mDate, 0);
	}

	protected void getHomeworkList() {
		showProgressDialog();
		Net.instance().getJson(getHomeworkListUrl(), new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				// Cleared before refilling so a new day never keeps the rows of the previous day.
				// An answer without "datas" leaves the list empty, and the empty view shows.
				mHomeworks.clear();
				JSONArray datas = response.optJSONArray("datas");
				if (datas != null) {
					for (int i = 0; i < datas.length(); i++) {
						JSONObject item = datas.optJSONObject(i);
						// Entries that are not JSON objects are skipped. Missing keys come out of
						// optString as empty text.
						if (item == null) {
							continue;
						}
						Map<String, String> homework = new HashMap<>();
						// The id is stored with each row but not shown, because it is not among
						// ITEM_KEYS.
						homework.put("id", item.optString("id"));
						for (String key : ITEM_KEYS) {
							homework.put(key, item.optString(key));
						}
						mHomeworks.add(homework);
					}
				}
				mListView.setAdapter(new SimpleAdapter(HomeworkActivity.this, mHomeworks, R.layout.homework_list_item, ITEM_KEYS, ITEM_VIEWS));
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				reportToast(error);
			}
		});
	}
}

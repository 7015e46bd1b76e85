/*
 * Shows the comparison class types for a group and opens ClassMarkActivity for the one tapped.
 * onCreate sets up the week calendar first. It then takes the group id from the launching intent
 * and fetches the list, turning each object in the JSON "datas" array into a CompareClassTypeBean
 * row for SchoolCompareAdapter. Calendar taps update the week index and the date. These are sent,
 * with the group id and a single-class flag, to the mark screen, which is started for a result
 * with request code 1.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.homework.WeekCalendarListener;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.WeekCalendarView;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareClassActivity extends CustomTitleActivity {
	private ListView compareList;
	/**
	 * initData replaces this, and it becomes null if the intent has no "group_id" extra.
	 */
	private String groupId = "";
	private ArrayList<CompareClassTypeBean> beanList;
	/**
	 * Starts as today's date, so a tap before any calendar selection still sends a date.
	 */
	private String dateParam = TimeUtils.getCurrentDate();
	private int currentWeek = -1; //默认-1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_compare_layout);
		initView();
		initData();
	}
	
	private void initView(){
		
		initTitleBar(MenuType.MENU_SCHOOL_COMPARE_TITLE);
		final WeekCalendarView calendarView = (WeekCalendarView) findViewById(R.id.weekCalendarView);
		// A position of 0 is stored as 7 and any other position as itself, so the stored index
		// runs from 1 to 7. For example, position 0 gives 7 and position 3 gives 3.
		currentWeek = calendarView.selectPostion == 0 ? 7:calendarView.selectPostion; //保存当前周索引值
		calendarView.updateAdapter("2010-01-01", true);
		calendarView.setVisibility(View.VISIBLE);
		setTouchUnDealView(calendarView);
		calendarView.setOnChangeListener(new WeekCalendarListener() {
			@Override
			public void WeekCalendarClickListener(String date, int position) {
				currentWeek = position == 0 ? 7:position; //保存当前周索引值
				dateParam = dateFormChange(date);
			}
		});

		compareList = (ListView) findViewById(R.id.compare_list);
		compareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(CompareClassActivity.this, ClassMarkActivity.class);
				// Rows exist only after onSuccess has set the adapter, so beanList is set here and
				// its positions match the rows.
				intent.putExtra("classTypeBean", (Serializable) beanList.get(position));
				intent.putExtra("dateParam", dateParam);
				intent.putExtra("group_id", groupId);
				intent.putExtra("isSingleClass", true);
				intent.putExtra("currentWeek", currentWeek);
				startActivityForResult(intent, 1);
			}
		});
	}

	private void initData(){
		groupId = getIntent().getStringExtra("group_id");
		getCompareClassType();
	}
	private void getCompareClassType(){
		String urlString = SmartCampusUrlUtils.getComparisonSimplifyListUrl(groupId);
		showProgressDialog();
		LogHelper.d("urlString="+urlString);
		Net.instance().getJson(urlString, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject result) {
				hideProgressDialog();
				// Each success builds a new list, and entries that are not objects are skipped, so
				// the row positions and beanList indexes stay aligned.
				beanList = new ArrayList<CompareClassTypeBean>();
				JSONArray jsonArray = result.optJSONArray("datas");
				if(jsonArray!=null){
				for(int i = 0 ;i < jsonArray.length();i++){
					if(jsonArray.optJSONObject(i) != null){
						CompareClassTypeBean typeBean = new CompareClassTypeBean(jsonArray.optJSONObject(i));
						beanList.add(typeBean);
					}
				}
				}
				compareList.setAdapter(new SchoolCompareAdapter(CompareClassActivity.this, beanList));

			}

			@Override
			public void onError(String result) {
				// On error only the dialog is hidden, and the list keeps whatever adapter it had,
				// which is none on the first load.
				hideProgressDialog();
			}
		});
	}

	/**
	 * 改变日期格式
	 */
	private String dateFormChange(String selectDate){
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
		Date date1 = sdf1.parse(selectDate, new ParsePosition(0));
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		return sdf2.format(date1);
	}
}

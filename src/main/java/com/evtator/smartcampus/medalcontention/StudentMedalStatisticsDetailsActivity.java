/*
 * Shows one student's medal history across one or all past grades. onCreate reads the group, the
 * student, the current grade index and the selected grade from the Intent. It then builds a detail
 * URL with one or more gradeIds parameters. Each grade summary in the response is added to mDatas
 * followed by its medal records, giving a flat header-then-details list that the adapter renders.
 * Tapping a detail link opens either the auto-task details or the task answer screen, depending on
 * the record's way.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentMedalStatisticsDetailsActivity extends CustomTitleActivity {
	
	private static final String TAG = "StudentMedalStatisticsDetailsActivity";

	private int mGroupId;
	private String mStudentId = "";
	private String mStudentName = null;
	/**
	 * gradeIndex is the student's grade count used when listing every grade. mSelIndex 0 means all
	 * grades, otherwise the single grade number to show.
	 */
	private int gradeIndex;//选中年级的索引
	private int mSelIndex;//0 查看全部,其他值对应具体年级

	private ListView mListView;
	private StudentMedalDetailsAdapter mAdapter;
	private List<StudentMedalBean> mDatas = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_medal_details_layout);
		mGroupId = getIntent().getIntExtra("groupId", -1);
		mStudentId = getIntent().getStringExtra("studentId");
		mStudentName = getIntent().getStringExtra("student_name_tag");
		gradeIndex = getIntent().getIntExtra("gradeLevel", 0);
		mSelIndex = getIntent().getIntExtra("sel_index", 0);
		initView();
		initData();
	}

	private void initView() {
		initTitleLengthBar(mStudentName +"的"+ MenuType.MENU_CONTENTION_TITLE);
		mListView = (ListView) findViewById(R.id.listview);
	}

	private void initData() {
		getStudentMedalRankData();
	}

	private void getStudentMedalRankData(){
		// The list is cleared before the request, and the adapter holds this same list object, so
		// notifying it is enough to show new or emptied data.
		mDatas.clear();
		showProgressDialog();
		String url = SmartCampusUrlUtils.getStudentPastGradeMedalDetailUrl(mGroupId, mStudentId);
		if(mSelIndex == 0){//查看全部
			// For "all", grades from gradeIndex down to 1 are appended. With gradeIndex 3 the URL
			// gains "&gradeIds=3&gradeIds=2&gradeIds=1", and with gradeIndex 0 no gradeIds is
			// added.
			for(int i = gradeIndex - 1; i >= 0; i--){
				url = url + "&gradeIds=" + (i + 1);
			}
		}else{//查看具体年级
			url = url+ "&gradeIds=" + mSelIndex;
		}
		Net.instance().getJson(url, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject obj) {
				hideProgressDialog();
				JSONArray datasArray = obj.optJSONArray("datas");
				for (int i = 0; datasArray != null && i < datasArray.length(); i++) {
					JSONObject jsonObj = datasArray.optJSONObject(i);
					if (jsonObj != null) {
						// Every non-null entry is parsed as a summary, which sets isGrade, and its
						// details are added right after it. Adapter positions therefore index
						// mDatas directly.
						StudentMedalBean bean = new StudentMedalBean(jsonObj);
						mDatas.add(bean);
						if(bean.isGrade){
							mDatas.addAll(bean.studentMedalList);
						}
					}
				}
				// The adapter and its click handler are created only on the first successful
				// response; later loads just notify.
				if(mAdapter == null){
		        	mAdapter = new StudentMedalDetailsAdapter(StudentMedalStatisticsDetailsActivity.this, mDatas);
		        	mAdapter.setOnAnswerDetailListener(new StudentMedalDetailsAdapter.OnAnswerDetailListener() {
						
						@Override
						public void onAnswerDetail(int position) {
							StudentMedalBean bean = mDatas.get(position);
							// way 2 starts the auto-task screen with medalId and taskId as
							// strings. Other records start the task detail screen with int extras
							// that request an answer view with no editing.
							if(bean.way == 2 ){
								Intent autotaskIntent = new Intent(StudentMedalStatisticsDetailsActivity.this, AutotaskDetailsActivity.class);
								autotaskIntent.putExtra("medalId",""+bean.medalid);
								autotaskIntent.putExtra("taskId", ""+bean.taskId);
								autotaskIntent.putExtra("sId", bean.sid);
								autotaskIntent.putExtra("studentName", mStudentName);
								autotaskIntent.putExtra("medalName", bean.medalname);
								startActivity(autotaskIntent);
							}else{
								Intent answerIntent = new Intent(StudentMedalStatisticsDetailsActivity.this, TaskDetailActivity.class);
								answerIntent.putExtra("taskOnlyBrowse", false);
								answerIntent.putExtra("taskModifyAnswer", false);
								answerIntent.putExtra("taskModifyScore", false);
								answerIntent.putExtra("taskShowAnswer", true);
								answerIntent.putExtra("taskName", bean.medalname);
								answerIntent.putExtra("contentionId", bean.medalid);
								answerIntent.putExtra("taskId", bean.taskId);
								answerIntent.putExtra("studentId", bean.sid);
								answerIntent.putExtra("contentionFromParent", false);
								startActivity(answerIntent);
							}
						}
					});
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String msg) {
				// Refreshing on error makes the list reflect the cleared data instead of rows from
				// before the request.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				hideProgressDialog();
			}
		}, true);
	}
}

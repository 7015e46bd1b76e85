/*
 * With is_radio the screen lists the school's teachers and a tap returns that teacher at once;
 * otherwise it lists students with checkboxes and 确定 returns the checked ones. Student rows come
 * from one class's list when a class id is given, or else from one request per class in
 * GlobalData's groupInfos2, each appending to the same lists as it arrives. Every row's starting
 * check is true when the caller marked the whole class, or when its id is among the ids passed in.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.notify.NotifyClassBean;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.CheckItemAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人：is_radio 时从学校老师中点选一位；否则勾选一个班(class_id，没有时为当前的各班)的学生，
 * 确定后返回所选学生(sel_student)、学生id、是否整班。
 */
public class CampusReleaseSelectTeacherActicity extends CustomTitleActivity {

	/**
	 * Read once in onCreate; decides the title, the data source and what a tap does.
	 */
	private boolean isRadio;
	private String mClassId;
	private boolean mIsAll;
	/**
	 * Ids to pre-check; null when the caller passed none.
	 */
	private ArrayList<Integer> mSelIds;

	/**
	 * mDatas, mNames and mCheckStates are parallel by row index; the adapter reads the last two.
	 */
	private final List<SortModel> mDatas = new ArrayList<SortModel>();
	private final List<String> mNames = new ArrayList<String>();
	private final List<Boolean> mCheckStates = new ArrayList<Boolean>();
	private CheckItemAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campus_release_select_teacher_layout);
		Intent intent = getIntent();
		isRadio = intent.getBooleanExtra("is_radio", false);
		mClassId = intent.getStringExtra(CampuserBundleKeyName.ACTION_CLASS_ID);
		mIsAll = intent.getBooleanExtra(CampuserBundleKeyName.ACTION_IS_ALL, false);
		mSelIds = intent.getIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS);

		ListView listView = (ListView) findViewById(R.id.person_lv);
		mAdapter = new CheckItemAdapter(this, mNames, mCheckStates, new ArrayList<NotifyClassBean>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isRadio) {
					returnTeacher(mDatas.get(position));
				} else {
					// Flips the tapped row's check through the adapter.
					mAdapter.setItemSelected(position, !mCheckStates.get(position));
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		if (isRadio) {
			initTitleBar("选择老师");
			// Teachers sit under the datas key, students under students.
			loadPersons(SmartCampusUrlUtils.getSchoolTeacherListUrl(GlobalData.instance().getSchoolId(), null), "datas");
		} else {
			initTitleBar("选择学生");
			setTitleNextBtnClickListener("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnStudents();
				}
			});
			if (mClassId != null) {
				loadPersons(SmartCampusUrlUtils.getClassStudentListUrl(mClassId), "students");
			} else if (GlobalData.instance().getGroupInfos2() != null) {
				for (GroupInfo info : GlobalData.instance().getGroupInfos2()) {
					// One request per class; rows follow the order in which responses arrive.
					loadPersons(SmartCampusUrlUtils.getClassStudentListUrl(String.valueOf(info.getId())), "students");
				}
			}
		}
	}

	private void loadPersons(String url, final String listKey) {
		showProgressDialog();
		Net.instance().getJson(url, new Net.JsonListener() {
			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				JSONArray array = response.optJSONArray(listKey);
				// A missing array adds nothing; non-object items are skipped so the three lists
				// stay the same length.
				if (array == null) {
					return;
				}
				for (int i = 0; i < array.length(); i++) {
					if (array.optJSONObject(i) != null) {
						SortModel model = new SortModel(array.optJSONObject(i));
						mDatas.add(model);
						mNames.add(model.name);
						// Pre-checked when the whole class was chosen or the id was chosen before.
						mCheckStates.add(mIsAll || (mSelIds != null && mSelIds.contains(model.sId)));
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String errorMsg) {
				hideProgressDialog();
				ToastUtils.showLongToast(errorMsg);
			}
		});
	}

	private void returnTeacher(SortModel teacher) {
		Intent data = new Intent();
		// These three extras are what CampusReleaseAddActivity reads for a teacher or an auditor.
		data.putExtra("teacher_id", teacher.sId);
		data.putExtra("teacher_name", teacher.name);
		data.putExtra("teacher_photo", teacher.photo);
		setResult(RESULT_OK, data);
		finish();
	}

	private void returnStudents() {
		ArrayList<SortModel> selStudents = new ArrayList<SortModel>();
		ArrayList<Integer> selIds = new ArrayList<Integer>();
		for (int i = 0; i < mDatas.size(); i++) {
			if (mCheckStates.get(i)) {
				selStudents.add(mDatas.get(i));
				selIds.add(mDatas.get(i).sId);
			}
		}
		Intent data = new Intent();
		data.putExtra("sel_student", selStudents);
		data.putIntegerArrayListExtra(CampuserBundleKeyName.ACTION_TEACHER_IDS, selIds);
		// Whole class only when there are rows and all are checked: 30 of 30 gives true, while 29
		// of 30 or an empty list gives false.
		data.putExtra(CampuserBundleKeyName.ACTION_IS_ALL, !mDatas.isEmpty() && selIds.size() == mDatas.size());
		// The class id goes back as received, null after a multi-class load.
		data.putExtra(CampuserBundleKeyName.ACTION_CLASS_ID, mClassId);
		setResult(RESULT_OK, data);
		finish();
	}
}

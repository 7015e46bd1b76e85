/*
 * Shows the family numbers passed in the intent with a checkable adapter, and flips a bean's
 * teacher_visible when its row is tapped. "确认" sends the whole list through
 * FamilyAffectionViewModel. Only when that succeeds does the screen return the same list as its
 * result and close, so a failed save keeps the user on the screen with the edits in place.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;

import java.util.ArrayList;

/**
 * 选择哪些亲情号对老师可见：点一行切换，确认后保存到服务器，并把改过的列表交回（extra "FamilyAffectionBeans"）。
 * 使用app的家长的亲情号总是可见。
 */
public class FamilyAffectionSetActivity extends CustomTitleActivity {
	private ArrayList<FamilyAffectionBean> mDatas = null;
	private FamilyAffectionAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familyaffection_set);
		initTitleBar("部分亲情号对老师可见");
		mDatas = getIntent().getParcelableArrayListExtra("FamilyAffectionBeans");
		// A missing extra gives an empty list, so the adapter and save still work; saving then
		// sends empty arrays.
		if (mDatas == null) {
			mDatas = new ArrayList<FamilyAffectionBean>();
		}
		setTitleNextBtnClickListener("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new FamilyAffectionAdapter(this, mDatas, true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FamilyAffectionBean bean = mDatas.get(position);
				// Rows with userId above 0 are refused here, so their teacher_visible is never
				// changed by this screen.
				if (bean.userId > 0) {
					reportToast("使用app的家长的亲情号不可修改");
					return;
				}
				// 1 becomes 0, and any other value becomes 1 (0 → 1, and also 2 → 1).
				bean.teacher_visible = bean.teacher_visible == 1 ? 0 : 1;
				// The adapter holds the same mDatas, so notifying redraws the rows from the
				// changed bean.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void save() {
		FamilyAffectionViewModel.setFamilyaffectionVisible(this, mDatas, new FamilyAffectionViewModel.Callback() {
			@Override
			public void callback(Object data) {
				Intent intent = new Intent();
				// The caller gets back the objects it passed, now carrying the toggled
				// teacher_visible values.
				intent.putParcelableArrayListExtra("FamilyAffectionBeans", mDatas);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}

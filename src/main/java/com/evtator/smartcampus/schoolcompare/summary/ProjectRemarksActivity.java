/*
 * Lets the user pick remarks for a rating and date. It first collects the remark ids already
 * chosen on the passed CompareSummaryBean, then fetches the full remark list and marks each
 * fetched remark whose id is among them as selected. Checkbox changes are written back into
 * remarksBeans. The title's confirm button returns the selected beans to the caller with
 * RESULT_OK. Without a CompareSummaryBean extra, no request is made and the list stays empty.
 */
package com.evtator.smartcampus.schoolcompare.summary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectRemarksActivity extends CustomTitleActivity {
	private String ratingId;
	private String mDate;
	private RecyclerView remarkRv;

	private List<ProjectRemarksBean> remarksBeans= new ArrayList<>();
	private ProjectRemarksAdapter mAdapter;
	/**
	 * Ids of remarks selected before this screen opened, used only to preselect fetched items.
	 */
	private List<Integer> remarksIds = new ArrayList<>();
	/**
	 * Declared as an ArrayList so it can go into the result Intent as a Serializable extra.
	 */
	private ArrayList<ProjectRemarksBean> selRemarksBeans= new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_remarks_layout);
		initView();
		initData();
	}
	
	private void initView(){
		initTitleBar("班级评价");
		setTitleNextBtnClickListener("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilt on each press, so pressing confirm more than once never duplicates
				// entries.
				selRemarksBeans.clear();
				for (int i = 0; i < remarksBeans.size(); i++) {
					if (remarksBeans.get(i).isSel){
						selRemarksBeans.add(remarksBeans.get(i));
					}
				}
				Intent intent = new Intent();
				// The caller reads the result under this exact key, spelling included.
				intent.putExtra("RemarksBeant_list", selRemarksBeans);
				setResult(RESULT_OK, intent);

				finish();
								
			}
		});
		
	
		remarkRv = (RecyclerView) findViewById(R.id.remark_rv);

		WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		remarkRv.setLayoutManager(mLayoutManager);
		
	}
	
	private void initData(){
		ratingId = getIntent().getStringExtra("ratingId");
		mDate = getIntent().getStringExtra("date");

		CompareSummaryBean summaryBean =(CompareSummaryBean) getIntent().getSerializableExtra("CompareSummaryBean");
		// No summary bean means no preselection and no network request.
		if(summaryBean == null)
		{
			return;
		}
		for (int i = 0; i < summaryBean.selRemarksBeans.size(); i++) {
			remarksIds.add(summaryBean.selRemarksBeans.get(i).id);
		}		
		
		getRemarkList();
	}
	
	private void getRemarkList() {
		// Cleared before the request so a repeat fetch does not append to earlier results.
		remarksBeans.clear();
		showProgressDialog();
		String urlString = SmartCampusUrlUtils.getRemarkListUrl(ratingId, mDate);

		LogHelper.d("urlString=" + urlString);

		Net.instance().getJson(urlString, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				hideProgressDialog();
				LogHelper.d("response=" + response);

				if (response != null) {
					JSONArray remarkArray = response.optJSONArray("remarkList");

					if (remarkArray != null) {
						ProjectRemarksBean remarksBean;

						for (int i = 0; i < remarkArray.length(); i++) {
							// Array entries that are not JSON objects are skipped.
							if (remarkArray.optJSONObject(i) != null) {
								remarksBean = new ProjectRemarksBean(remarkArray.optJSONObject(i));
								// Matching is by id, so a remark keeps its earlier selection even
								// if its other fields changed on the server.
								if(remarksIds.contains(remarksBean.id))
									remarksBean.isSel = true;
								remarksBeans.add(remarksBean);
							}


						}
						// The adapter and its listener are created on the first successful list
						// only. Later fetches just refresh the same remarksBeans list.
						if (mAdapter == null) {
							mAdapter = new ProjectRemarksAdapter(ProjectRemarksActivity.this, remarksBeans);
							mAdapter.setOnSelListener(new ProjectRemarksAdapter.OnSelListener() {
								@Override
								public void OnSel(int position, boolean isSel) {
									// This is the only place selections change, and the confirm
									// button reads them from here.
									remarksBeans.get(position).isSel = isSel;
								}

								@Override
								public void OnItemClick(int position) {
									Intent intent = new Intent(ProjectRemarksActivity.this,ProjectRemarksDetailsActivity.class);
									intent.putExtra("RemarksBean",(Serializable)remarksBeans.get(position));
									startActivity(intent);
								}

								@Override
								public void OnDel(int position) {

								}
							});
							remarkRv.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// A missing list, a null response or an error leaves the screen empty, and
						// the adapter is only refreshed if it already exists.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(String error) {
				hideProgressDialog();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});

	}
}

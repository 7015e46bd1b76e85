/*
 * Shows a ranking of the students in one group, filtered by grade through the title-bar spinner.
 * onCreate reads the group id, medal id and current grade level from the Intent, builds the
 * spinner entries with a parallel tagList of grade ids, and then fetches the ranking. Each spinner
 * choice updates mSelIndex and fetches again, and the request URL carries one gradeIds parameter
 * per grade in the filter. Results are written into mDatas, which the adapter shares, and tapping
 * a row opens StudentMedalStatisticsDetailsActivity with the group, grade level and current
 * filter.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.CommonSimpleDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralStatisticsActivity extends CustomTitleActivity {
	private static String TAG = IntegralStatisticsActivity.class.getSimpleName();
    
    /**
     * Stays -1 when the Intent has no groupId, and is then sent as is in the URL and to the detail
     * screen.
     */
    private int mGroupId = -1;
    private String mClassName = null;
    private GradeMedalRankingAdapter mAdapter;
    
    private ListView mListView;
    private ArrayList<StudentMedalRankBean> mDatas = new ArrayList<StudentMedalRankBean>();
    private String mMedalId;
    
    /**
     * Grade id used as the filter: 0 means every grade from 1 to gradeIndex, and any other value
     * means that one grade. It starts equal to gradeIndex, which matches the spinner's initial
     * selection.
     */
    private int mSelIndex = 0;
    
    /**
     * Kept parallel to the spinner entries: tagList.get(k) is the grade id for spinner position k.
     */
    private ArrayList<Integer> tagList = new ArrayList<Integer>();
    
    private int gradeIndex;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_integral_statics); 

		mGroupId = getIntent().getIntExtra("groupId", -1);
	    mClassName = getIntent().getStringExtra("className");
	    mMedalId = getIntent().getStringExtra("contentionId");
	    gradeIndex = getIntent().getIntExtra("gradeLevel", 0);
	    mSelIndex = gradeIndex;
	    initView();
	    initData();
	}	
	
	private void initView() {
		setTitleClassSpinnerRightVisible("积分排名");
	
		this.mListView = (ListView) findViewById(R.id.listview);
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent (IntegralStatisticsActivity.this, StudentMedalStatisticsDetailsActivity.class);
				// position indexes mDatas directly, which holds because the adapter was built over
				// this same list.
				intent.putExtra("student_name_tag", mDatas.get(position).studentname);
                intent.putExtra("studentId", mDatas.get(position).sid);
                intent.putExtra("groupId", mGroupId);
                intent.putExtra("gradeLevel", gradeIndex);
                intent.putExtra("sel_index", mSelIndex);
                startActivity(intent);
			}
		});

		RelativeLayout stat_title_rl1 = (RelativeLayout) findViewById(R.id.stat_title_rl1);
        stat_title_rl1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                showHintDialog();
            }
        });

	}
	
	private void initData() {
		initClassData();
		getStudentMedalRankData(mMedalId);
	}
	
	/**
	 * Example with gradeIndex 3: the entries are the first label, myGrade[2], myGrade[1] and
	 * myGrade[0], and tagList becomes 0, 3, 2, 1, so the highest grade id comes right after the
	 * all-grades entry.
	 */
	private void initClassData(){
        ArrayList<String> gradeList = new ArrayList<String>();
        Log.e(TAG,"gradeIndex=="+gradeIndex);
		gradeList.add("全部");
		tagList.add(0);
        for (int i = gradeIndex - 1; i >= 0; i--) {
			gradeList.add(ContentionConst.myGrade[i]);
			tagList.add(i+1);
        }
        
        rightEvtatorSpinner.setData(gradeList);
        
        // Position 1 maps to tag gradeIndex, the value mSelIndex got in onCreate, so the spinner
        // and the first fetch agree. Position 1 exists only when gradeIndex is at least 1.
        rightEvtatorSpinner.setSelIndex(1);
        
        rightEvtatorSpinner.setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int index) {
                
                mSelIndex = tagList.get(index);
                
                getStudentMedalRankData(mMedalId);
            }
        });
	}
	
	private void getStudentMedalRankData(String id) {
        showProgressDialog();	
		// Clearing before the request means a success rebuilds the list from scratch, and a
		// failure leaves it empty.
		mDatas.clear();
		String requestUrl = SmartCampusUrlUtils.getStudentPastGradeMedalRankUrl(""+mGroupId);
		// With gradeIndex 3 and mSelIndex 0 this appends &gradeIds=1&gradeIds=2&gradeIds=3; with
		// mSelIndex 2 it appends only &gradeIds=2.
		if(mSelIndex==0) {
			for(int i=0;i<gradeIndex;i++) {
				requestUrl += "&gradeIds="+(i+1);
			}
		} else
			requestUrl += "&gradeIds="+mSelIndex;
        Net.JsonListener listener = new Net.JsonListener(){

			@Override
			public void onSuccess(JSONObject json) {
                hideProgressDialog();
		        JSONArray arrayData = json.optJSONArray("datas");
		        // A response without "datas" makes arrayData null, and the loop then adds nothing.
		        for(int i=0; arrayData != null && i<arrayData.length(); i++) {
		        	JSONObject jsonObjData = arrayData.optJSONObject(i);
		        	if(null != jsonObjData) {
                        mDatas.add(new StudentMedalRankBean(jsonObjData, 1));
		        	}
		        } 

                // The adapter is created once over mDatas, and later fetches only change that list
                // and notify.
                if (mAdapter == null) {
                    mAdapter = new GradeMedalRankingAdapter(IntegralStatisticsActivity.this, mDatas, true);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
			}

			@Override
			public void onError(String message) {
			    // Refreshing after an error shows the already cleared list as empty rather than
			    // showing stale rows.
			    if (mAdapter != null)
			        mAdapter.notifyDataSetChanged();
                hideProgressDialog();
			}        	
        };
		
		Net.instance().getJson(requestUrl, listener, true);
	}

    /**
     * Shows a one-button explanatory dialog about how the ranking is judged; neither click handler
     * does anything of its own.
     */
    private void showHintDialog() {
        
        CommonSimpleDialog commonSimpleDialog = new CommonSimpleDialog(this, "积分排行取得分和徽章数量来进行综合判断。",
                "我知道了", "", new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    }
                }, 7, 1);
        commonSimpleDialog.show();
    }
}

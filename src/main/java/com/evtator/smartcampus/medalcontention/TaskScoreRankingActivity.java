/*
 * Shows one group's score ranking for a badge that the user picks from a spinner in the title bar.
 * At startup the activity reads groupId and studentId from the intent and requests the group's
 * badge list. The names fill the spinner and the ids go into a parallel list, then the ranking for
 * the first badge is requested; later spinner picks request other badges. Each ranking reply
 * refills one list that the adapter holds by reference, and the loading dialog stays up across the
 * chained requests until a reply or error hides it.
 */
package com.evtator.smartcampus.medalcontention;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskScoreRankingActivity extends BaseActivity {
	private static String TAG = "TaskScoreRankingActivity";
	
	private ProgressDialog progressDialog;
	
	private EvtatorTitleBar mTitleBar;
	private ListView scoreRankingLv;
	
	private int groupId;
	private int studentId;
	
	/**
	 * Given to the adapter by reference on the first ranking reply, so it is only cleared and
	 * refilled, never reassigned.
	 */
	private List<EyasBadgeScoreBean> scoreBeans = new ArrayList<EyasBadgeScoreBean>();
	/**
	 * Names feed the spinner and badgeIdList keeps the matching ids in the same order, so a
	 * spinner position indexes both.
	 */
	private ArrayList<String> badgeNameList = new ArrayList<String>();
	private List<Integer> badgeIdList = new ArrayList<Integer>();
	private TaskScoreRankingAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_score_ranking_layout);
		
		// Views are looked up first because the callbacks of the request started in initData fill
		// the spinner and the list view.
		initView();
	    initData();
	}
	
	private void initView(){
		mTitleBar = (EvtatorTitleBar)findViewById(R.id.score_ranking_title);
		initTitleBar();
		scoreRankingLv = (ListView)findViewById(R.id.score_ranking_lv);
	}
	
	private void initTitleBar(){
		//设置 Title 标题的内容
		mTitleBar.setCenterTitle("积分排名");
		
		//设置返回按钮  按钮上没有文字  点击事件 
		mTitleBar.setBackTitleView("", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleBar.setSpinnerWidth(DensityUtil.dip2px(this, 120f));
		mTitleBar.getSpinner().setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position) {
				// The position is used directly as an index into badgeIdList, which was filled
				// alongside the names given to the spinner.
				getScoreRankingData(badgeIdList.get(position));
			}
		});
	}
	
	private void initData(){
		// Missing extras fall back to 0; with studentId 0, any ranking row whose sid is 0 would be
		// highlighted.
		groupId = getIntent().getIntExtra("groupId", 0);
		studentId = getIntent().getIntExtra("studentId", 0);
		scoreBeans.clear();
		getEyasBadgeListData();
	}
	
	//获取徽章名称列表
	private void getEyasBadgeListData(){
		String urlString = SmartCampusUrlUtils.getEyasBadgeListUrl(groupId);
		Log.d(TAG, "urlString=" + urlString);
		
		showLoadDialog();
		
		CookieJsonRequest jsonRequest = new CookieJsonRequest(Request.Method.POST, urlString, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response=" + response);
                // optInt yields 0 when the key is missing, so a reply without a code takes the
                // success branch; -2 sends the user back to login.
                int code = response.optInt("code");
                
                if (code == 0) {
                	// Both lists are cleared together so names and ids stay aligned.
                	badgeIdList.clear();
                	badgeNameList.clear();
                	JSONArray datasArray = response.optJSONArray("datas");
            		if (datasArray != null) {
        				int count = datasArray.length();
        				for (int i = 0; i < count; i++) {
        					JSONObject data = (JSONObject) datasArray.opt(i);
        					badgeIdList.add(data.optInt("medalId"));
        					badgeNameList.add(data.optString("name"));
        				}
            		} else {
        				Toast.makeText(TaskScoreRankingActivity.this,
        						response.optString("msg"), 3000).show();
            		}
            		mTitleBar.getSpinner().setData(badgeNameList);
            		// When a first badge exists the dialog is left showing: the next call's
            		// showLoadDialog then does nothing, and its reply hides the dialog, so one
            		// dialog spans both requests.
            		if (badgeIdList.size() > 0){
            			getScoreRankingData(badgeIdList.get(0));
            		}else{
            			hideLoadDialog();
            		}
        		} else if (code == -2) {
        			hideLoadDialog();
        			//返回到登录页面
        			InfoReleaseApplication.returnToLogin(TaskScoreRankingActivity.this);
        		} else {
        			hideLoadDialog();
        			Log.e(TAG, response.optString("msg"));
        			Toast.makeText(TaskScoreRankingActivity.this,
        					response.optString("msg"), 3000).show();
        		}
        	}
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "sorry,Error");
                hideLoadDialog();
            }
        });
        // Attaches the cookie held by the shared HttpClientDownloader before queueing; the ranking
        // request does the same.
        jsonRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(jsonRequest);
	}

	//获取分数排名数据
	private void getScoreRankingData(int badgeId) {
		String urlString = SmartCampusUrlUtils.getTaskScoreRankingUrl(groupId, badgeId);
		Log.d(TAG, "urlString=" + urlString);
		
		showLoadDialog();
		
		CookieJsonRequest jsonRequest = new CookieJsonRequest(Request.Method.POST, urlString, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response=" + response);
                int code = response.optInt("code");
                // Cleared for every reply code, so a failed reply followed by notifyDataSetChanged
                // shows an empty list instead of the previous badge's rows.
                scoreBeans.clear();
                
                if (code == 0) {
                	hideLoadDialog();
                	JSONArray datasArray = response.optJSONArray("datas");
            		if (datasArray != null) {
        				int count = datasArray.length();
        				for (int i = 0; i < count; i++) {
        					JSONObject data = (JSONObject) datasArray.opt(i);
        					EyasBadgeScoreBean badgeScoreBean = new EyasBadgeScoreBean(data);
        					// Every row whose sid matches is flagged, and the adapter draws
        					// flagged rows highlighted.
        					if (badgeScoreBean.sid == studentId)
        						badgeScoreBean.isTag = true;
        					scoreBeans.add(badgeScoreBean);
        				}
            		} else {
        				Toast.makeText(TaskScoreRankingActivity.this,
        						response.optString("msg"), 3000).show();
            		}
            		// The adapter is built once over scoreBeans; later replies only notify it
            		// because it reads the same list object.
            		if(mAdapter == null){
            			mAdapter = new TaskScoreRankingAdapter(TaskScoreRankingActivity.this, scoreBeans);
                    	scoreRankingLv.setAdapter(mAdapter);
            		}else{
            			mAdapter.notifyDataSetChanged();
            		}
        		} else if (code == -2) {
        			hideLoadDialog();
        			//返回到登录页面
        			InfoReleaseApplication.returnToLogin(TaskScoreRankingActivity.this);
        		} else {
        			hideLoadDialog();
        			// Before the first successful reply there is no adapter, so nothing is
        			// notified.
        			if (mAdapter!=null) {
        				Log.e("run", scoreBeans.size()+"-=-=");
        				mAdapter.notifyDataSetChanged();
        			}
        			Log.e(TAG, response.optString("msg"));
        			Toast.makeText(TaskScoreRankingActivity.this,
        					response.optString("msg"), 3000).show();
        		}
        	}
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "sorry,Error");
                hideLoadDialog();
            }
        });
        jsonRequest.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(jsonRequest);
	}
	
	private void showLoadDialog() {
		// A dialog is created only when none is showing, so a second call while one is up does not
		// stack another.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "", "...loading...");
		}
	}
	
	private void hideLoadDialog() {
		// Nulling the field after dismiss lets the next showLoadDialog create a fresh dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

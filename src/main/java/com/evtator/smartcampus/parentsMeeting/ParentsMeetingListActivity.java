/*
 * Lists a student's parents' meetings in two lists. The student comes from the "STUDENT_BEAN"
 * extra, and one request fetches every meeting for that student. Meetings with status 1 or 2 go
 * into a horizontal upcoming list sorted by ascending time; all others go into a vertical past
 * list sorted newest first. Tapping an upcoming meeting with status 2 sends a join request, then
 * opens FamilyParentsMeetingActivity for a result, and a RESULT_OK reply triggers a full reload.
 * Both adapters are built once over the same list objects, which are cleared and refilled in
 * place, so later reloads only need notifyDataSetChanged.
 */
package com.evtator.smartcampus.parentsMeeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.parentsMeeting.adapter.ParentsMeetingAdapter;
import com.evtator.smartcampus.parentsMeeting.adapter.PastMeetingAdapter;
import com.evtator.smartcampus.parentsMeeting.json.PastMeetingBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长会列表页面
 */
public class ParentsMeetingListActivity extends NewBaseActivity implements View.OnClickListener{

    private static final String TAG = "ParentsMeetingListActivity";

    private RecyclerView meetingRv;
    private RecyclerView pastMeetingRv;

    /**
     * Raw parse result of the last fetch. It is split into the two lists below, which are the very
     * lists the adapters display.
     */
    private List<PastMeetingBean> meetingBeans = new ArrayList<>();
    private List<PastMeetingBean> pastMeetingBeans = new ArrayList<>();
    /**
     * Upcoming meetings (status 1 or 2); adapter positions index into this list.
     */
    private List<PastMeetingBean> unMeetingBeans = new ArrayList<>();

    private ParentsMeetingAdapter meetingAdapter;
    private PastMeetingAdapter pastMeetingAdapter;

    private StudentBean studentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_meeting_list_layout);
        Ext.fullScreen(this, false);

        // Assumes the launching intent has extras containing "STUDENT_BEAN"; its sid keys both the
        // list and join requests.
        studentBean = (StudentBean) getIntent().getExtras().getSerializable("STUDENT_BEAN");
        initView();
        initData();
    }

    private void initView(){
        ((ImageView) findViewById(R.id.title_back_btn)).setOnClickListener(this);

        // The upcoming list scrolls horizontally and the past list vertically.
        meetingRv = (RecyclerView) findViewById(R.id.meeting_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        meetingRv.setLayoutManager(layoutManager);
        pastMeetingRv = (RecyclerView) findViewById(R.id.past_meeting_lv);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        pastMeetingRv.setLayoutManager(layoutManager2);
    }

    private void initData(){
        getMeetingData();
    }

    /**
     * Fetches, parses, splits, sorts and binds in one callback. It runs on first load and again
     * after a successful return from the meeting screen.
     */
    private void getMeetingData(){
        // meetingBeans is cleared before the request, but the two display lists are only cleared
        // on success. After an error, the previous contents stay on screen.
        meetingBeans.clear();
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getAirParentMeetingListUrl(studentBean.sid);
        LogHelper.d("urlString="+urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response="+response);

                // A null response, a missing "datas" array or non-object entries are skipped. The
                // lists then end up empty but are still bound.
                if(null != response){
                    JSONArray jsonArray = response.optJSONArray("datas");
                    if(null != jsonArray){
                        for(int i=0;i<jsonArray.length();i++) {
                            if(jsonArray.optJSONObject(i) != null) {
                                PastMeetingBean pastMeetingBean = new PastMeetingBean(jsonArray.optJSONObject(i));//接口返回的信息转化为对象
                                meetingBeans.add(pastMeetingBean);
                            }
                        }
                    }
                }

                unMeetingBeans.clear();
                pastMeetingBeans.clear();

                for(int i=0;i<meetingBeans.size();i++){
                    // Status 1 and 2 count as upcoming; any other value, including unknown ones,
                    // goes to past.
                    if(meetingBeans.get(i).status == 1 || meetingBeans.get(i).status == 2){
                        unMeetingBeans.add(meetingBeans.get(i));
                    }else{
                        pastMeetingBeans.add(meetingBeans.get(i));
                    }
                }

                // Ascending by millis, so the soonest meeting comes first. For example, millis
                // 300, 100, 200 become 100, 200, 300. The comparator uses comparisons rather than
                // returning a difference.
                Collections.sort(unMeetingBeans, new Comparator<PastMeetingBean>() {
                    @Override
                    public int compare(PastMeetingBean pastMeetingBean, PastMeetingBean t1) {
                        if(pastMeetingBean.millis>t1.millis){
                            return 1;
                        }else if(pastMeetingBean.millis==t1.millis){
                            return 0;
                        }else{
                            return -1;
                        }
                    }
                });

                // Reverse order, so the most recent past meeting comes first. For example, 100,
                // 300, 200 become 300, 200, 100.
                Collections.sort(pastMeetingBeans, new Comparator<PastMeetingBean>() {
                    @Override
                    public int compare(PastMeetingBean pastMeetingBean, PastMeetingBean t1) {
                        if(pastMeetingBean.millis>t1.millis){
                            return -1;
                        }else if(pastMeetingBean.millis==t1.millis){
                            return 0;
                        }else{
                            return 1;
                        }
                    }
                });

                // The adapter holds unMeetingBeans itself, so on later reloads the in-place refill
                // plus notifyDataSetChanged is enough to refresh it.
                if(meetingAdapter==null) {
                    meetingAdapter = new ParentsMeetingAdapter(ParentsMeetingListActivity.this, unMeetingBeans);//家长会
                    meetingAdapter.setOnItemClickListener(new ParentsMeetingAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClickListener(int position) {//参加会议 设置家长参加会议
                            // Only status 2 entries react to a tap; status 1 entries are shown but
                            // cannot be joined.
                            if(unMeetingBeans.get(position).status==2){
                                joinMeeting(unMeetingBeans.get(position));
                            }
                        }
                    });
                    meetingRv.setAdapter(meetingAdapter);
                }else{
                    meetingAdapter.notifyDataSetChanged();
                }

                if(pastMeetingAdapter==null){
                    pastMeetingAdapter = new PastMeetingAdapter(ParentsMeetingListActivity.this, pastMeetingBeans);
                    pastMeetingAdapter.setOnItemClickListener(new PastMeetingAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClickListener(int position) {

                        }
                    });
                    pastMeetingRv.setAdapter(pastMeetingAdapter);
                }else{
                    pastMeetingAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Sends the join request for one meeting. Only on success does it open the meeting screen,
     * passing the bean under "MEETING_BEAN" and the student id under "STUDENT_ID".
     */
    private void joinMeeting(final PastMeetingBean bean){
        showProgressDialog();
        String meetingUrl = SmartCampusUrlUtils.getJoinMeetingUrl(bean.id,studentBean.sid);
        LogHelper.d("urlString="+meetingUrl);
        Net.instance().getJson(meetingUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                LogHelper.d("response="+response);
                //跳到家长会页面
                Intent intent = new Intent(ParentsMeetingListActivity.this,FamilyParentsMeetingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MEETING_BEAN",bean);
                intent.putExtras(bundle);
                intent.putExtra("STUDENT_ID",studentBean.sid);
                // Request code 1 is matched in onActivityResult to decide whether to reload.
                startActivityForResult(intent,1);
            }

            @Override
            public void onError(String error) {
                LogHelper.d("onError="+error);
                ToastUtils.showLongToast(error);
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 1 reloads the list; cancelled returns keep the current
        // data.
        if (resultCode==Activity.RESULT_OK&&requestCode==1) {
            getMeetingData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the latest operation for each switch-control terminal held in the shared tree
 * SwtchCtrlDataRequest.ctrlBean. onCreate walks the direct children of that tree and collects the
 * terminal id of each child that has terminal data. initData then asks for the most recent
 * operations for all those ids in one GET. The response is parsed into SwtchCtrlOpListBean and
 * shown through LastestOpAdapter when its code is 0; otherwise its message is shown as an error
 * tip. If no ids were collected, no request is made and the list stays empty.
 */
package com.evtator.smartcampus.swtchCtrl;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.swtchCtrl.treeAdapter.DataBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SwtchCtrlLastestOpListActivity extends BaseActivity {
    /**
     * Filled only in onCreate and read by initData to build the request URL.
     */
    private List<String> tIDs=new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ImageView backMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swtch_ctrl_record_device_list);

        TextView titleText = (TextView) findViewById(R.id.swtcher_title_text);
        titleText.setText("操作记录查询");
        backMenu = (ImageView) findViewById(R.id.img_back);
        backMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left,
                        com.evtator.smartband.R.animator.slide_out_right);
            }
        });

        mRecyclerView=(RecyclerView) findViewById(R.id.recycler_device_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // ctrlBean is a static field; when it is null no ids are gathered and initData returns at
        // once.
        if (SwtchCtrlDataRequest.ctrlBean != null) {
            // The cast through a raw ArrayList lets childBean be iterated as DataBean elements;
            // only direct children are visited, not deeper levels.
            ArrayList<DataBean> rootList=(ArrayList<DataBean>)(ArrayList)SwtchCtrlDataRequest.ctrlBean.childBean;
            for (DataBean roomGroup:rootList){
                // Children without mTerminaldata add nothing. For example, three children of which
                // one lacks terminal data yield two ids.
                if(roomGroup.mTerminaldata!=null){
                    tIDs.add(roomGroup.mTerminaldata.terminalid);
                }
            }

        }
        initData();
    }

    private  void  initData() {
        // With no ids there is no progress dialog, no request and no adapter.
        if(tIDs.size()==0){
            return;
        }

        // Every collected id goes into a single URL, so one response covers all terminals.
        String url = SmartCampusUrlUtils.getLastestSwtchOpUrl(tIDs);

        showProgressDialog();
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        SwtchCtrlOpListBean resultBean = new SwtchCtrlOpListBean(response);
                        if(resultBean.code==0) {
                            mRecyclerView.setAdapter(new LastestOpAdapter(resultBean.recordList));
                        }else{
                            showErrorTip(resultBean.msg);

                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the dialog is closed; no message is shown and the list
                // gets no adapter.
                hideProgressDialog();
            }
        });
        // Sends the cookie held by the shared HttpClientDownloader with this request.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }
}

/*
 * Shows the operation log for one switch-control device. onCreate reads the terminal id from the
 * launching intent, sets up the title, the back button and a vertical list, then calls initData.
 * initData sends a cookie-carrying GET through the application's shared Volley queue. The response
 * is parsed into SwtchCtrlOpListBean: a code of 0 fills the list with an OpListAdapter over its
 * records, any other code shows the bean's message, and a network error only dismisses the
 * progress dialog.
 */
package com.evtator.smartcampus.swtchCtrl;

import android.content.Intent;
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

import org.json.JSONObject;

public class SwtchCtrlDeviceOpListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private ImageView backMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swtch_ctrl_record_list);

        TextView titleText = (TextView) findViewById(R.id.swtcher_title_text);
        titleText.setText("操作记录查询");
        backMenu = (ImageView) findViewById(R.id.img_back);
        // Back closes the screen and plays a slide-in-left / slide-out-right transition, which is
        // called right after finish so it applies to this exit.
        backMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left,
                        com.evtator.smartband.R.animator.slide_out_right);
            }
        });

        Intent intent = getIntent();
        String deviceNmae = intent.getStringExtra("device_name");
        // The id comes from the "terminalId" extra; if that extra is absent the value is null and
        // is still passed on to the URL builder.
        String deviceId = intent.getStringExtra("terminalId");

        // The layout manager is set here, before any adapter exists, because the adapter only
        // arrives later in the response callback.
        mRecyclerView=(RecyclerView) findViewById(R.id.recycler_record_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        initData(deviceId);

    }

    private  void  initData(String deviceId){

        String url = SmartCampusUrlUtils.getSwtchOpLogUrl(deviceId);

        // Both the success and the error callback hide this dialog, so it closes whatever the
        // outcome.
        showProgressDialog();
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        SwtchCtrlOpListBean resultBean = new SwtchCtrlOpListBean(response);
                        if(resultBean.code==0) {
                            mRecyclerView.setAdapter(new OpListAdapter(resultBean.recordList));
                        }else{
                            showErrorTip(resultBean.msg);

                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
            }
        });
        // Attaches the cookie held by the shared HttpClientDownloader, so this request carries the
        // same cookie as that downloader's requests.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);



    }
}

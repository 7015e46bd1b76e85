/*
 * Shows a list of meeting attendees passed in through the intent and lets the user approve or
 * reject an attendee's stated reason for not attending. Tapping an item opens a dialog with the
 * reason. Its two buttons send a POST with the attendee id and operation 1 or 2. On success the
 * matching local entries take that value as their status, the list refreshes and a changed flag is
 * set. Leaving through the title back button or the back key returns RESULT_OK only when at least
 * one approval succeeded.
 */
package com.evtator.smartcampus.meeting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MeetingAttendeeActivity extends CustomTitleActivity {

    private static final String TAG = "MeetingAttendeeActivity";
    /**
     * initData replaces this with the list from the intent, which is then edited in place on
     * approval so the adapter sees the change.
     */
    private List<MeetingAttendeeBean> meetingAttendeeBeans = new ArrayList<>();
    private ListView attendeeListView;
    private MeetingAttendeeAdapter mAdapter;
    ProgressDialog progressDialog;
    /**
     * Holds the most recent check dialog so a successful response can dismiss it.
     */
    private Dialog dialog;
    /**
     * Set only after a successful approval; setFinish reads it to decide whether to report
     * RESULT_OK.
     */
    private boolean isDataChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_attendee);
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("我的会议");
        setTitleBackground(getResources().getDrawable(com.evtator.scanner.R.drawable.shape_blue_gradient));
        setTitleBackBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFinish();
            }
        });
        attendeeListView = (ListView) findViewById(R.id.meeting_attendee_listview);
    }

    private void setFinish() {
        // Without a setResult call the caller gets the default cancelled result, which tells it
        // nothing changed.
        if (isDataChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the same result logic as the title back button.
        setFinish();
    }

    private void initData() {
        // Unchecked cast of the serialized extra; the adapter and the click handler below both
        // index this same list.
        meetingAttendeeBeans = (List<MeetingAttendeeBean>) getIntent().getSerializableExtra("attendeeList");
        mAdapter = new MeetingAttendeeAdapter(this, meetingAttendeeBeans);
        mAdapter.setOnCheckClickListener(new MeetingAttendeeAdapter.OnCheckClickListener() {
            @Override
            public void onClick(int position) {
                showCheckDialog(meetingAttendeeBeans.get(position));
            }
        });
        attendeeListView.setAdapter(mAdapter);
    }

    private void showCheckDialog(final MeetingAttendeeBean attendeeBean) {
        // A new dialog is built on each tap, and the field keeps only the newest one for
        // dismissal.
        dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_meeting_check_layout, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.show();
        TextView reasonContent = (TextView) view.findViewById(R.id.reason_content);
        reasonContent.setText("不能参会原因：" + attendeeBean.leaveReason);
        TextView checkBtn = (TextView) view.findViewById(R.id.check_btn);
        TextView cancelBtn = (TextView) view.findViewById(com.evtator.smartband.R.id.cancel_btn);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Operation 1 is approval; on success the local status becomes 1.
                checkApply(attendeeBean.attendeeId, 1);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Operation 2 is rejection; on success the local status becomes 2.
                checkApply(attendeeBean.attendeeId, 2);
            }
        });
    }

    private void checkApply(final int attendeeId, final int operation) {
        // The attendee id and operation travel in the URL; the request body is null.
        String urlString = SmartCampusUrlUtils.getLeaveMeetingCheckURl(attendeeId, operation);
        Log.d(TAG, "urlString=" + urlString);
        showLoadDialog();
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST, urlString, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response=" + response);
                // optInt yields 0 when "code" is absent, so such a response follows the success
                // path.
                int code = response.optInt("code");
                if (code == 0) {
                    hideLoadDialog();
                    Toast.makeText(MeetingAttendeeActivity.this, "审批完成", 1500).show();
                    // 修改本地数据
                    for (int i = 0; i < meetingAttendeeBeans.size(); i++) {
                        if (meetingAttendeeBeans.get(i).attendeeId == attendeeId) {
                            MeetingAttendeeBean bean = meetingAttendeeBeans.get(i);
                            if (operation == 1) {
                                bean.status = 1;
                            } else {
                                bean.status = 2;
                            }
                            meetingAttendeeBeans.set(i, bean);
                        }
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mAdapter.notifyDataSetChanged();
                    isDataChanged = true;
                } else if (code == -2) {
                    hideLoadDialog();
                    // A code of -2 sends the user back to login instead of updating anything.
                    InfoReleaseApplication.returnToLogin(MeetingAttendeeActivity.this);
                } else {
                    hideLoadDialog();
                    Log.e(TAG, response.optString("msg"));
                    Toast.makeText(MeetingAttendeeActivity.this, response.optString("msg"), 3000).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network error only hides the loading dialog; the check dialog stays open so
                // the user can try again.
                Log.e(TAG, "sorry,Error");
                hideLoadDialog();
            }

        });
        // Uses the session cookie from the shared downloader; the request goes onto the
        // application-wide Volley queue.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }

    private void showLoadDialog() {
        // The progress dialog is created once and reused for later requests.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "...loading...");
            progressDialog.show();
        } else
            progressDialog.show();
    }

    private void hideLoadDialog() {
        // Dismisses only a dialog that exists and is showing, so it is harmless when the loading
        // dialog was never shown.
        if (progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }
}

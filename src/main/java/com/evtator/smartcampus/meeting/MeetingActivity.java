/*
 * Shows the signed-in user's meetings in a list loaded from the server, and lets the user check in
 * by scanning a code or ask for leave with a reason. getMeetingData posts a cookie-carrying
 * request to the shared Volley queue, turns each entry of "datas" into a MeetingBean, reverses the
 * list and hands it to a MeetingAdapter. Adapter callbacks lead either to scanCode, then
 * onActivityResult with request code 1, then assignMeeting, or to showApplyDialog and then
 * commitApply. Every request shows the shared progress dialog first. A successful check-in, leave
 * request, or OK return from the attendee screen reloads the list.
 */
package com.evtator.smartcampus.meeting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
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
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingActivity extends CustomTitleActivity {

    private static final String TAG = "MeetingActivity";

    /**
     * Item clicks on this list open the attendee screen, but only for meetings the current user
     * organizes.
     */
    private ListView meetingListView;

    /**
     * Backing list handed to MeetingAdapter; it is cleared and refilled in place on each load, and
     * every click callback indexes it by position, so positions follow the reversed order built in
     * getMeetingData.
     */
    private List<MeetingBean> meetingBeans = new ArrayList<>();

    /**
     * Set from the meeting whose check-in button was tapped and read later by assignMeeting when
     * the scan result comes back, so it holds only the most recently tapped meeting.
     */
    private int attendeeId;

    /**
     * Created on the first showLoadDialog call and reused by every later request.
     */
    ProgressDialog progressDialog;
    /**
     * Latest leave dialog, kept so a successful commitApply can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        // initView must run before loading so meetingListView exists when the reply sets the
        // adapter.
        initView();
        initData();
    }

    private void initView() {
        initTitleBar("我的会议");
        setTitleBackground(getResources().getDrawable(com.evtator.scanner.R.drawable.shape_blue_gradient));

        meetingListView = (ListView) findViewById(R.id.meeting_listview);

        meetingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 2 makes an OK return from the attendee screen reload the list in
                // onActivityResult.
                if (meetingBeans.get(position).isOrganizer) {
                    Intent intent = new Intent(MeetingActivity.this, MeetingAttendeeActivity.class);
                    intent.putExtra("attendeeList", meetingBeans.get(position).attendeeList);
                    startActivityForResult(intent,2);
                }
            }
        });
    }

    private void initData() {
        getMeetingData();
    }

    /**
     * Replaces meetingBeans with the server's meeting list and shows it, or hands off to login on
     * code -2.
     */
    private void getMeetingData() {
        String urlString = SmartCampusUrlUtils.getMeetingURl();
        Log.d(TAG, "urlString=" + urlString);

        showLoadDialog();
        CookieJsonRequest jsonRequest = new CookieJsonRequest(Request.Method.POST, urlString, null, new Response.Listener<JSONObject>() {
            // A new listener is created on each getMeetingData call, so this field starts null for
            // every request and the else branch below builds and sets a fresh adapter each time.
            private MeetingAdapter mAdapter;

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response=" + response);

                // optInt yields 0 when "code" is absent, so such a reply takes the success branch.
                int code = response.optInt("code");

                if (code == 0) {
                    hideLoadDialog();
                    meetingBeans.clear();
                    JSONArray datas = response.optJSONArray("datas");
                    if (datas != null) {
                        int len = datas.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject opt = (JSONObject) datas.opt(i);
                            MeetingBean meetingBean = new MeetingBean(opt);
                            // For meetings the current user organizes, isParticipate records
                            // whether the organizer's own id is in idList; e.g. organizer 12 with
                            // idList containing 12 gives true. Other meetings keep whatever flags
                            // MeetingBean set.
                            if (meetingBean.organizer == InfoReleaseApplication.authenobjData.userId) {
                                meetingBean.isOrganizer = true;
                                if (meetingBean.idList.indexOf(meetingBean.organizer) > -1) {
                                    meetingBean.isParticipate = true;
                                } else {
                                    meetingBean.isParticipate = false;
                                }
                            }
                            meetingBeans.add(meetingBean);
                        }
                    }else {
                        // With no "datas" array the list stays empty after the clear, yet the
                        // adapter is still refreshed so old rows disappear.
                        Toast.makeText(MeetingActivity.this, response.optString("msg"), 3000).show();
                    }
                    // Reverses the server order, e.g. [A, B, C] becomes [C, B, A]; list and button
                    // positions refer to this reversed order.
                    Collections.reverse(meetingBeans);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new MeetingAdapter(MeetingActivity.this, meetingBeans);
                        mAdapter.setOnAssignClickListener(new MeetingAdapter.OnAssignClickListener() {
                            @Override
                            public void onClick(int position) {
                                // attendeeId must be stored before scanning because assignMeeting
                                // reads it only after the scanner returns.
                                attendeeId = meetingBeans.get(position).attendeeId;
                                scanCode(meetingBeans.get(position));

                            }
                        });
                        mAdapter.setOnApplyClickListener(new MeetingAdapter.OnApplyClickListener() {
                            @Override
                            public void onClick(int position) {
                                showApplyDialog(meetingBeans.get(position));
                            }
                        });
                        meetingListView.setAdapter(mAdapter);
                    }
                } else if (code == -2) {
                    hideLoadDialog();
                    InfoReleaseApplication.returnToLogin(MeetingActivity.this);
                } else {
                    hideLoadDialog();
                    Log.e(TAG, response.optString("msg"));
                    Toast.makeText(MeetingActivity.this, response.optString("msg"), 3000).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "sorry,Error");
                hideLoadDialog();
            }
        });

        // Attaches the cookie held by HttpClientDownloader so the request carries the same session
        // as other calls.
        jsonRequest.setCookie(HttpClientDownloader.getInstance().getCookie());

        InfoReleaseApplication.requestQueue.add(jsonRequest);

    }

    /**
     * Checks in for the meeting last tapped, using the stored attendeeId and the terminal id read
     * from the scanned code; on success it reloads the list and shows "签到成功".
     */
    private void assignMeeting(String id) {
        String urlString = SmartCampusUrlUtils.getAssignMeetingURl(attendeeId,id);
        Log.d(TAG, "urlString=" + urlString);

        showLoadDialog();
        CookieJsonRequest jsonRequest = new CookieJsonRequest(Request.Method.POST, urlString, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response=" + response);

                int code = response.optInt("code");

                if (code == 0) {
                    hideLoadDialog();
                    getMeetingData();
                    Toast.makeText(MeetingActivity.this,"签到成功",3000).show();
                }else if (code == -2) {
                    hideLoadDialog();
                    InfoReleaseApplication.returnToLogin(MeetingActivity.this);
                }else {
                    hideLoadDialog();
                    Log.e(TAG, response.optString("msg"));
                    Toast.makeText(MeetingActivity.this, response.optString("msg"), 3000).show();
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

    /**
     * 扫描二维码
     */
    private void scanCode(MeetingBean meetingBean) {
        // On Android 6.0 and later the camera permission is checked at run time; if it is missing,
        // only the request (code 200) is made and the scanner is not started in that branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        200);
            } else {
                Intent intent = new Intent(this,MeetingScanCodeActivity.class);
                intent.putExtra("meeting_bean",meetingBean);
                startActivityForResult(intent,1);
            }
        } else {
            // Below Android 6.0 the permission is granted at install, so the scanner opens
            // directly.
            Intent intent = new Intent(this,MeetingScanCodeActivity.class);
            intent.putExtra("meeting_bean",meetingBean);
            startActivityForResult(intent,1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    // A "terminal_id" extra triggers the check-in; without it, the scanner's
                    // "code_error" message is shown if present, otherwise a generic failure toast.
                    String terminal = data.getStringExtra("terminal_id");
                    if (terminal != null) {
                        assignMeeting(terminal);
                    }else{
                        if (data.getStringExtra("code_error") != null) {
                            Toast.makeText(this, data.getStringExtra("code_error"), 3000).show();
                        }else {
                            Toast.makeText(this, "扫码签到失败", 1500).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "扫码签到失败", 1500).show();
                }
            }else if (requestCode == 2) {
                getMeetingData();
            }

        }
        // Passed on in every case so any handling in the parent class still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a new untitled, transparent dialog on each call and keeps it in the dialog field. The
     * three preset reason texts replace whatever is typed in the edit box.
     */
    private void showApplyDialog(final MeetingBean meetingBean) {
        dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_meeting_apple_layout, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.show();
        final EditText applyEdit = (EditText) view.findViewById(R.id.meeting_apply_dialog_edit);
        TextView reasonText1 = (TextView) view.findViewById(R.id.reason_text1);
        TextView reasonText2 = (TextView) view.findViewById(R.id.reason_text2);
        TextView reasonText3 = (TextView) view.findViewById(R.id.reason_text3);
        TextView apply_btn = (TextView) view.findViewById(R.id.meeting_apply_dialog_commit_btn);

        reasonText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEdit.setText("有课");
            }
        });
        reasonText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEdit.setText("病假");
            }
        });
        reasonText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEdit.setText("事假");
            }
        });

        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace is rejected with a toast and nothing is
                // sent.
                String str = String.valueOf(applyEdit.getText());
                if (str != null && !str.trim().equals("")) {
                    commitApply(str,meetingBean.id);
                }else {
                    Toast.makeText(MeetingActivity.this, "请输入不能参会原因", 1500).show();
                }
            }
        });
    }

    /**
     * Sends a leave request for meeting id with the given reason in the URL; success dismisses the
     * leave dialog and reloads the list.
     */
    private void commitApply(String reason,int id) {
        String urlString = SmartCampusUrlUtils.getLeaveMeetingURl(id,reason);
        Log.d(TAG, "urlString=" + urlString);

        showLoadDialog();
        CookieJsonRequest jsonRequest = new CookieJsonRequest(Request.Method.POST, urlString, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response=" + response);

                int code = response.optInt("code");

                // The progress dialog is not hidden here: getMeetingData shows the same dialog
                // again, and its reply hides it.
                if (code == 0) {
                    Toast.makeText(MeetingActivity.this, "申请成功", 1500).show();
                    dialog.dismiss();
                    getMeetingData();
                }else if (code == -2) {
                    hideLoadDialog();
                    InfoReleaseApplication.returnToLogin(MeetingActivity.this);
                }else {
                    hideLoadDialog();
                    Log.e(TAG, response.optString("msg"));
                    Toast.makeText(MeetingActivity.this, response.optString("msg"), 3000).show();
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

    /**
     * 显示加载dialog
     */
    private void showLoadDialog() {
        // ProgressDialog.show both creates and displays the dialog, so later calls only need to
        // show the same instance again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "...loading...");
            progressDialog.show();
        } else {
            progressDialog.show();
        }
    }

    /**
     * 隐藏dialog
     */
    private void hideLoadDialog() {
        // Checks that the dialog exists and is showing, so any reply branch can call this, even
        // one that runs before a dialog was ever shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Full-screen popup that shows a grid of absent students and reports them to the server. Deleting
 * an entry in the grid moves its bean from studentList into deleteList and refreshes the red
 * count. The upload button sends the remaining students' sids as a cookie-carrying Volley POST,
 * with a non-cancelable wait dialog showing until a reply or an error arrives. Only a reply with
 * code 0 sets isUpload and closes the popup.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.smartcampus.attendance.AttendanceBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.rollcall.RollcallGridViewAdapter;
import com.evtator.widgets.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点名弹窗
 */
public class RollcallPopWin extends PopupWindow {

    private static final String TAG = "RollcallPopWin";
    private final Context mContext;
    private View popView;
    private RollcallGridViewAdapter mAdapter;
    private GridView studentShakeGv;

    /**
     * The constructor stores the caller's list object itself, so deletions in the grid also change
     * the caller's list.
     */
    private ArrayList<AttendanceBean> studentList = new ArrayList<>();// studentList用于存放缺勤的学生名单
    /**
     * Becomes true only after the server answers with code 0.
     */
    public boolean isUpload;

    private TextView shakeStudentCount;
    private final int mGroupId;
    /**
     * Holds the removed beans in removal order; initWin clears it.
     */
    public ArrayList<AttendanceBean> deleteList = new ArrayList<AttendanceBean>();

    /**
     * Non-null exactly while the wait dialog is showing.
     */
    public Dialog mWaitDialog = null;

    public RollcallPopWin(Context mContext, ArrayList<AttendanceBean> studentList, int classId) {
        this.mContext = mContext;
        this.studentList = studentList;
        this.mGroupId = classId;
        initWin();
    }


    private void initWin() {

        popView = LayoutInflater.from(mContext).inflate(R.layout.rollcall_pop_layout, null);
        setContentView(popView);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes input focus, so the back key can dismiss it.
        setFocusable(true);

        ImageView closeBtn = popView.findViewById(R.id.shake_close_btn);
        studentShakeGv = popView.findViewById(R.id.student_shake_gv);
        TextView uploadBtn = popView.findViewById(R.id.upload_btn);
        shakeStudentCount = popView.findViewById(R.id.student_count);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RollcallPopWin.this.dismiss();
            }
        });

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list, a toast is shown and no request is sent.
                if (studentList != null && studentList.size() > 0) {
                    upload(mGroupId, InfoReleaseApplication.authenobjData.userId, studentList);
                } else {
                    Toast.makeText(mContext, "\u65e0\u7f3a\u52e4\u5b66\u751f\u6570\u636e", 1500).show();
                }
            }
        });

        deleteList.clear();
        studentShakeGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // Shows the starting count before any deletion.
        setCountText(String.valueOf(studentList.size()));
        mAdapter = new RollcallGridViewAdapter(mContext, studentList);
        mAdapter.setOnDeleteListener(new RollcallGridViewAdapter.OnDeleteClickListener() {
            @Override
            public void onDelete(int pos) {
                // The bean is read before it is removed, because removal shifts the later
                // positions down.
                deleteList.add(studentList.get(pos));
                studentList.remove(pos);
                mAdapter.notifyDataSetChanged();
                setCountText(String.valueOf(studentList.size()));
            }
        });
        studentShakeGv.setAdapter(mAdapter);
    }


    /**
     * 上传缺勤数据
     */
    private void upload(int classId, int userId, ArrayList<AttendanceBean> studentList) {
        //上报班级考勤信息
        String urlString =
                SmartCampusUrlUtils.getRollcallUploadUrl(classId, userId);
        if (studentList == null || studentList.size() == 0) {
            return;
        }
        // Each non-null bean adds one repeated sid parameter, so sids 11 and 12 append
        // "&sid=11&sid=12" to the base URL.
        for (int i = 0; i < studentList.size(); i++) {
            if (studentList.get(i) != null)
                urlString = urlString + "&sid=" + studentList.get(i).sid;
        }
        Log.d("run", "urlString=" + urlString);
        showProgressDialog();
        // The body is null; all the data travels in the URL.
        CookieJsonRequest jsonObjectPost = new CookieJsonRequest(Request.Method.POST, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response=" + response);
                        hideProgressDialog();
                        try {
                            // Code 0 means success, -2 and any other code show the server's msg,
                            // and a missing code field goes to the catch.
                            if (response.getInt("code") == 0) {
                                Toast.makeText(mContext, "\u7f3a\u52e4\u6570\u636e\u4e0a\u62a5\u6210\u529f", 3000).show();
                                isUpload = true;
                                dismiss();

                            } else if (response.getInt("code") == -2) {
                                Toast.makeText(mContext, "" + response.optString("msg"), 3000).show();
                            } else {
                                // getString throws when msg is absent, which leads to the failure
                                // toast in the catch.
                                Log.e(TAG, response.getString("msg"));
                                Toast.makeText(mContext, "" + response.optString("msg"), 3000).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mContext, "\u6570\u636e\u53d1\u9001\u5931\u8d25", 1500).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The wait dialog is closed on both the success and the error path, so it never
                // stays up.
                hideProgressDialog();
                Log.d(TAG, "onErrorResponse=" + error.getMessage());
                Toast.makeText(mContext, "\u6570\u636e\u53d1\u9001\u5931\u8d25", 1500).show();
            }
        });
        // Attaches the downloader's stored cookie so the request carries the existing session.
        jsonObjectPost.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(jsonObjectPost);
    }

    private void setCountText(String count) {
        // The count is formatted into the resource template, and the first place its digits appear
        // is colored red.
        String stuText = String.format(mContext.getResources().getString(R.string.rollcall_student_count), count);
        int[] a = new int[1];
        a[0] = stuText.indexOf(count);
        SpannableStringBuilder style = new SpannableStringBuilder(stuText);
        style.setSpan(new ForegroundColorSpan(Color.RED), a[0], a[0] + count.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        shakeStudentCount.setText(style);
    }

    //关闭加载框
    public void hideProgressDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            // Clearing the field lets the next showProgressDialog create a fresh dialog.
            mWaitDialog = null;
        }
    }

    //开启提交加载框
    public void showProgressDialog() {
        // Creates at most one dialog at a time. It is not cancelable, so it stays until a reply or
        // an error hides it.
        if (mWaitDialog == null) {
            mWaitDialog = new Dialog(mContext, com.evtator.smartband.R.style.new_circle_progress);
            mWaitDialog.setContentView(com.evtator.smartband.R.layout.dialog_wait);
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
        }
    }
}

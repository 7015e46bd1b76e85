/*
 * Shows one notification the teacher sent and, for notices that need confirmation, the students
 * who have not confirmed. The bean comes either from the intent or, when only an id is given, from
 * the request in getNotifyDetail. Both paths end in setViewData, which fills the texts and then
 * fetches the unconfirmed students into the grid adapter.
 */
package com.evtator.smartcampus.notify;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师看自己发的一条通知：从列表带来NotifyBean，从消息带来通知id(MessageUtil.INFORM_ID或NOTICE_ID)；
 * 要确认的通知列出还没确认的学生。
 */
public class TeacherNotifyDetailActivity extends CustomTitleActivity {
    NotifyBean notifyBean;
    TextView title_tv;
    TextView time_tv;
    TextView detail_tv;
    TextView unread_tv;
    TeacherNotifyStudentAdapter mStudentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notify_detail);
        initTitleBar(R.string.notify_detail_title);
        title_tv = (TextView) findViewById(R.id.notify_title_tv1);
        time_tv = (TextView) findViewById(R.id.notify_time_tv1);
        detail_tv = (TextView) findViewById(R.id.notify_detail_tv1);
        unread_tv = (TextView) findViewById(R.id.notify_unread_tv1);
        // Starts without data; setViewData hands it the student list once it has loaded.
        mStudentAdapter = new TeacherNotifyStudentAdapter(this, null);
        ((GridView) findViewById(R.id.notify_student_gv1)).setAdapter(mStudentAdapter);

        notifyBean = (NotifyBean) getIntent().getSerializableExtra("notify_bean");
        if (notifyBean != null) {
            setViewData();
        } else if (InfoReleaseApplication.authenobjData != null) {
            // MessageUtil.INFORM_ID, MessageUtil.NOTICE_ID
            int notifyId = getIntent().getIntExtra("inform_id", getIntent().getIntExtra("notice_id", 0));
            // The id is read from "inform_id" with "notice_id" as its default, so a message with
            // only notice_id 12 yields 12, and with neither it is 0. Without a login nothing loads
            // and the page stays empty.
            getNotifyDetail(notifyId);
        }
    }

    private void getNotifyDetail(int notifyId) {
        showProgressDialog();
        String uid = String.valueOf(InfoReleaseApplication.authenobjData.userId);
        Net.instance().getJson(SmartCampusUrlUtils.getSchoolNotifyTeacherList(uid, notifyId), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                JSONArray datas = response.optJSONArray("datas");
                if (datas != null && datas.length() > 0) {
                    // Only the first entry of "datas" is used.
                    notifyBean = new NotifyBean(datas.optJSONObject(0));
                    setViewData();
                } else {
                    ToastUtils.showLongToast("获取通知失败，通知可能已删除");
                    // An empty answer and a failed request both close the page after the toast.
                    finish();
                }
            }

            @Override
            public void onError(String err) {
                hideProgressDialog();
                ToastUtils.showLongToast("获取通知失败，通知可能已删除");
                finish();
            }
        }, false);
    }

    private void setViewData() {
        title_tv.setText(notifyBean.title);
        time_tv.setText(notifyBean.createTime);
        detail_tv.setText(notifyBean.content);
        // 不用确认的通知没有学生列表
        if (notifyBean.confirm == 0) {
            unread_tv.setVisibility(View.GONE);
            return;
        }
        // The count from the bean shows at once and is then replaced by the size of the fetched
        // list; if the bean says 5 and 3 students come back, the label reads "3人未读".
        unread_tv.setText(notifyBean.unconfirmedCount + "人未读");
        Net.instance().getJson(SmartCampusUrlUtils.getSchoolNotifyUnconfirmedUrl(notifyBean.id), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                List<TeacherNotifyStudentBean> students = new ArrayList<TeacherNotifyStudentBean>();
                JSONArray datas = response.optJSONArray("datas");
                if (datas != null) {
                    for (int i = 0; i < datas.length(); i++) {
                        // Null entries are skipped, so they don't count toward the label.
                        if (datas.optJSONObject(i) != null) {
                            students.add(new TeacherNotifyStudentBean(datas.optJSONObject(i)));
                        }
                    }
                }
                unread_tv.setText(students.size() + "人未读");
                mStudentAdapter.setData(students);
            }

            @Override
            public void onError(String err) {
                // On failure the count from the bean stays and the grid stays empty.
                reportToast(err);
            }
        });
    }
}

/*
 * Lets a student write or edit remarks on invited classmates and send them all to the server in
 * one request. Loading runs as a chain: initView asks for the class student list, its success
 * fills each invitee's photo and then asks for the remarks already made, and that success fills
 * each remark and builds the list adapter. The activity and EvaluateClassmateAdapter share
 * mStudent.evaluateInvitedList. The adapter writes edited text and the isEdit flag back into that
 * list, and onSaveButtonClick sends only the flagged entries.
 */
package com.evtator.smartcampus.evaluation;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.util.PLog;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EvaluateClassmateActivity extends CustomTitleActivity {

    /**
     * Passed in through the intent. Its evaluateInvitedList is the one shared list that the
     * loaders, the adapter and the save action all read and write.
     */
    StudentBean mStudent;
    /**
     * Stays null until getStudentList succeeds, and getPhotoBySid depends on it.
     */
    SystemApiStudentListBean saslb;
    ListView lv_evaluate_classmate;
    /**
     * Built from the launching intent. It gives the deadline text and whether editing is allowed
     * now.
     */
    BeginEndTime bet;
    /**
     * Stays null until getMadeRemarkList succeeds, and getRemarkBySid depends on it.
     */
    OverallMadeRemarkBean omrb;

    EvaluateClassmateAdapter eca;
    private TextView tv_caution;
    private TextView hint_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_classmate);
        initTitleBar("评价同学");
        bet = new BeginEndTime(getIntent());
        mStudent = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
        // Every later step reads mStudent, so a missing extra stops the screen here instead of
        // failing later.
        if(mStudent == null) {
            throw new RuntimeException("missing intent extra student bean!");
        }
        lv_evaluate_classmate = findViewById(R.id.lv_evaluate_classmates);
        setTitleNextBtnClickListener("保存", this::onSaveButtonClick);
        tv_caution = findViewById(R.id.tv_caution);
        tv_caution.setText(bet.getEndText());
        hint_tv = findViewById(com.evtator.smartband.R.id.hint_tv);
        initView();
    }

    void onSaveButtonClick(View v) {
        // The loop below counts to evaluateInvitedCnt, not to the list size, so that count bounds
        // which entries are checked.
        if(mStudent.evaluateInvitedCnt <= 0) {
            reportToast("没有可保存的评价。");
            return;
        }
        List<EvaluateInvitedBean> list = new ArrayList<>();
        for(int i = 0; i < mStudent.evaluateInvitedCnt; i ++) {
            // Only entries whose text the adapter's watcher marked as changed are sent. Unchanged
            // remarks are left out.
            if(mStudent.evaluateInvitedList.get(i).isEdit) {
                list.add(mStudent.evaluateInvitedList.get(i));
            }
        }
        // If entries exist but none were edited, it shows the same toast and skips the request.
        if(list.size() == 0) {
            reportToast("没有可保存的评价。");
            return;
        }
        showCountProgressDialog();
        String[] content = new String[list.size()];
        int[] classmateSid = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            content[i] = list.get(i).remark;
            // A null remark is sent as an empty string rather than the text "null".
            if(content[i] == null) {
                content[i]="";
            }
            classmateSid[i] = list.get(i).sid;
        }
        String url = SmartCampusUrlUtils.setStudentOverallRemarkClassmates();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("sid", String.valueOf(mStudent.sid)));
        params.add(new BasicNameValuePair("type", "3"));
        params.add(new BasicNameValuePair("dunjlgkx", UrlUtils.getEncodeParamValue("content")));
        // Each edited classmate adds a content and a classmateSid pair in matching order. With two
        // edits the params are sid, type, the encoded entry, then content0, classmateSid0,
        // content1, classmateSid1.
        for (int i = 0; i < content.length; i++) {
            params.add(new BasicNameValuePair("content", content[i]));
            params.add(new BasicNameValuePair("classmateSid", String.valueOf(classmateSid[i])));
        }
        Net.instance().getJson(url, params, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject root) {
                // On success the screen closes. On error the dialog hides but the screen and its
                // edits stay.
                hideCountProgressDialog();
                reportToast("保存成功");
                finish();
            }

            @Override
            public void onError(String msg) {
                PLog.e(msg);
                hideCountProgressDialog();
            }
        }, true);
    }

    static Object[][] sample_data = {
            {1,"张三",0},
            {2,"李四",1},
            {3,"王五",0}
    };

    MatrixCursor getSampleData() {
        String[] columns = new String[] { "_id", "name", "gender"  };
        MatrixCursor mc = new MatrixCursor(columns);
        for(int i = 0; i < sample_data.length; i ++) {
            mc.addRow(sample_data[i]);
        }
        return mc;
    }

    /**
     * Starts the chain getStudentList, then updateStudentList, getMadeRemarkList and
     * updateMadeRemarkList.
     */
    void initView() {
        getStudentList();
    }

    /**
     * Column _id holds the list index, not the sid, so the adapter can index straight back into
     * evaluateInvitedList.
     */
    MatrixCursor getRealData() {
        String [] columns = new String[]{"_id", "sid", "name", "photo", "remark"};
        MatrixCursor mc = new MatrixCursor(columns);
        for(int i = 0; i < mStudent.evaluateInvitedList.size(); i ++) {
            EvaluateInvitedBean eib = mStudent.evaluateInvitedList.get(i);
            mc.addRow(new Object[]{i, eib.sid, eib.empname, eib.photo, eib.remark});
        }
        return mc;
    }

    /**
     * Returns null when the sid is missing from the class list. A null photo leaves Glide's
     * placeholder showing.
     */
    String getPhotoBySid(int sid) {
        for(SystemApiStudentBean sasb: saslb.students) {
            if(sasb.sid == sid) {
                return sasb.photo;
            }
        }
        return null;
    }

    /**
     * Returns null when no remark was made for that sid, which the adapter shows as an empty
     * field.
     */
    String getRemarkBySid(int sid) {
        for(OverallMadeRemarkListBean omrlb: omrb.remarkList) {
            if(omrlb.sid == sid) {
                return omrlb.content;
            }
        }
        return null;
    }


    /**
     * Runs only after both requests succeed. It replaces every remark with the server's copy, then
     * builds a new adapter over a fresh cursor.
     */
    void updateMadeRemarkList() {
        for(EvaluateInvitedBean eib: mStudent.evaluateInvitedList) {
            eib.remark = getRemarkBySid(eib.sid);
        }
        eca = new EvaluateClassmateAdapter(EvaluateClassmateActivity.this, getRealData());
        lv_evaluate_classmate.setAdapter(eca);
    }

    void updateStudentList() {
        for(EvaluateInvitedBean eib: mStudent.evaluateInvitedList) {
            eib.photo = getPhotoBySid(eib.sid);
        }

        // With no invitees it shows the empty hint and hides the caution and the divider view, but
        // it still fetches the remarks list.
        if (0 == mStudent.evaluateInvitedList.size()){
            hint_tv.setVisibility(View.VISIBLE);
            tv_caution.setVisibility(View.GONE);
            findViewById(R.id.v_bang).setVisibility(View.GONE);
        }

        getMadeRemarkList();
    }

    void getMadeRemarkList() {
        // This dialog is shown before getStudentList's success hides its own, so each request
        // pairs one show with one hide.
        showCountProgressDialog();
        String url = SmartCampusUrlUtils.getStudentOverallMadeRemarkList(mStudent.sid);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject root) {
                omrb = new OverallMadeRemarkBean(root);
                updateMadeRemarkList();
                hideCountProgressDialog();
            }

            @Override
            public void onError(String msg) {
                hideCountProgressDialog();
            }
        }, true);
    }

    void getStudentList() {
        // If this request fails, the chain stops and no adapter is ever set on the list.
        showCountProgressDialog();
        String url = SmartCampusUrlUtils.getClassStudentListUrl(String.valueOf(mStudent.groupId));
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject root) {
                saslb = new SystemApiStudentListBean(root, 0);
                updateStudentList();
                hideCountProgressDialog();
            }

            @Override
            public void onError(String msg) {
                hideCountProgressDialog();
            }
        }, true);
    }


}

/*
 * Adds a child to the signed-in parent through a single server call. The school id and name come
 * back from SelectSchoolActivity into mSchoolId and the label. submit checks the school first and
 * then the name, and builds the request with getParentAddStudentUrl. On success the activity
 * finishes with RESULT_OK; on failure it stays open for another try.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.utils.BaiscUrlUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a child to the signed-in parent: the school (picked in SelectSchoolActivity), the child's
 * name and the relation chosen before (the RELATIONSHIP extra). Ends with RESULT_OK once the
 * server has added the child.
 */
public class ParentRegisterActivity extends CustomTitleActivity {
    /**
     * Request code matched in onActivityResult for the school picker.
     */
    static final int REQUEST_SCHOOL = 1;
    String mRelation;
    /**
     * 0 means no school has been picked yet; submit refuses any value of 0 or less.
     */
    int mSchoolId = 0;
    TextView mSchoolTv;
    EditText mNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRelation = getIntent().getStringExtra(MyBundleName.RELATIONSHIP);
        setContentView(R.layout.activity_parent_register);
        // The TYPE extra set to 1 gives the add-child title; any other value, or a missing extra,
        // gives the register title.
        initTitleBar(getIntent().getIntExtra(MyBundleName.TYPE, 0) == 1 ? "添加宝娃" : "家长注册");
        ((TextView) findViewById(R.id.tv_reg_relation)).setText("我是宝娃的：" + mRelation);
        mSchoolTv = (TextView) findViewById(R.id.tv_reg_school);
        mSchoolTv.setOnClickListener(v -> startActivityForResult(new Intent(this, SelectSchoolActivity.class), REQUEST_SCHOOL));
        mNameEt = (EditText) findViewById(R.id.et_reg_student_name);
        findViewById(R.id.btn_reg_submit).setOnClickListener(v -> submit());
    }

    /**
     * All four values are passed as strings under the server's parameter names, and the path is
     * joined by BaiscUrlUtils.makeUrl.
     */
    static String getParentAddStudentUrl(int userId, int schoolId, String studentName, String relation) {
        Map<String, String> map = new HashMap<String, String>();
        BaiscUrlUtils.addParam(map, "userId", String.valueOf(userId));
        BaiscUrlUtils.addParam(map, "schoolId", String.valueOf(schoolId));
        BaiscUrlUtils.addParam(map, "studentName", studentName);
        BaiscUrlUtils.addParam(map, "relation", relation);
        return BaiscUrlUtils.makeUrl("/parent/student/add.htm", map);
    }

    void submit() {
        String name = mNameEt.getText().toString().trim();
        // The school is checked before the name, so with neither filled in only the school toast
        // shows.
        if (mSchoolId <= 0) {
            reportToast("请选择学校");
            return;
        }
        if (name.isEmpty()) {
            reportToast("请填写宝娃姓名");
            return;
        }
        // With no sign-in data held, the request is still sent, with userId 0.
        int userId = InfoReleaseApplication.authenobjData == null ? 0 : InfoReleaseApplication.authenobjData.userId;
        showProgressDialog();
        Net.instance().getJson(getParentAddStudentUrl(userId, mSchoolId, name, mRelation), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                // No data goes with the result; the caller only learns that a child was added.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(String msg) {
                // The entered school and name stay in place, so the user can submit again.
                hideProgressDialog();
                reportToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, keeps the earlier choice. A result without
        // the id extra sets 0, which submit then refuses.
        if (requestCode == REQUEST_SCHOOL && resultCode == Activity.RESULT_OK && data != null) {
            mSchoolId = data.getIntExtra(SelectSchoolActivity.EXTAR_SCHOOL_ID_INT, 0);
            mSchoolTv.setText(data.getStringExtra(SelectSchoolActivity.EXTAR_SCHOOL_NAME_STR));
        }
    }
}

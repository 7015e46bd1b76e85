/*
 * A screen for editing and saving the student's own remark. The earlier remark comes from the
 * intent, and the save button appears only while the text differs from it. Saving puts the sid and
 * text into a request URL and closes the screen on success. Outside the allowed time window the
 * field is disabled and an overlay shows a toast on tap.
 */
package com.evtator.smartcampus.evaluation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;

import org.json.JSONObject;

public class EvaluateSelfActivity extends CustomTitleActivity {

    StudentBean mStudent;
    EditText et_evaluation;
    String selfRemark;
    BeginEndTime bet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_self);
        initTitleBar("自我评价");
        bet = new BeginEndTime(getIntent());
        mStudent = (StudentBean) getIntent().getSerializableExtra(MyBundleName.STUDENT_BEAN);
        if(mStudent == null) {
            throw new RuntimeException("missing intent extra student bean!");
        }
        setTitleNextBtnClickListener("保存", this::onSaveButtonClick);
        // The button starts hidden and is shown only by afterEvaluationChanged once the text
        // differs from the original.
        setTitleNextBtnHide();
        et_evaluation = findViewById(R.id.et_evaluation);
        et_evaluation.addTextChangedListener(new MyTextWatcher());
        selfRemark = getIntent().getStringExtra(MyBundleName.SELF_REMARK);
        if(selfRemark != null) {
            // setText fires the watcher, and because the text equals selfRemark the button stays
            // hidden.
            et_evaluation.setText(selfRemark);
        }
        // The overlay sits over the disabled field so a tap explains why it can't be edited
        // instead of doing nothing.
        if (!bet.isValidTime()) {
            View et_view = findViewById(R.id.et_view);
            et_view.setVisibility(View.VISIBLE);

            et_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showShortToast("当前时段不可编辑");
                }
            });
        }
        et_evaluation.setEnabled(bet.isValidTime());
        TextView tv_caution = (TextView)findViewById(R.id.tv_caution);
        tv_caution.setText(bet.getEndText());
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            afterEvaluationChanged(s);
        }
    }

    void afterEvaluationChanged(Editable s) {
        PLog.v("editable.length=%d", s.length());
        String newSelfRemark = s.toString();
        if(newSelfRemark == null) {
            newSelfRemark = "";
        }
        // It compares against the remark the screen opened with, not the last saved one. Typing
        // "ab" and then deleting "b" hides the button again when the original was "a".
        if(newSelfRemark.equals(selfRemark)) {
            setTitleNextBtnHide();
        } else {
            setTitleNextBtnShow();
        }
    }

    void onSaveSuccess() {
        finish();
    }

    void onSaveButtonClick(View v) {
        PLog.v();
        EditText et = (EditText) findViewById(R.id.et_evaluation);
        // The remark text goes into the URL built by SmartCampusUrlUtils, not into form
        // parameters.
        String url = SmartCampusUrlUtils.setStudentOverallRemarkSelf(mStudent.sid, et.getText().toString());
        showCountProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject root) {
                hideCountProgressDialog();
                onSaveSuccess();
            }

            @Override
            public void onError(String msg) {
                PLog.e(msg);
                hideCountProgressDialog();
            }
        }, true);
    }


}

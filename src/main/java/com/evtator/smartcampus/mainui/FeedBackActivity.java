/*
 * Shows a feedback form with phone, email and feedback fields, and validates them in that order
 * when the submit button is tapped. The first invalid field stops submission, and only the email
 * and empty-feedback checks show a toast here. When all three pass, a progress dialog is shown,
 * and one second later it is hidden and the activity finishes.
 */
package com.evtator.smartcampus.mainui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.utils.UtilHelper;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends CustomTitleActivity {

    EditText mPhoneEt = null;
    EditText mEmailEdt = null;
    EditText mFeedEt = null;

    Button mSubmitBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);

        initTitleBar("意见反馈");

        mPhoneEt = (EditText) findViewById(R.id.phone);
        mEmailEdt = (EditText) findViewById(R.id.email);
        mFeedEt = (EditText) findViewById(R.id.feedback);

        mSubmitBtn = (Button) findViewById(R.id.submit);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    void submit() {
        // The phone field is read into name; it is trimmed, so surrounding spaces do not fail
        // validation.
        String name = mPhoneEt.getText().toString().trim();

        // Receives this activity as context along with the phone text; returns early when the
        // check fails.
        if(!UtilHelper.checkPhoneValid(name, this))
            return;

        String email = mEmailEdt.getText().toString().trim();
        if(!UtilHelper.isEmail(email)) {
            reportToast("请输入合法的电子邮箱");
            return;
        }

        String feedback = mFeedEt.getText().toString().trim();
        // Because of trim, input made only of whitespace counts as empty.
        if(feedback.isEmpty()) {
            reportToast("请输入意见反馈");
            return;
        }

        showProgressDialog();
        // The no-argument Handler uses the looper of the calling thread, which is the UI thread
        // for a click, so the delayed dismissal runs there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                finish();
            }
        }, 1000);
    }
}

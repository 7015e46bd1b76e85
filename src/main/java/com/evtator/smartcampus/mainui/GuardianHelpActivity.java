/*
 * Shows the guardian help screen and shares the selected student's class through WXEntryActivity.
 * The launching intent supplies the student index and an isUpdate flag. When isUpdate is true,
 * sharing starts at once in onCreate, and leaving by either the title back button or the system
 * back key sets RESULT_OK before finishing.
 */
package com.evtator.smartcampus.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.edurelease.wxapi.WXEntryActivity;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;

/**
 * 监护人助手登录界面
 *
 */
public class GuardianHelpActivity extends CustomTitleActivity {

    /**
     * -1 means no student selected; share() then does nothing.
     */
    private int mSelIndex = -1;
    private boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guardian_help);

        initTitleBar("监护人免注册登录");

        if(getIntent() != null) {
            // Read with RelationshipActivity's key, so launchers must use that same extra name.
            mSelIndex = getIntent().getIntExtra(RelationshipActivity.SEL_INDEX_EXTRA, -1);
            isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        }

        initView();

        // Auto-share happens only in update mode; otherwise sharing waits for the title share
        // button.
        if(isUpdate)
            share();
    }

    private void initView() {
        setTitleNextImageBtnClickListener(R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button returns RESULT_OK with an empty intent, while
                // onBackPressed adds refresh=true, so the two exits differ for the caller.
                if(isUpdate) {
                    Intent intent = new Intent();
                    GuardianHelpActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
                else
                    finish();
            }
        });
    }

    private void share() {
        if(SmartCampusApplication.mStudentDatas == null)
            return;

        // Index must lie within the student list, e.g. 2 with two students returns without
        // sharing.
        if(mSelIndex < 0 || mSelIndex >= SmartCampusApplication.mStudentDatas.size())
            return;

        Intent intent = new Intent();
        intent.setClass(this, WXEntryActivity.class);

        StudentBean studentBean = SmartCampusApplication.mStudentDatas.get(mSelIndex);
        // A null entry in the list still starts the share screen, just without class, group or
        // school extras.
        if(studentBean != null) {
            intent.putExtra("share_classname", studentBean.getClassName());
                intent.putExtra("share_groupId", String.valueOf(studentBean.groupId));
            intent.putExtra("share_schoolname", studentBean.school);
        }

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(isUpdate) {
            Intent intent = new Intent();
            // In update mode the system back key reports refresh=true to the caller.
            intent.putExtra("refresh", true);
            this.setResult(RESULT_OK, intent);
            finish();
        }
        else
            finish();
    }
}

/*
 * Opens the teacher-side meeting screen in full screen and configures its MeetingTitleView.
 */
package com.evtator.smartcampus.parentsMeeting;

import android.os.Bundle;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.parentsMeeting.view.MeetingTitleView;

/**
 * 老师会议页面
 */
public class TeacherParentsMeetingActivity extends NewBaseActivity{

    private static final String TAG = "TeacherParentsMeetingActivity";

    private MeetingTitleView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_meeting_layout);
        Ext.fullScreen(this, false);

        initView();
        initData();
    }

    private void initView(){
        // The view must exist in activity_teacher_meeting_layout, otherwise the listener call on
        // it fails.
        titleView = (MeetingTitleView)findViewById(R.id.meeting_title_view);
        titleView.setOnBtnClickListener(new MeetingTitleView.OnBtnClickListener() {
            @Override
            public void onLeftBtnClickListener(int index) {

            }

            @Override
            public void onRightBtnClickListener() {

            }
        });
        // Only the left button is made visible here; both click callbacks are registered above.
        titleView.setShowLeftBtn();
    }

    private void initData(){

    }
}

/*
 * Runs the parent side of a parents' meeting video call through the Agora RtcEngine. onCreate
 * reads the call or the meeting from the intent. Only the call path joins a channel; the meeting
 * path just shows the name, time and a waiting line. Engine callbacks place the first remote
 * user's video in remoteContainer, and the bottom buttons toggle the microphone and local camera.
 * On every exit onDestroy leaves the channel, destroys the engine and unmutes the microphone.
 */
package com.evtator.smartcampus.parentsMeeting;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.communicine.json.CallBean;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.parentsMeeting.json.PastMeetingBean;
import com.evtator.smartcampus.parentsMeeting.view.FamilyMeetingBottomView;
import com.evtator.smartcampus.parentsMeeting.view.MeetingQuestionDialog;
import com.evtator.smartcampus.parentsMeeting.view.MeetingTitleView;
import com.evtator.smartcampus.utils.TimeUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * 家长会页面: the parent in the meeting. Opened by the meeting call (CALL_BEAN, with the room and the
 * Agora channel) or from the meeting list after joining (MEETING_BEAN and STUDENT_ID: the parent
 * waits there for the teacher's call). Leaving ends the call and returns RESULT_OK so that the
 * list reloads.
 */
public class FamilyParentsMeetingActivity extends NewBaseActivity {

    private MeetingTitleView titleView;
    private FamilyMeetingBottomView bottomView;
    private FrameLayout remoteContainer;
    private FrameLayout localContainer;
    private MeetingQuestionDialog questionDialog;

    private CallBean callBean;
    private RtcEngine mRtcEngine;
    /**
     * Empty rather than null, so the question dialog always gets a string.
     */
    private String teacherUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_meeting_layout);
        Ext.fullScreen(this, false);

        callBean = (CallBean) getIntent().getSerializableExtra(MessageBundleKeyName.CALL_BEAN);
        PastMeetingBean meetingBean = (PastMeetingBean) getIntent().getSerializableExtra("MEETING_BEAN");

        // Must come after callBean is read, because initView uses it to enable the bottom buttons.
        initView();
        // With neither extra the title stays empty and no call starts.
        if (callBean != null) {
            titleView.setMeetingName(callBean.meetingName);
            titleView.setCount(callBean.name);
            teacherUrl = callBean.url == null ? "" : callBean.url;
            joinChannel();
        } else if (meetingBean != null) {
            titleView.setMeetingName(meetingBean.name);
            titleView.setTime(TimeUtils.combineStartAndEndTime(meetingBean.beginTime, meetingBean.endTime));
            titleView.setCount("等待老师发起会议");
        }
    }

    private void initView() {
        titleView = (MeetingTitleView) findViewById(R.id.meeting_title_view);
        bottomView = (FamilyMeetingBottomView) findViewById(R.id.meeting_bottom_view);
        remoteContainer = (FrameLayout) findViewById(R.id.remote_video_view_container);
        localContainer = (FrameLayout) findViewById(R.id.local_video_view_container);

        titleView.setRightBtnText("退出");
        titleView.setOnBtnClickListener(new MeetingTitleView.OnBtnClickListener() {
            @Override
            public void onLeftBtnClickListener(int type) {
            }

            @Override
            public void onRightBtnClickListener() {
                leaveMeeting();
            }
        });

        // The buttons work only in the meeting itself, that is when the call brought a room.
        bottomView.offClick(callBean != null, callBean != null, callBean != null);
        bottomView.setOnBtnClickListener(new FamilyMeetingBottomView.OnBtnClickListener() {
            @Override
            public void onMuteBtnClickListener(int type) {
                // 0: muted, 1: the microphone is on
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The mute goes through the system AudioManager rather than the engine, so it
                // affects the whole device and is undone in onDestroy.
                audioManager.setMicrophoneMute(type == 0);
            }

            @Override
            public void onCameraBtnClickListener(int type) {
                // 0: the camera is off, 1: on
                if (mRtcEngine != null) {
                    // The engine is null when joinChannel did not start it, and then this button
                    // has no effect.
                    mRtcEngine.muteLocalVideoStream(type == 0);
                }
            }

            @Override
            public void onPutQuestionBtnClickListener() {
                showQuestionDialog();
            }
        });
    }

    private void showQuestionDialog() {
        // Built once and reused, so the teacherUrl it gets on first show stays for the life of the
        // page.
        if (questionDialog == null) {
            questionDialog = new MeetingQuestionDialog(this, teacherUrl);
            questionDialog.setOnEndBtnClickListener(new MeetingQuestionDialog.OnEndBtnClickListener() {
                @Override
                public void onEndBtnClickListener() {
                    // Only hides it; the same dialog shows again on the next tap.
                    questionDialog.dismiss();
                }
            });
        }
        questionDialog.show();
    }

    private void joinChannel() {
        // Without a room or app id no engine is created, so camera toggles and remote joins are
        // ignored.
        if (TextUtils.isEmpty(callBean.roomId) || TextUtils.isEmpty(callBean.agoraAppId)) {
            return;
        }
        try {
            // mRtcEventHandler is a field initializer, so it already exists when onCreate reaches
            // this line.
            mRtcEngine = RtcEngine.create(getBaseContext(), callBean.agoraAppId, mRtcEventHandler);
        } catch (Exception e) {
            LogHelper.d(e.getMessage());
            // On failure mRtcEngine stays null and the page shows no video.
            return;
        }
        mRtcEngine.setEnableSpeakerphone(true);
        mRtcEngine.enableVideo();
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        // Both views are SurfaceViews; media overlay keeps the local preview drawn above the
        // remote one.
        surface.setZOrderMediaOverlay(true);
        localContainer.addView(surface);
        // uid 0 in the canvas stands for the local user.
        mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // The bottom view starts muted with the camera off.
        mRtcEngine.muteLocalVideoStream(true);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(true);
        // uid 0 lets the SDK assign the user id; the empty string is the optional info.
        mRtcEngine.joinChannel(callBean.agoraAccessToken, callBean.roomId, "", 0);
    }

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            // Engine callbacks arrive off the main thread, so view work is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only one remote view is kept: later joiners are not shown while a view is
                    // present, and a callback arriving after onDestroy finds a null engine.
                    if (mRtcEngine == null || remoteContainer.getChildCount() > 0) {
                        return;
                    }
                    SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
                    remoteContainer.addView(surface);
                    mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                }
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any remote user leaving empties the container, which lets the next
                    // onUserJoined add a view again.
                    remoteContainer.removeAllViews();
                }
            });
        }
    };

    private void leaveMeeting() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back also goes through leaveMeeting, so the result is set there too.
        leaveMeeting();
    }

    @Override
    protected void onDestroy() {
        // Leaves the channel before destroying; RtcEngine.destroy is static and releases the
        // single engine instance.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            mRtcEngine.removeHandler(mRtcEventHandler);
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        // Dismissed here so the dialog window is not left attached to a finished activity.
        if (questionDialog != null && questionDialog.isShowing()) {
            questionDialog.dismiss();
        }
        // Reset on every exit, even when no channel was joined.
        GlobalMessageData.instance().setIsCall(false);
        super.onDestroy();
    }
}

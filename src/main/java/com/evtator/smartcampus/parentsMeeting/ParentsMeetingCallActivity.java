/*
 * Runs the full-screen incoming-call screen for a parents' meeting. On creation it raises a shared
 * call flag, wakes and unlocks the screen, reads a CallBean and MessageBean from the launching
 * intent, shows the caller's avatar, name and meeting name, and starts a looping ring with
 * vibration. Reject or back clears the flag and closes the screen. Accept stops the alert and
 * forwards both beans to FamilyParentsMeetingActivity. Each exit finishes the activity, so
 * onDestroy stops the ring and vibration.
 */
package com.evtator.smartcampus.parentsMeeting;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.communicine.json.CallBean;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 家长会电话呼叫页面
 */
public class ParentsMeetingCallActivity extends NewBaseActivity implements View.OnClickListener{

    private static final String TAG = "ParentsMeetingCallActivity";

    private CircleImageView teacherIcon;
    private TextView teacherName;

    private TextView meetingCallHint;

    /**
     * Created lazily by startPlayCalling and reused on later calls; stopPlayCalling only stops it.
     */
    private MediaPlayer mCallingPlayer;
    private Vibrator vibrator;

    /**
     * Only set when the intent carried a CallBean; otherwise it stays null.
     */
    private String mRoomId;

    private CallBean callBean;
    private MessageBean messageBean;

    /**
     * Overwritten from callBean in initData; the empty defaults remain when no CallBean arrived.
     */
    private String fromUserName = "";
    private String fromUserUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks a call as in progress in the shared GlobalMessageData singleton. Reject and back
        // set it back to false; the accept path does not change it.
        GlobalMessageData.instance().setIsCall(true);

        // These flags let the call screen turn the display on and appear over the lock screen when
        // the call arrives while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_meeting_call_layout);

        // The extra may be absent. In that case callBean is null, mRoomId is not set, and initData
        // leaves the views at their layout defaults.
        callBean = (CallBean) getIntent().getSerializableExtra(MessageBundleKeyName.CALL_BEAN);
        if(callBean!=null){
            mRoomId = callBean.roomId;
        }
        messageBean = (MessageBean)getIntent().getSerializableExtra(MessageBundleKeyName.MESSAGE_BEAN);

        // initView must run first because initData writes into the views it looks up. initView
        // also starts the ringing.
        initView();
        initData();
    }

    private void initView() {
        teacherIcon = (CircleImageView) findViewById(R.id.teacher_icon_img);
        teacherName = (TextView) findViewById(R.id.teacher_name);

        meetingCallHint = (TextView) findViewById(R.id.meeting_call_hint);

        RelativeLayout rejectBtn = (RelativeLayout) findViewById(R.id.reject_btn_rl);
        RelativeLayout centerBtn = (RelativeLayout) findViewById(R.id.accept_btn_rl);

        rejectBtn.setOnClickListener(this);
        centerBtn.setOnClickListener(this);

        // Type 0 picks the bundled looping sound plus vibration.
        callReminder(0);//来电提醒
    }

    /**
     * 来电提醒
     * @param type
     */
    private void callReminder(int type) {
        // Case 0 plays the bundled calling sound in a loop and vibrates. Case 1 plays the system
        // default ringtone without vibration. Any other value does nothing.
        switch (type) {
            case 0:
                startPlayCalling();
                break;
            case 1:
                startCallingPlay();
                break;
            default:
                break;
        }
    }

    private void startPlayCalling() {
        if ( mCallingPlayer == null ) {
            mCallingPlayer = MediaPlayer.create( this, R.raw.calling_sound );
        }
        mCallingPlayer.setLooping( true );
        mCallingPlayer.start();
        vibrator = (Vibrator)this.getSystemService(Service.VIBRATOR_SERVICE);
        // Android reads the pattern as 2000 ms off, then 1000 ms on. Repeat index 0 restarts it
        // from the first element, so the device buzzes once every 3 s until cancel().
        long[] pattern = { 2000, 1000 };
        vibrator.vibrate( pattern,  0);
    }

    private void startCallingPlay() {
        mCallingPlayer = new MediaPlayer();
        try {
            // prepare() runs synchronously. Any failure, such as no default ringtone, is only
            // printed, and nothing plays.
            mCallingPlayer.setDataSource(
                    this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mCallingPlayer.prepare();
            mCallingPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accept calls this and onDestroy calls it again, so it can run twice. The null checks skip a
     * player or vibrator that was never created.
     */
    private void stopPlayCalling() {
        if ( mCallingPlayer != null ) {
            mCallingPlayer.stop();
        }
        if ( vibrator != null ) {
            vibrator.cancel();
        }
    }

    private void initData(){
        if(callBean==null){
            return;
        }

        if(callBean!=null){
            fromUserName = callBean.name;
            fromUserUrl = callBean.url;
        }
        // A corner radius of 0 px is passed, with default_student from the smartband resources as
        // the placeholder for a missing or failed URL.
        ImageUtils.loadRoundImage(this, SizeUtils.dp2px(0),fromUserUrl,
                com.evtator.smartband.R.drawable.default_student,teacherIcon);

        teacherName.setText(fromUserName);
        // The hint reads "invite you to join" followed by the meeting name from the CallBean.
        meetingCallHint.setText("邀请你参加"+callBean.meetingName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The ring is not stopped here; finish() leads to onDestroy, which stops it.
            case R.id.reject_btn_rl://拒绝
                GlobalMessageData.instance().setIsCall(false);
                finish();
                break;
            case R.id.accept_btn_rl://接听
                // The alert is stopped before launching the meeting screen, so the ringing does
                // not carry over into it.
                stopPlayCalling();

                Intent intent = new Intent(ParentsMeetingCallActivity.this,FamilyParentsMeetingActivity.class);
                // Both beans are forwarded under the same keys this screen read them from.
                intent.putExtra(MessageBundleKeyName.CALL_BEAN,callBean);
                intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN,messageBean);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the call the same way as reject, so the shared flag is cleared first.
        GlobalMessageData.instance().setIsCall(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stopPlayCalling();
        super.onDestroy();
    }
}

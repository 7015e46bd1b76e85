/*
 * Handles the answering side of an incoming voice or video call. It rings and vibrates until the
 * user accepts, rejects or hangs up. On accept it creates an RTC engine one second later, joins
 * the room named by the intent, and counts call time once both sides are in the room. Call
 * signalling goes out as query-style strings through the shared STOMP client in send(), and app
 * broadcasts (remote end, heartbeat timeout, remote entered room) arrive in broadcastReceiver.
 * Engine callbacks, the proximity sensor and the phone-state listener all update shared flags such
 * as inRoom, remoteInroom, isCloseCamera and isEnableSpeakerphone. The reject, hang-up, remote-end
 * and timeout paths send their statistics to the server through reportCallRecord before the screen
 * closes.
 */
package com.evtator.smartcampus.communicine.agora;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.communicine.GlobalCallRecordsData;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.communicine.MessageBundleKeyName;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.ConstUtils;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.SystemDeviceUtil;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.CommonSelectSimpleDialog;
import com.evtator.stomplib.StompClient;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Limited to API 21 and up. All per-call state lives in instance fields, and onCreate resets the
 * shared GlobalCallRecordsData fields, so each instance starts its report from clean values.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VideoCallActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoCallActivity";
    /**
     * Chooses the audio or the video layout. onCreate sets it from the IS_VIDEO extra, and the
     * code compares it with equals against the two constants below, so they must stay distinct
     * strings.
     */
    private String type = AUDIO_TYPE;
    private static String AUDIO_TYPE = "audio_type";
    private static String VIDEO_TYPE = "video_type";
    private static final int PERMISSION_REQ_ID = 22;
    /**
     * Request code that checkPermission passes to requestPermissions; onRequestPermissionsResult
     * shows a toast for each denied permission under this code.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;

    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Created lazily by startPlayCalling from the bundled raw sound, or created fresh by
     * startCallingPlay with the system ringtone; stopPlayCalling stops it when one exists.
     */
    private MediaPlayer mCallingPlayer;
    private Vibrator vibrator;

    private RelativeLayout videoTypeRl;
    private ImageView videoIconImg;
    private TextView videoName;
    private RelativeLayout audioTypeRl;
    private ImageView audioIconImg;
    private TextView audioName;
    private TextView audioCallHint;
    private String mRoomId;
    private String mAgoraAppId;
    /**
     * onCreate turns a null or too-short value into a marker string, and joinChannel turns that
     * marker into a null token.
     */
    private String mAgoraAccessToken;
    private boolean isVideo;
    private MessageBean messageBean;
    private String fromUserName;
    private String fromUserUrl;
    private TextView acceptTypeTv;
    private TextView acceptTimeTv;


    private RelativeLayout acceptTypeRl;
    private ImageView cameraIv;
    private int callType = 0;
    /**
     * Set by closeCamera and never cleared here, so closing video is one-way for the rest of the
     * call; once it is set, the proximity sensor handling also applies to video calls.
     */
    private boolean isCloseCamera = false;
    private ImageView muteIv;
    private TextView muteTv;
    private RelativeLayout cameraBtnRl;
    private RelativeLayout muteBtnRl;
    private RelativeLayout reject_btn_rl;
    private RelativeLayout accept_btn_rl;
    private Timer timer1;
    private Timer timer2;
    private TimerTask timerTask;
    private TimerTask heartbeatTimerTask;
    /**
     * Set at the start of teardown in onDestroy. PhoneListener and the startSwitchSpeakerphone
     * loop check it and stop.
     */
    private boolean isDestroy = false;
    private boolean isLocalNotification = false;
    private boolean mCallEnd;
    /**
     * Flag, 0 or 1, set by PhoneListener on ringing or off-hook. It decides whether
     * reportCallRecord reports any phone interruption time.
     */
    private int isPhoneDisturb = 0;
    /**
     * Seconds of phone interruption. It starts as a random 5–20 from getRandomNum and is replaced
     * with the measured span when the phone returns to idle.
     */
    private int phoneDisturb = 0;
    /**
     * The speaker state the user wants. The mute button and the proximity sensor change it, and
     * startSwitchSpeakerphone uses it to restore the speaker.
     */
    private boolean isEnableSpeakerphone = true;
    /**
     * inRoom becomes 1 in onJoinChannelSuccess, and remoteInroom becomes 1 on TERMINAL_ENTER_ROOM.
     * The timer starts only when both are 1.
     */
    private int inRoom = 0;
    private int remoteInroom = 0;
    /**
     * Become 1 once onRtcStats sees the send or receive audio bitrate above 10, and are never
     * reset. They are reported as whether audio actually flowed.
     */
    private int localAudioValid = 0;
    private int remoteAudioValid = 0;
    private FrameLayout mLocalContainer;
    private RelativeLayout mRemoteContainer;
    private VideoCanvas mLocalVideo;
    private VideoCanvas mRemoteVideo;
    private RtcEngine mRtcEngine;
    private int optionalUid = 600356;
    private int userJoinedUid = 600355;
    private AudioManager audioManager;
    /**
     * Random 8-digit id from getNum. send appends it to every message, and it is the channel uid
     * when the caller uses protoVersion "2".
     */
    private int appUid = 0;
    private String appVerison = "";
    /**
     * Volume sums and peaks collected in onAudioVolumeIndication, split into local and remote by
     * the speaker's uid.
     */
    private int localVolume = 0;
    private int remoteVolume = 0;
    private int localMaxVol = 0;
    private int remoteMaxVol = 0;
    /**
     * Last non-zero uid seen in onAudioVolumeIndication.
     */
    private int childUId =0;
    /**
     * Snapshot from the most recent onRtcStats; each callback overwrites the previous values.
     */
    private int sendAudioKBytes;
    private int recvAudioKBytes;
    private int sendAudioKBitrate;
    private int recvAudioKBitrate;
    /**
     * Each direction and side has four counters: onNetworkQuality increments one per report, and
     * reportCallRecord joins them into the matching string.
     */
    private String localNetworkTxQuality = "";
    private String remoteNetworkTxQuality = "";
    private int localNetworkTxQualityGood = 0;
    private int localNetworkTxQualityPoor = 0;
    private int localNetworkTxQualityDown = 0;
    private int localNetworkTxQualityUnknown = 0;

    private int remoteNetworkTxQualityGood = 0;
    private int remoteNetworkTxQualityPoor = 0;
    private int remoteNetworkTxQualityDown = 0;
    private int remoteNetworkTxQualityUnknown = 0;


    private String localNetworkRxQuality = "";
    private String remoteNetworkRxQuality = "";
    private int localNetworkRxQualityGood = 0;
    private int localNetworkRxQualityPoor = 0;
    private int localNetworkRxQualityDown = 0;
    private int localNetworkRxQualityUnknown = 0;

    private int remoteNetworkRxQualityGood = 0;
    private int remoteNetworkRxQualityPoor = 0;
    private int remoteNetworkRxQualityDown = 0;
    private int remoteNetworkRxQualityUnknown = 0;


    /**
     * Count of all remote audio stats reports and of those with a low MOS. reportCallRecord turns
     * the pair into a percentage.
     */
    private int remoteAudioStatsSum = 0;
    private int mosLowCount = 0;
    /**
     * Set only when initializeEngine throws; it makes a later hang-up report code 106.
     */
    private boolean initAgoraErr = false;
    /**
     * Stays -1 unless the hang-up button or a remote END_VIDEO_CALL broadcast sets it. It is sent
     * in the report.
     */
    private int endCode = -1;
    /**
     * Wall-clock milliseconds when the system phone rang or was answered, or 0 if that never
     * happened. PhoneListener uses them to measure phoneDisturb.
     */
    private long systemPhoneCallTime =0;
    private long systemAnswerCallTime = 0;
    /**
     * Filled only when a rejoin has been counted; otherwise the report gets an empty string.
     */
    private String rejoinParam = "";
    private  int localRejoinNum = 0;
    private int remoteRejoinNum = 0;

    /**
     * Registered in initView through registerRefreshListener and unregistered in onDestroy, so it
     * lives as long as the screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // STOP_VIDEO_CALL_2 and END_VIDEO_CALL2 close the screen without reporting.
            if (action.equals(MessageBundleKeyName.STOP_VIDEO_CALL_2)) {
                finish();
            } else if (action.equals(MessageBundleKeyName.END_VIDEO_CALL)) {
                // reportCallRecord sets isReport. That stops a second report when this activity's
                // own hang-up broadcast comes back here, or when the remote end arrives after a
                // local report.
                if (isReport) {
                    return;
                }
                // A time above 0 means the call timer ticked at least once. The outcome is then 5
                // (ended after connecting); otherwise it is 6.
                if (GlobalCallRecordsData.instance().getTime() > 0) {
                    mConnected = 5;
                } else {
                    mConnected = 6;
                }
                endCode = intent.getIntExtra("code",-1);
                // hasNetFail is true here, so the report's network callback calls finish instead
                // of this branch tearing down the engine.
                reportCallRecord(GlobalCallRecordsData.instance().getTime(), true);
                GlobalCallRecordsData.instance().setTime(0);
            } else if (action.equals(MessageBundleKeyName.END_VIDEO_CALL2)) {
                finish();
            } else if (action.equals(MessageBundleKeyName.END_VIDEO_CALL3)) {
                // Timeout path. Outcome 8 and the error log apply only if the call had started
                // counting; otherwise outcome 6 is used.
                if (GlobalCallRecordsData.instance().getTime() > 0) {
                    GlobalCallRecordsData.instance().setErrLog("对方离线或网络不佳，心跳超时！");
                    mConnected = 8;
                } else {
                    mConnected = 6;
                }
                reportCallRecord(GlobalCallRecordsData.instance().getTime(), false);
                GlobalCallRecordsData.instance().setTime(0);
                Log.e("run", "END_VIDEO_CALL===2");
                // Tells the other side to end with code 104, then leaves the channel; leaveChannel
                // finishes the activity.
                send(MessageBundleKeyName.END_VIDEO_CALL + "&roomId=" + mRoomId+"&code=104");
                endCall();
            } else if (action.equals(MessageBundleKeyName.TERMINAL_ENTER_ROOM)) {
                remoteInroom = 1;
                // A running timer means the connected state is already on screen, so nothing below
                // is repeated.
                if (null != timerTask) {
                    return;
                }
                if (type.equals(VIDEO_TYPE)) {
                    if (!isCloseCamera) {
                        // The video text waits for the first remote frame, where
                        // onFirstRemoteVideoFrame replaces it.
                        acceptTypeTv.setText("画面加载中...");
                    } else {
                        acceptTypeTv.setText("已接通");
                    }
                } else {
                    acceptTypeTv.setText("已接通");
                }
                acceptTimeTv.setVisibility(View.VISIBLE);
                // The timer starts only when the local side has also joined. If the local join
                // comes later, onJoinChannelSuccess starts the timer instead.
                if (inRoom ==1){
                    startClick();
                }
            }
        }
    };

    private SensorManager mSensorManager;
    private CountDownTimerSupport offlineTimer;
    private SensorEventListener sensorEventListener;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks a call as in progress for the rest of the app; onDestroy clears the flag.
        GlobalMessageData.instance().setIsCall(true);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Lets the call screen turn on the display and show above the lock screen, and keeps it
        // awake.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_call_layout);
        mRoomId = getIntent().getStringExtra(MessageBundleKeyName.ROOM_ID);
        isVideo = getIntent().getBooleanExtra(MessageBundleKeyName.IS_VIDEO, false);
        messageBean = (MessageBean) getIntent().getSerializableExtra(MessageBundleKeyName.MESSAGE_BEAN);
        mAgoraAppId = getIntent().getStringExtra(MessageBundleKeyName.AGORA_APP_ID);
        mAgoraAccessToken = getIntent().getStringExtra(MessageBundleKeyName.AGORA_ACCESS_TOKEN);


        // Clears the per-call global record fields so values from a previous call can't leak into
        // this call's report.
        GlobalMessageData.instance().setIsAnswerSystemPhone(0);
        GlobalCallRecordsData.instance().setUserJoinTime(0);
        GlobalCallRecordsData.instance().setRemoteJoinTime(0);
        GlobalCallRecordsData.instance().setErrLog(null);
        GlobalCallRecordsData.instance().setTime(0);
        GlobalCallRecordsData.instance().setErrCode(0);
        GlobalMessageData.instance().setIsCallConnect(false);
        GlobalMessageData.instance().setRoomId(mRoomId);

        Log.e(TAG, "mRoomId==" + mRoomId + "\n"
                + " isVideo==" + isVideo + "\n"
                + " mAgoraAppId==" + mAgoraAppId);

        // Example: a 12-character token is shorter than 20, so it becomes the marker, and the
        // channel is joined with a null token.
        if (null==mAgoraAccessToken){
            mAgoraAccessToken = "#YOUR ACCESS TOKEN#";
        }else if (mAgoraAccessToken.length() < 20){
            mAgoraAccessToken = "#YOUR ACCESS TOKEN#";
        }

       String videoAccess = getIntent().getStringExtra(MessageBundleKeyName.VIDEO_ACCESS);

        // Generated before any send, because send appends appUid to every message.
        appUid = getNum();
        GlobalMessageData.instance().setAppUid(appUid);

        // Opened from a local notification: if no room info is stored and getUserType() is true,
        // the screen broadcasts SHOW_HINT with the caller id and finishes. finish() doesn't return
        // from onCreate, so the setup below still runs.
        if (videoAccess!= null && videoAccess.equals("local_notification")){
            isLocalNotification = true;
            if (GlobalMessageData.instance().getRoomInfo().isEmpty() && GlobalMessageData.instance().getUserType() ){
                Intent intent = new Intent();
                intent.putExtra("student_id",messageBean.fromUserId);
                intent.setAction(MessageBundleKeyName.SHOW_HINT);
                sendBroadcast(intent);
                finish();
            }
        }else {
            // Any other entry broadcasts STOP_CALL.
            Intent intent = new Intent();
            intent.setAction(MessageBundleKeyName.STOP_CALL);
            sendBroadcast(intent);
        }

        if (isVideo) {
            type = VIDEO_TYPE;
        } else {
            type = AUDIO_TYPE;
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Not reference counted, so one release undoes any number of acquire calls.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass().getName());
        wakeLock.setReferenceCounted(false);


        // Time the call screen appeared. The answer time stays null until accept or reject sets
        // it.
        String videoCallTime = TimeUtils.getNowTimeString();
        GlobalCallRecordsData.instance().setVideoCallTime(videoCallTime);
        GlobalCallRecordsData.instance().setAnswerCallTime(null);

        initView();

        appVerison= getVersionName();

        getCallPhoneListener();

        // Sets the default phoneDisturb before any phone event can replace it.
        getRandomNum();
    }

    /**
     * The order matters here: the receiver is registered before anything can fire, initData runs
     * only after the views it writes into are bound, ringing starts before the permission prompt,
     * and the proximity listener is added last.
     */
    private void initView() {
        Intent intent = new Intent();
        intent.setAction(MessageBundleKeyName.UN_RECEPT);
        sendBroadcast(intent);
        registerRefreshListener();
        videoTypeRl = (RelativeLayout) findViewById(R.id.video_type_rl);
        videoIconImg = (ImageView) findViewById(R.id.video_icon_img);
        videoName = (TextView) findViewById(R.id.video_name);
        TextView videoCallHint = (TextView) findViewById(R.id.video_call_hint);

        audioTypeRl = (RelativeLayout) findViewById(R.id.audio_type_rl);
        audioIconImg = (ImageView) findViewById(R.id.audio_icon_img);
        audioName = (TextView) findViewById(R.id.audio_name);
        audioCallHint = (TextView) findViewById(R.id.audio_call_hint);

        acceptTypeRl = (RelativeLayout) findViewById(R.id.accept_type_rl);
        acceptTypeTv = (TextView) findViewById(R.id.accept_type_tv);
        cameraBtnRl = (RelativeLayout) findViewById(R.id.camera_btn_rl);
        cameraIv = (ImageView) findViewById(R.id.camera_type_btn_img);
        muteBtnRl = (RelativeLayout) findViewById(R.id.mute_btn_rl);
        muteIv = (ImageView) findViewById(R.id.mute_type_btn_img);
        muteTv = (TextView) findViewById(R.id.mute_type_btn_tv);
        acceptTimeTv = (TextView) findViewById(R.id.accept_time_tv);
        ImageView rejectTypeImg = (ImageView) findViewById(R.id.reject_type_btn_img);
        reject_btn_rl = (RelativeLayout) findViewById(R.id.reject_btn_rl);
        accept_btn_rl = (RelativeLayout) findViewById(R.id.accept_btn_rl);
        ImageView reject_img = (ImageView) findViewById(R.id.reject_btn_img);
        ImageView accept_img = (ImageView) findViewById(R.id.accept_btn_img);

        rejectTypeImg.setOnClickListener(this);
        reject_img.setOnClickListener(this);
        accept_img.setOnClickListener(this);
        cameraIv.setOnClickListener(this);
        muteIv.setOnClickListener(this);

        // An audio call hides the video header and the camera button; the video layout keeps both.
        if (type.equals(AUDIO_TYPE)) {
            videoTypeRl.setVisibility(View.GONE);
            cameraBtnRl.setVisibility(View.GONE);
            audioTypeRl.setVisibility(View.VISIBLE);
            audioCallHint.setVisibility(View.VISIBLE);
        } else if (type.equals(VIDEO_TYPE)) {
            videoTypeRl.setVisibility(View.VISIBLE);
            audioTypeRl.setVisibility(View.INVISIBLE);
        }


        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        // Fills the caller's name and avatar into the views found above.
        initData();
        reject_btn_rl.setVisibility(View.VISIBLE);
        accept_btn_rl.setVisibility(View.VISIBLE);

        // Only startClick schedules the call-time counter on this timer.
        timer1 = new Timer();

        // Value 0 plays the bundled calling sound with vibration.
        callReminder(0);

        checkPermission();

        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Ignored while a video call still shows its camera. The sensor acts only on audio
                // calls or after closeCamera.
                if (isVideo && !isCloseCamera) {
                    return;
                }
                if (mRtcEngine != null) {
                    // A reading of exactly 0.0 is taken as "near". The screen goes off and the
                    // speaker off; any other reading turns both back on.
                    if (0.0 ==sensorEvent.values[0] ){
                        setScreenOff();
                        isEnableSpeakerphone = false;
                        setMute( isEnableSpeakerphone);

                    }else {
                        setScreenOn();
                        isEnableSpeakerphone = true;
                        setMute( isEnableSpeakerphone);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };

        mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
    }


    @SuppressLint("InvalidWakeLockTag")
    private void setScreenOff() {
        if (Build.VERSION.SDK_INT >= 21) {
            Log.i(TAG, "setScreenOff: 熄灭屏幕");
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            }
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        }

    }

    /**
     * Releases the lock and drops it, so the next setScreenOff has to build a new one.
     */
    private void setScreenOn() {
        Log.i(TAG, "setScreenOff: 点亮屏幕");
        if (null!=wakeLock){
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 0 plays the bundled sound with vibration, and 1 plays the system ringtone. Other values do
     * nothing.
     */
    private void callReminder(int value) {
        if (value == 0) {
            startPlayCalling();
        } else if (value == 1) {
            startCallingPlay();
        }
    }

    /**
     * A new player each time. Any failure in setDataSource, prepare or start is printed, and the
     * call continues without sound.
     */
    private void startCallingPlay() {
        mCallingPlayer = new MediaPlayer();
        try {
            mCallingPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            mCallingPlayer.prepare();
            mCallingPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must cover every action that broadcastReceiver checks, or that branch will never run.
     */
    private void registerRefreshListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageBundleKeyName.STOP_VIDEO_CALL_2);
        intentFilter.addAction(MessageBundleKeyName.END_VIDEO_CALL);
        intentFilter.addAction(MessageBundleKeyName.END_VIDEO_CALL2);
        intentFilter.addAction(MessageBundleKeyName.END_VIDEO_CALL3);
        intentFilter.addAction(MessageBundleKeyName.TERMINAL_ENTER_ROOM);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * A video call fills both headers because closeCamera later switches to the audio header,
     * which must already show the caller.
     */
    private void initData() {
        fromUserName = getIntent().getStringExtra(MessageBundleKeyName.FROM_USER_NAME);
        fromUserUrl = getIntent().getStringExtra(MessageBundleKeyName.FROM_USER_URL);
        if (isVideo) {
            videoName.setText(fromUserName);
            ImageUtils.loadRoundImage(this, SizeUtils.dp2px(0), fromUserUrl, com.evtator.smartband.R.drawable.default_student, videoIconImg);
            audioName.setText(fromUserName);
            ImageUtils.loadRoundImage(this, SizeUtils.dp2px(0), fromUserUrl, com.evtator.smartband.R.drawable.default_student, audioIconImg);

        } else {
            audioName.setText(fromUserName);
            audioIconImg.setVisibility(View.VISIBLE);
            ImageUtils.loadRoundImage(this, SizeUtils.dp2px(0), fromUserUrl, com.evtator.smartband.R.drawable.default_student, audioIconImg);
        }
    }

    /**
     * Clicks come from the image views wired in initView. The layout's button containers only
     * control visibility.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_type_btn_img:
                closeCamera();
                Log.e("run", "closeCamera11111111");
                break;
            case R.id.mute_type_btn_img:
                // Flips speaker routing, not the microphone. setMute updates the engine and the
                // label only once an engine exists.
                isEnableSpeakerphone = !isEnableSpeakerphone;
                setMute(isEnableSpeakerphone);
                break;

            case R.id.accept_btn_img:
                // Accept records the tap time and sets outcome 2. Engine creation follows one
                // second later through startCall.
                String answerCallTime = TimeUtils.getNowTimeString();
                GlobalCallRecordsData.instance().setAnswerCallTime(answerCallTime);
                mConnected = 2;
                startCall();
                mCallEnd = false;
                callType = 1;
                GlobalMessageData.instance().setIsCallConnect(true);
                // Without protoVersion the other side sends no enter-room notice, so the screen
                // shows connected and starts counting at once (outcome 4). With it, the screen
                // waits for TERMINAL_ENTER_ROOM or onUserJoined.
                if (GlobalMessageData.instance().getProtoVersion() ==null) {
                    send(MessageBundleKeyName.RECEPT_VIDEO_CALL + "&roomId=" + mRoomId+"&audio_codec="+messageBean.callBean.audioCodec);
                    acceptTypeTv.setText("已接通");
                    acceptTimeTv.setVisibility(View.VISIBLE);
                    mConnected = 4;
                    startClick();
                }else {
                    send(MessageBundleKeyName.RECEPT_VIDEO_CALL + "&roomId=" + mRoomId+"&protoVersion=2&audio_codec="+messageBean.callBean.audioCodec);

                    acceptTypeTv.setText("等待接听...");
                    Log.e(TAG, "acceptTypeTv--3");
                }
                if (type.equals(AUDIO_TYPE)) {
                    acceptTypeRl.setVisibility(View.VISIBLE);
                    acceptTypeTv.setVisibility(View.VISIBLE);
                    audioCallHint.setVisibility(View.GONE);
                    reject_btn_rl.setVisibility(View.GONE);
                    accept_btn_rl.setVisibility(View.GONE);
                    muteBtnRl.setVisibility(View.VISIBLE);
                } else if (type.equals(VIDEO_TYPE)) {
                    videoTypeRl.setVisibility(View.GONE);
                    reject_btn_rl.setVisibility(View.GONE);
                    accept_btn_rl.setVisibility(View.GONE);
                    acceptTypeRl.setVisibility(View.VISIBLE);
                    cameraBtnRl.setVisibility(View.VISIBLE);
                    muteBtnRl.setVisibility(View.VISIBLE);
                    acceptTypeTv.setVisibility(View.VISIBLE);
                }
                GlobalMessageData.instance().setIsCallConnect(true);
                if (GlobalMessageData.instance().getProtoVersion() ==null) {
                    send(MessageBundleKeyName.RECEPT_VIDEO_CALL + "&roomId=" + mRoomId+"&audio_codec="+messageBean.callBean.audioCodec);
                }else {
                    send(MessageBundleKeyName.RECEPT_VIDEO_CALL + "&roomId=" + mRoomId+"&protoVersion=2&audio_codec="+messageBean.callBean.audioCodec);
                }
                // After the RECEPT broadcast, the heartbeat starts on a new timer2 and ringing
                // stops.
                Intent intent = new Intent();
                intent.setAction(MessageBundleKeyName.RECEPT);
                sendBroadcast(intent);
                timer2  = new Timer();
                startHeartbeat();
                stopPlayCalling();
                break;
            case R.id.reject_btn_img:
                // Reject counts as outcome 1 with 0 seconds. The tap time is stored as the answer
                // time for the report.
                String endTime = TimeUtils.getNowTimeString();
                GlobalCallRecordsData.instance().setAnswerCallTime(endTime);
                mConnected = 1;
                reportCallRecord(0, false);
                send(MessageBundleKeyName.REJECT_VIDEO_CALL + "&roomId=" + mRoomId);
                finish();
                break;
            case R.id.reject_type_btn_img:
                // Hang-up after accepting: outcome 5 if the timer ran, else 6.
                if (GlobalCallRecordsData.instance().getTime() > 0) {
                    mConnected = 5;
                } else {
                    mConnected = 6;
                }
                // 106 if engine start failed, 105 if the local side never joined the room,
                // otherwise 102.
                int code = 102;
                if (initAgoraErr){
                    code = 106;
                }else {
                    if (inRoom != 1){
                        code = 105;
                    }else {
                        code =102;
                    }
                }
                endCode = code;
                reportCallRecord(GlobalCallRecordsData.instance().getTime(), false);
                GlobalCallRecordsData.instance().setTime(0);
                send(MessageBundleKeyName.END_VIDEO_CALL + "&roomId=" + mRoomId+"&code="+code);
                // This activity's own receiver also gets this broadcast; isReport is already true
                // from reportCallRecord, so it returns without reporting again.
                Intent reject_intent = new Intent();
                reject_intent.setAction(MessageBundleKeyName.END_VIDEO_CALL);
                sendBroadcast(reject_intent);
                endCall();
                break;
            default:
                break;
        }

    }

    /**
     * true routes audio to the speaker, and false to the earpiece. Before the engine exists
     * nothing changes, including the label.
     */
    private void setMute(boolean value) {
        if (value){
            Log.e("run", "mRtcEngine=" + (mRtcEngine == null));
            if (mRtcEngine != null) {
                mRtcEngine.setEnableSpeakerphone(true);
                muteTv.setText("扬声器已开");
                muteIv.setImageResource(R.drawable.ic_audio);
            }
        }else {
            Log.e("run", "mRtcEngine=" + (mRtcEngine == null));
            if (mRtcEngine != null) {
                mRtcEngine.setEnableSpeakerphone(false);
                muteTv.setText("扬声器已关");
                muteIv.setImageResource(R.drawable.ic_un_audio);
            }
        }
    }

    private void closeCamera() {
        // Returns early if video is already closed, or with a toast if the engine isn't ready yet.
        if (isCloseCamera){
            return;
        }
        if (mRtcEngine == null) {
            ToastUtils.showShortToast("请稍等……");
            return;
        }
        // The flag is set before the engine calls, so the proximity handler starts acting right
        // away.
        isCloseCamera = true;
        if (mRtcEngine != null) {
            mRtcEngine.muteLocalVideoStream(true);
            mRtcEngine.muteAllRemoteVideoStreams(true);
            mRtcEngine.disableVideo();
        }

        // The view changes go through viewHandler so they run on the main looper, also when engine
        // callbacks call this method.
        Message msg = new Message();
        msg.what = 1;
        viewHandler.sendMessage(msg);
    }

    /**
     * Appends appUid and publishes through the shared STOMP client. It returns false without
     * sending when no client exists.
     */
    public boolean send(String msg) {
        String s = msg + "&appUid=" + appUid;
        // Matches on the text of the finished message. The STOP_CALL broadcast goes out before the
        // client check, so it happens even when nothing can be sent.
        if (s.contains("end_video_call") || s.contains("reject_video_call")) {
            Intent intent = new Intent();
            intent.setAction(MessageBundleKeyName.STOP_CALL);
            sendBroadcast(intent);
        }
        StompClient stomp = GlobalMessageData.instance().getStomp();
        if (stomp == null) {
            return false;
        }
        // The last field is the current student's sid, or an empty string when no student bean is
        // stored.
        stomp.send(SmartCampusUrlUtils.getMsgSendUrl(),
                SmartCampusUrlUtils.getVideoMsgJson(messageBean.toUserId, messageBean.fromUserId, s,
                        String.valueOf(GlobalMessageData.instance().getStudentBean() == null ? "" : GlobalMessageData.instance().getStudentBean().sid))).subscribe();
        return true;
    }


    /**
     * On Android 6.0 and later, collects every one of the four permissions not yet granted and
     * asks for them in one request. It returns false when it had to ask, and true otherwise.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * Results arrive after the dialog closes. A denial only shows a toast; the call goes on with
     * whatever was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "用户没有允许需要的权限，使用可能会受到限制！", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case REQ_PERMISSION_CODE:
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "用户没有允许需要的权限，使用可能会受到限制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * The null check keeps only one counter running, since the receiver, onClick,
     * onJoinChannelSuccess and onUserJoined can all call this.
     */
    public void startClick() {
        if (null != timerTask) {
            return;
        }
        Log.e("startClick", "startClick_______");
        timerTask = new TimerTask() {
            // The counter lives in the task, so it is not reset while the task runs.
            int cnt = 0;

            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Shows the current count, then stores the incremented value, so after the
                        // first tick the global time is 1. The "time > 0" checks elsewhere rely on
                        // this.
                        acceptTimeTv.setText(getStringTime(cnt++));
                        GlobalCallRecordsData.instance().setTime(cnt);
                    }
                });
            }
        };
        // First tick runs at once, then one every 1000 ms on timer1's thread; the work is posted
        // to the UI thread.
        timer1.schedule(timerTask, 0, 1000);
    }

    /**
     * Called from onDestroy only when isCdnPlay is set, that is, after a channel join was started.
     */
    public void stopClick() {
        if (timerTask != null) {
            if (!timerTask.cancel()) {
                timerTask.cancel();
                timer1.cancel();
            }
        }
    }

    /**
     * Example: cnt 125 gives 125 % 3600 / 60 = 2 and 125 % 60 = 5, shown as "02:05".
     */
    private String getStringTime(int cnt) {
        int hour = cnt % 3600 / 60;
        int minute = cnt % 60;
        return String.format(Locale.CHINA, "%02d:%02d", hour, minute);
    }


    /**
     * Created while the activity is being built on the main thread, so its messages and posts run
     * there. It also drives the startSwitchSpeakerphone loop.
     */
    private Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 comes from closeCamera. It switches to the audio-only layout, keeps the
            // speaker button and hides both video containers.
            if (msg.what == 1) {
                audioTypeRl.setVisibility(View.VISIBLE);
                audioIconImg.setVisibility(View.VISIBLE);
                cameraBtnRl.setVisibility(View.GONE);
                muteBtnRl.setVisibility(View.VISIBLE);
                if (mRtcEngine != null) {
                    if (isEnableSpeakerphone) {
                        muteTv.setText("扬声器已开");
                        muteIv.setImageResource(R.drawable.ic_audio);
                    } else {
                        muteTv.setText("扬声器已关");
                        muteIv.setImageResource(R.drawable.ic_un_audio);
                    }
                }
                acceptTypeTv.setText("已接通");
                mRemoteContainer.setVisibility(View.GONE);
                Log.e("run", "关闭视频模块");
                mLocalContainer.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Sensor and engine handler are removed first so no callback reaches the activity while it
        // tears down.
        if (null!=mSensorManager && null!=sensorEventListener) {
            mSensorManager.unregisterListener(sensorEventListener);
        }
        if (mRtcEngine!=null && mRtcEventHandler!=null) {
            mRtcEngine.removeHandler(mRtcEventHandler);
        }
        // Destroy the RtcEngine instance
        RtcEngine.destroy();
        // Set early so PhoneListener and the speaker loop stop acting during the rest of teardown.
        isDestroy = true;
        stopPlayCalling();
        GlobalMessageData.instance().setIsCall(false);
        GlobalMessageData.instance().setIsCallConnect(false);
        GlobalCallRecordsData.instance().setVideoCallTime(null);
        GlobalCallRecordsData.instance().setAnswerCallTime(null);
        Intent intent = new Intent();
        intent.setAction(MessageBundleKeyName.SHOW_ERROR_END_HINT);
        sendBroadcast(intent);
        unregisterReceiver(broadcastReceiver);
        // isCdnPlay is set only in joinChannel, so the call timer is stopped only when a join was
        // started.
        if (isCdnPlay) {
            stopClick();
        }
        stopTask();
        // mCallEnd stays false except where the code sets it, and then onDestroy also leaves the
        // channel.
        if (!mCallEnd) {
            leaveChannel();
        }
        super.onDestroy();
    }


    /**
     * Reuses an existing player. The vibration pattern waits 2000 ms and vibrates 1000 ms, and
     * repeat index 0 loops it until stopPlayCalling cancels it.
     */
    private void startPlayCalling() {
        if (null == mCallingPlayer) {
            mCallingPlayer = MediaPlayer.create(this, R.raw.calling_sound);
        }
        mCallingPlayer.setLooping(true);
        mCallingPlayer.start();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        long[] pattern = {2000, 1000};
        vibrator.vibrate(pattern, 0);
    }

    private void stopPlayCalling() {
        if (null != mCallingPlayer) {
            mCallingPlayer.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }


    /**
     * The engine invokes these callbacks off the main thread. Any callback that touches views
     * wraps that work in runOnUiThread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, final int elapsed) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onJoinChannelSuccess--uid==" +uid+ "    elapsed=="+elapsed);
                    // Outcome 3 is "joined". It becomes 4 below when the remote side is already in
                    // the room.
                    mConnected = 3;
                    inRoom =1;
                    GlobalCallRecordsData.instance().setUserJoinTime(TimeUtils.getCurrentMillis());
                    // Both-in-room time is stamped only once: here when the remote side entered
                    // first, and never overwritten.
                    if (remoteInroom==1 && GlobalCallRecordsData.instance().getRemoteJoinTime() ==0) {
                        GlobalCallRecordsData.instance().setRemoteJoinTime(TimeUtils.getCurrentMillis());
                    }
                    if (remoteInroom ==1){
                        mConnected = 4;
                        startClick();
                    }
                }
            });
        }
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            // A uid equal to appUid counts as a local rejoin; any other uid counts as remote.
            if (appUid == uid){
                localRejoinNum +=1;
            }else {
                remoteRejoinNum +=1;
            }
            super.onRejoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onError(final int err) {

            // Code 17 records the error and calls joinChannel again; 18 and 101 only record a
            // message, and 101 also sets an error code.
            if (err == 17){
                GlobalCallRecordsData.instance().setErrLog("加入频道失败");
                GlobalCallRecordsData.instance().setErrCode(1);
                joinChannel();
            }else if (err == 18){
                GlobalCallRecordsData.instance().setErrLog("离开频道失败");
            }else if (err == 101){
                GlobalCallRecordsData.instance().setErrLog("不是有效的 App ID");
                GlobalCallRecordsData.instance().setErrCode(4);
            }
            super.onError(err);
        }

        @Override
        public void onUserJoined(final int uid, final int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "onUserJoined--uid==" +uid+ "    elapsed=="+elapsed);
                    // Under protoVersion "2" only the caller's uid gets the remote view and starts
                    // the timer. Older callers show video for any joined uid.
                    if (messageBean.callBean !=null && messageBean.callBean.protoVersion!=null && messageBean.callBean.protoVersion.equals("2")){
                        if (uid == messageBean.fromUserId){
                            if (isVideo){
                                setupRemoteVideo(uid);
                            }
                            if (inRoom ==1){
                                startClick();
                            }
                        }
                    }else {
                        if (isVideo) {
                            setupRemoteVideo(uid);
                        }
                    }

                }
            });
            // Any joined uid cancels a pending forced hang-up from onUserOffline.
            if (null!= offlineTimer){
                offlineTimer.pause();
                offlineTimer = null;
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.e(TAG, "onUserOffline--uid==" +uid+ "    reason=="+reason);
            // Only the caller going offline matters. It gets 10 s, counted in 1 s ticks, to return
            // before the call ends with code 104.
            if (uid == messageBean.fromUserId){
                offlineTimer = new CountDownTimerSupport(10*1000,1000);
                offlineTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // Outcome 8 with an error log; the call then ends the same way as a
                        // heartbeat timeout.
                        mConnected = 8;
                        GlobalCallRecordsData.instance().setErrLog("远程用户离开房间时间较长，强制挂断");
                        reportCallRecord(GlobalCallRecordsData.instance().getTime(), false);
                        GlobalCallRecordsData.instance().setTime(0);
                        send(MessageBundleKeyName.END_VIDEO_CALL + "&roomId=" + mRoomId+"&code=104");
                        endCall();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                offlineTimer.start();
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            if (muted){
                closeCamera();
            }
            super.onUserMuteVideo(uid, muted);
        }

        @Override
        public void onUserEnableLocalVideo(int uid, boolean enabled) {
            Log.e(TAG, "onUserEnableLocalVideo--uid==" +uid+ "    enabled=="+enabled);
            super.onUserEnableLocalVideo(uid, enabled);
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            Log.e(TAG, "onUserEnableVideo--uid==" +uid+ "    enabled=="+enabled);
            // Same as a mute: a remote video disable closes video here unless it is already
            // closed.
            if (!enabled && !isCloseCamera){
                closeCamera();
            }
            super.onUserEnableVideo(uid, enabled);
        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            Log.e(TAG, "onVideoSubscribeStateChanged---channel=="+channel+"    uid=="+uid+"    oldState=="+oldState+
                    "  newState=="+newState+"  elapseSinceLastState=="+elapseSinceLastState);
            super.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
            Log.e(TAG, "onAudioRouteChanged--" + routing);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    acceptTypeTv.setText("已接通");
                }
            });
            Log.e(TAG, "onFirstRemoteVideoFrame--uid="+uid);
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }


        // Only the first entry of each report is used. uid 0 adds to the local totals; any other
        // uid adds to the remote totals and is remembered as childUId.
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            if (null!=speakers && speakers.length>0){

                if (speakers[0].uid ==0){
                    localVolume +=speakers[0].volume;
                    if (speakers[0].volume >localMaxVol){
                        localMaxVol = speakers[0].volume;
                    }
                }else {
                    remoteVolume +=speakers[0].volume;
                    childUId = speakers[0].uid;
                    if (speakers[0].volume >remoteMaxVol){
                        remoteMaxVol = speakers[0].volume;
                    }
                }
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // uid 0 updates the local counters. Values 1–2 count as good, 3–4 as poor, 5–6 as
            // down, and 0 or 8 as unknown; any other value is not counted.
            if (uid ==0){
                if (txQuality ==1 || txQuality ==2){
                    localNetworkTxQualityGood +=1;
                }else if (txQuality ==3 || txQuality ==4){
                    localNetworkTxQualityPoor +=1;
                }else if (txQuality ==5 || txQuality ==6){
                    localNetworkTxQualityDown +=1;
                }else if (txQuality ==0 || txQuality==8){
                    localNetworkTxQualityUnknown+=1;
                }
                if (rxQuality ==1 || rxQuality==2){
                    localNetworkRxQualityGood +=1;
                }else if (rxQuality==3 || rxQuality==4){
                    localNetworkRxQualityPoor+=1;
                }else if (rxQuality==5 || rxQuality==6){
                    localNetworkRxQualityDown +=1;
                }else if (rxQuality==0 || rxQuality ==8){
                    localNetworkRxQualityUnknown+=1;
                }
            }else {
                if (txQuality ==1 || txQuality ==2){
                    remoteNetworkTxQualityGood +=1;
                }else if (txQuality ==3 || txQuality ==4){
                    remoteNetworkTxQualityPoor +=1;
                }else if (txQuality ==5 || txQuality ==6){
                    remoteNetworkTxQualityDown +=1;
                }else if (txQuality ==0 || txQuality==8){
                    remoteNetworkTxQualityUnknown+=1;
                }
                if (rxQuality ==1 || rxQuality==2){
                    remoteNetworkRxQualityGood +=1;
                }else if (rxQuality==3 || rxQuality==4){
                    remoteNetworkRxQualityPoor+=1;
                }else if (rxQuality==5 || rxQuality==6){
                    remoteNetworkRxQualityDown +=1;
                }else if (rxQuality==0 || rxQuality ==8){
                    remoteNetworkRxQualityUnknown+=1;
                }
            }
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            // A MOS value below 300 counts as low. Example: 3 low out of 12 reports gives 25% in
            // the report.
            remoteAudioStatsSum +=1;
            if (stats.mosValue <300){
                mosLowCount +=1;
            }
            Log.e(TAG, "onRemoteAudioStats--stats.receivedBitrate=  " +stats.receivedBitrate);
            // A receive bitrate above 10 broadcasts RESET_ERROR_TIMEOUT on every such report while
            // audio keeps arriving.
            if (stats.receivedBitrate >10){
                Intent intent = new Intent();
                intent.setAction(MessageBundleKeyName.RESET_ERROR_TIMEOUT);
                sendBroadcast(intent);
            }
            super.onRemoteAudioStats(stats);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            // Integer division to KB. Example: 5000 bytes gives 4.
            sendAudioKBytes = stats.txAudioBytes/1024;
            recvAudioKBytes = stats.rxAudioBytes/1024;
            sendAudioKBitrate = stats.txAudioKBitRate;
            recvAudioKBitrate = stats.rxAudioKBitRate;
            if (sendAudioKBitrate >10){
                localAudioValid = 1;
            }
            if (recvAudioKBitrate >10){
                remoteAudioValid = 1;
            }
            super.onRtcStats(stats);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
        }

    };


    /**
     * Video settings and the local preview must be set up before joining. Outcome 7 is "engine
     * started, joining".
     */
    private void initEngineAndJoinChannel() {
        initializeEngine();
        if (isVideo) {
            setupVideoConfig();
            setupLocalVideo();
        }
        mConnected = 7;
        joinChannel();
    }

    /**
     * Runs after the one-second accept delay. The caller's codec hint picks OPUS only when it
     * matches case-insensitively; anything else, including a missing callBean or codec, selects
     * AACLC.
     */
    private void initializeEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), mAgoraAppId, mRtcEventHandler);
            if (null==messageBean.callBean || messageBean.callBean.audioCodec ==null || messageBean.callBean.audioCodec.isEmpty()){
                Log.e(TAG, "audio_codec:AACLC");
                mRtcEngine.setParameters("{\"che.audio.specify.codec\": \"AACLC\"}");
            }else {
                if (messageBean.callBean.audioCodec.toLowerCase().equals("opus")){
                    Log.e(TAG, "audio_codec:OPUS");
                    mRtcEngine.setParameters("{\"che.audio.specify.codec\": \"OPUS\"}");
                }else if (messageBean.callBean.audioCodec.toLowerCase().equals("aaclc")){
                    Log.e(TAG, "audio_codec:AACLC");
                    mRtcEngine.setParameters("{\"che.audio.specify.codec\": \"AACLC\"}");
                }else {
                    Log.e(TAG, "audio_codec:AACLC");
                    mRtcEngine.setParameters("{\"che.audio.specify.codec\": \"AACLC\"}");
                }
            }

            // Speaker is on by default, matching isEnableSpeakerphone. Volume reports come every
            // 1000 ms and feed onAudioVolumeIndication.
            mRtcEngine.setEnableSpeakerphone(true);
            mRtcEngine.enableAudioVolumeIndication(1000, 3, true);
        } catch (Exception e) {
            // Records the failure for the report, then rethrows as a RuntimeException, so the
            // process crashes.
            GlobalCallRecordsData.instance().setErrLog("--声网初始化异常");
            GlobalCallRecordsData.instance().setErrCode(1);
            initAgoraErr = true;
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void setupVideoConfig() {
        mRtcEngine.enableVideo();
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                new VideoEncoderConfiguration.VideoDimensions(640, 360),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                -1,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     * The local preview goes into the small container and is drawn as a media overlay above the
     * remote surface. Its uid follows the same protoVersion rule as joinChannel.
     */
    private void setupLocalVideo() {
        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        surface.setZOrderMediaOverlay(true);
        mLocalContainer.addView(surface);
        if (messageBean.callBean !=null && messageBean.callBean.protoVersion!=null && messageBean.callBean.protoVersion.equals("2")){
            mLocalVideo = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, appUid);
        }else {
            mLocalVideo = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        }
        mRtcEngine.setupLocalVideo(mLocalVideo);
    }

    /**
     * An empty, null or marker token becomes null for the engine. With protoVersion "2" the fixed
     * uid is appUid; otherwise uid 0 is passed.
     */
    private void joinChannel() {

        String accessToken = mAgoraAccessToken;
        if (accessToken == null || TextUtils.isEmpty(accessToken) || TextUtils.equals(accessToken, "#YOUR ACCESS TOKEN#")) {
            accessToken = null;
        }
        if (messageBean.callBean !=null && messageBean.callBean.protoVersion!=null && messageBean.callBean.protoVersion.equals("2")){
            mRtcEngine.joinChannel(accessToken,mRoomId, "Extra Optional Data", appUid);
        }else {
            mRtcEngine.joinChannel(accessToken,mRoomId, "Extra Optional Data", 0);
        }
        // Marks that a join was started, which onDestroy checks before stopping the call timer.
        isCdnPlay = true;
    }

    private void startCall() {
        // The 1 s delay runs on the UI thread's looper, so engine creation happens after the
        // accept UI has been updated, and not at all once a hang-up has finished the screen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initEngineAndJoinChannel();
                }
            }
        }, 1000);
    }

    /**
     * Detaches both video surfaces and clears them, then leaves. The leave path finishes the
     * activity.
     */
    private void endCall() {
        removeFromParent(mLocalVideo);
        mLocalVideo = null;
        removeFromParent(mRemoteVideo);
        mRemoteVideo = null;
        leaveChannel();
    }

    /**
     * Failed leaveChannel attempts counted across this activity.
     */
    private int leaveNum = 0;
    /**
     * The handler is removed first so no further engine events arrive. A non-zero leave result
     * retries at once; the sixth failure (leaveNum 6 > 5) appends to the error log and finishes.
     * Success, or no engine at all, also finishes.
     */
    private void leaveChannel() {
        if (mRtcEngine!=null && mRtcEventHandler!=null) {
            mRtcEngine.removeHandler(mRtcEventHandler);
        }

        if (mRtcEngine != null) {
            if (mRtcEngine.leaveChannel() != 0){
                leaveNum +=1;
                if (leaveNum >5){
                    if (GlobalCallRecordsData.instance().getErrLog()!=null){
                        GlobalCallRecordsData.instance().setErrLog(GlobalCallRecordsData.instance().getErrLog() +"退出房间异常，重新退房超过5次");
                    }else {
                        GlobalCallRecordsData.instance().setErrLog("退出房间异常，重新退房超过5次");
                    }
                    finish();
                }else {
                    leaveChannel();
                }
            }else {
                finish();
            }
        } else {
            finish();
        }

    }


    /**
     * Returns the group the canvas view was removed from, or null when the canvas is null or its
     * view has no parent.
     */
    private ViewGroup removeFromParent(VideoCanvas canvas) {
        if (canvas != null) {
            ViewParent parent = canvas.view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(canvas.view);
                return group;
            }
        }
        return null;
    }

    /**
     * Moves a view into the other container. A view that lands in the local container becomes a
     * media overlay so it draws above the full-size one.
     */
    private void switchView(VideoCanvas canvas) {
        ViewGroup parent = removeFromParent(canvas);
        if (parent == mLocalContainer) {
            if (canvas.view instanceof SurfaceView) {
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(false);
            }

            mRemoteContainer.addView(canvas.view);
        } else if (parent == mRemoteContainer) {
            if (canvas.view instanceof SurfaceView) {
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(true);
            }

            mLocalContainer.addView(canvas.view);
        }
    }

    /**
     * Public with a View argument, the signature an XML onClick attribute needs. It swaps local
     * and remote views by switching each one in turn.
     */
    public void onLocalContainerClick(View view) {
        switchView(mLocalVideo);
        switchView(mRemoteVideo);
    }

    /**
     * If the local preview was swapped into the remote container, the remote view takes the local
     * container and the overlay flag. Callers call this only for video calls, after
     * setupLocalVideo has set mLocalVideo.
     */
    private void setupRemoteVideo(int uid) {
        ViewGroup parent = mRemoteContainer;
        if (parent.indexOfChild(mLocalVideo.view) > -1) {
            parent = mLocalContainer;
        }

        // Only one remote video view is supported; skip if it already exists.
        if (mRemoteVideo != null) {
            return;
        }

        SurfaceView surface = RtcEngine.CreateRendererView(getBaseContext());
        surface.setZOrderMediaOverlay(parent == mLocalContainer);
        parent.addView(surface);
        mRemoteVideo = new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid);
        mRtcEngine.setupRemoteVideo(mRemoteVideo);
    }

    /**
     * Returns null when the package lookup fails.
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        String  version = null;
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Set once per activity by the first report; only the END_VIDEO_CALL branch of the receiver
     * checks it.
     */
    private boolean isReport = false;
    /**
     * Builds one report from the global call record plus this activity's counters. With hasNetFail
     * set, the activity closes when the request finishes, whether it succeeds or fails.
     */
    private void reportCallRecord(int disturbTime, boolean hasNetFail) {
        Intent intent = new Intent();
        intent.setAction(MessageBundleKeyName.SHOW_SYSTEM_PHONE_HINT);
        sendBroadcast(intent);
        isReport = true;
        int stuncode = 0;
        // Example: id 110000123 gives 123, id 10000456 gives 456, and ids up to 10000000 give 0.
        if (GlobalCallRecordsData.instance().getMessageBean().fromUserId >110000000){
            stuncode =  GlobalCallRecordsData.instance().getMessageBean().fromUserId-110000000;
        }else if (GlobalCallRecordsData.instance().getMessageBean().fromUserId >10000000){
            stuncode = GlobalCallRecordsData.instance().getMessageBean().fromUserId-10000000;
        }
        String localInroomTime = null;
        if (GlobalCallRecordsData.instance().getUserJoinTime() !=0){
            // Whole seconds since join, for example 95400 ms ago gives "95". The value is null if
            // that join time was never recorded.
            localInroomTime = ""+(TimeUtils.getCurrentMillis()-GlobalCallRecordsData.instance().getUserJoinTime())/1000;
        }
        String bothInroomTime = null;
        if (GlobalCallRecordsData.instance().getRemoteJoinTime() !=0){
            bothInroomTime = ""+(TimeUtils.getCurrentMillis()-GlobalCallRecordsData.instance().getRemoteJoinTime())/1000;
        }

        int mosLowPercent = 0;
        if (mosLowCount !=0 && remoteAudioStatsSum !=0){
            mosLowPercent = mosLowCount*100 / remoteAudioStatsSum;
        }

        localNetworkTxQuality = "Good:"+localNetworkTxQualityGood+"--Poor:"+localNetworkTxQualityPoor+
                "--Down:"+localNetworkTxQualityDown+"--Unknown:"+localNetworkTxQualityUnknown;

        remoteNetworkTxQuality = "Good:"+remoteNetworkTxQualityGood+"--Poor:"+remoteNetworkTxQualityPoor+
                "--Down:"+remoteNetworkTxQualityDown+"--Unknown:"+remoteNetworkTxQualityUnknown;

        localNetworkRxQuality = "Good:"+localNetworkRxQualityGood+"--Poor:"+localNetworkRxQualityPoor+
                "--Down:"+localNetworkRxQualityDown+"--Unknown:"+localNetworkRxQualityUnknown;

        remoteNetworkRxQuality = "Good:"+remoteNetworkRxQualityGood+"--Poor:"+remoteNetworkRxQualityPoor+
                "--Down:"+remoteNetworkRxQualityDown+"--Unknown:"+remoteNetworkRxQualityUnknown;

        // Reports the smaller of the measured interruption and the call time. Example:
        // phoneDisturb 12 and disturbTime 8 report 8; with no phone event it reports 0.
        int mDisturb = 0 ;
        if (isPhoneDisturb ==1){
            if (phoneDisturb >disturbTime){
                mDisturb = disturbTime;
            }else {
                mDisturb = phoneDisturb;
            }
        }else {
            mDisturb = 0;
        }

        if (localRejoinNum >0 || remoteRejoinNum >0){
            rejoinParam = "localRejoinNum="+localRejoinNum +
                    ",remoteRejoinNum="+remoteRejoinNum;
        }

        Log.e(TAG, "localInroom="+inRoom
                +" , remoteInroom="+remoteInroom
                +" , localAudioValid="+localAudioValid
                +" , remoteAudioValid="+remoteAudioValid
                +"\n , onlineTime="+GlobalCallRecordsData.instance().getStompConnectTime()
                +" , inCallviewPopTime="+GlobalCallRecordsData.instance().getVideoCallTime()
                +" , inCallviewUserTapTime="+GlobalCallRecordsData.instance().getAnswerCallTime()
                +" , localInroomTime="+localInroomTime
                +" , bothInroomTime="+bothInroomTime
                +" , errLog="+GlobalCallRecordsData.instance().getErrLog()
                +"\n  , sendAudioKBytes="+sendAudioKBytes
                +" , recvAudioKBytes="+recvAudioKBytes
                +" , sendAudioKBitrate="+sendAudioKBitrate
                +" , recvAudioKBitrate="+recvAudioKBitrate
                +" , mosLowCount="+mosLowCount
                +" , mosLowPercent="+mosLowPercent
                +"\n  ，localMaxVol="+localMaxVol
                +" ，remoteMaxVol="+remoteMaxVol
                +" ，isPhoneDisturb="+isPhoneDisturb
                +" ，phoneDisturb="+phoneDisturb
                +" ，endCode="+endCode
                +" ，localNetworkTxQuality="+localNetworkTxQuality
                +" ，remoteNetworkTxQuality="+remoteNetworkTxQuality
                +" ，localNetworkRxQuality="+localNetworkRxQuality
                +" ，remoteNetworkRxQuality="+remoteNetworkRxQuality
                +" ，mDisturb="+mDisturb
                +" ，rejoinParam="+rejoinParam
        );

        // Call type is sent as 2 for video and 1 for audio. An app status of 0 is sent as 1.
        String mUrl = SmartCampusUrlUtils.getCallRecordReportUrl(stuncode
                , GlobalCallRecordsData.instance().getCallBean().isVideo ? 2 : 1
                , GlobalCallRecordsData.instance().getMessageBean().createTime
                , disturbTime
                , GlobalCallRecordsData.instance().getCallBean().roomId + ""
                , GlobalCallRecordsData.instance().getAppStatus() != 0 ? GlobalCallRecordsData.instance().getAppStatus() : 1
                , GlobalData.instance().getAuthenUser() != null ? GlobalData.instance().getAuthenUser().phoneNum : null
                , mConnected
                , GlobalCallRecordsData.instance().getBackstageAnswerWay()
                , GlobalCallRecordsData.instance().getLockScreenStatus()
                , SystemDeviceUtil.getDeviceBrand()+"-"+SystemDeviceUtil.getSystemModel()+"-"+SystemDeviceUtil.getSystemVersion()
                , inRoom
                , remoteInroom
                , localAudioValid
                , remoteAudioValid
                , appVerison
                , GlobalCallRecordsData.instance().getStompConnectTime()
                , GlobalCallRecordsData.instance().getVideoCallTime()
                , GlobalCallRecordsData.instance().getAnswerCallTime()
                , localInroomTime
                , bothInroomTime
                , GlobalCallRecordsData.instance().getErrLog()
                , sendAudioKBytes
                , recvAudioKBytes
                , sendAudioKBitrate
                , recvAudioKBitrate
                , mosLowCount
                , mosLowPercent
                , localMaxVol
                , remoteMaxVol
                , "Activity"
                , isPhoneDisturb
                , localNetworkTxQuality
                , remoteNetworkTxQuality
                , localNetworkRxQuality
                , remoteNetworkRxQuality
                , endCode
                , mDisturb
                ,rejoinParam
                );
        // The request is asynchronous; only the callbacks finish the screen, and only when
        // hasNetFail is set.
        List cookieList = new ArrayList();
        Net.instance().getJson(mUrl, cookieList, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (hasNetFail){
                    finish();
                }
            }
            @Override
            public void onError(String msg) {
                if (hasNetFail){
                    finish();
                }
            }
        });
        // Reset as soon as the request is sent, not when it completes.
        GlobalCallRecordsData.instance().setAppStatus(0);
    }

    /**
     * Set by joinChannel; onDestroy uses it to decide whether the call timer needs stopping.
     */
    private boolean isCdnPlay = false;

    /**
     * Call outcome sent in the report. The code sets it in stages: 1 rejected, 2 accepted, 7
     * joining, 3 joined, 4 both in room, 5 or 6 ended with or without call time, 8 ended by a
     * timeout.
     */
    private int mConnected = 0;




    @Override
    public void onBackPressed() {
        // Back is blocked during the call; the screen can only be left through the call buttons or
        // an end broadcast.
        ToastUtils.showLongToast("请先挂断通话");
    }



    /**
     * Runs on timer2, which the accept branch must create first. It sends inRoom and the room id
     * every 3000 ms, with the first send right away, posted to the UI thread.
     */
    private void startHeartbeat() {
        heartbeatTimerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        send(MessageBundleKeyName.CALL_STATUS_REPORT + "&inRoom=" + inRoom + "&roomId=" + mRoomId);
                    }
                });
            }
        };
        timer2.schedule(heartbeatTimerTask, 0, 3000);
    }


    private void stopTask(){
        if (heartbeatTimerTask != null) {
            if (!heartbeatTimerTask.cancel()) {
                heartbeatTimerTask.cancel();
                if (timer2!=null) {
                    timer2.cancel();
                }
            }
        }
    }

    /**
     * Eight digits, the first from 1–9, so the value lies between 10000000 and 99999999 and fits
     * in an int.
     */
    private int getNum(){
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (i==0){
                code.append(new Random().nextInt(9)+1);
            }else {
                code.append(new Random().nextInt(10));
            }
        }
        return Integer.valueOf(code.toString());
    }

    private void getRandomNum(){
        // nextInt(20) gives 0–19, and % 16 folds 16–19 onto 0–3, so adding 5 yields 5–20. Example:
        // 17 gives 1 + 5 = 6.
        phoneDisturb = new Random().nextInt(20)%16+5;
    }

    /**
     * Tracks the system phone during the call. It marks the interruption, shows a hint dialog, and
     * can start the speaker restore loop.
     */
    class PhoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (isDestroy) {
                return;
            }
            Log.e("onCallStateChanged", "state==" + state);
            super.onCallStateChanged(state, phoneNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("onCallStateChanged","来电状态");
                    // Ringing starts the speaker loop whenever an engine exists, and sets callTag
                    // to 1.
                    if (null != mRtcEngine) {
                        callTag = 1;
                        startSwitchSpeakerphone();
                    }
                    isPhoneDisturb = 1;
                    systemPhoneCallTime = System.currentTimeMillis();
                    GlobalMessageData.instance().setIsAnswerSystemPhone(1);
                    showPhoneDisturb();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("onCallStateChanged","接听状态");
                    GlobalMessageData.instance().setIsAnswerSystemPhone(2);
                    // Off-hook and idle start the loop only while callTag is still 0. This keeps
                    // them from starting another one after an earlier event did.
                    if (null != mRtcEngine && callTag ==0) {
                        callTag = 2;
                        startSwitchSpeakerphone();
                    }
                    isPhoneDisturb = 1;
                    systemAnswerCallTime = System.currentTimeMillis();
                    showPhoneDisturb();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // The ringing timestamp takes priority, so a call that rang and was answered
                    // is measured from when it rang.
                    if (systemPhoneCallTime >0) {
                        phoneDisturb = (int) TimeUtils.getTimeSpan(System.currentTimeMillis(),systemPhoneCallTime, ConstUtils.TimeUnit.SEC);
                    }else if (systemAnswerCallTime >0){
                        phoneDisturb = (int) TimeUtils.getTimeSpan(System.currentTimeMillis(),systemAnswerCallTime, ConstUtils.TimeUnit.SEC);
                    }
                    Log.e("onCallStateChanged","空闲状态");
                    if (callTag == 0) {
                        callTag = 3;
                        startSwitchSpeakerphone();
                    }
                    break;
            }
        }
    }

    /**
     * The listener stays registered with the telephony service; after onDestroy its isDestroy
     * check makes it ignore events.
     */
    private void getCallPhoneListener() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 0 until a phone event starts the speaker loop: 1 from ringing, 2 from off-hook, 3 from idle.
     */
    private int callTag = 0;
    private CommonSelectSimpleDialog hintDialog=null;
    /**
     * hintDialog is never reset, so the dialog appears at most once per activity. It opens on the
     * app's current activity.
     */
    private void showPhoneDisturb() {
        if (null!=hintDialog){
            return;
        }
        hintDialog = new CommonSelectSimpleDialog(SmartCampusApplication.currentActivity(), "请去挂断手机来电，避免影响与" + (GlobalMessageData.instance().getUserType() ? "孩子" : "学生") + "通话！", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        hintDialog.show();
    }

    /**
     * Re-checks every 2 s until isDestroy. When the engine reports the speaker off but the user
     * wants it on, it switches the speaker off and back on one second later to restore routing.
     */
    private void startSwitchSpeakerphone() {
        if (isDestroy) {
            return;
        }
        viewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRtcEngine != null && !mRtcEngine.isSpeakerphoneEnabled() && isEnableSpeakerphone) {
                    mRtcEngine.setEnableSpeakerphone(false);
                    viewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("startSwitchSpeakerphone", "切换");
                            mRtcEngine.setEnableSpeakerphone(true);
                        }
                    }, 1000);
                }
                startSwitchSpeakerphone();
            }
        }, 2 * 1000);
    }
}

/*
 * Runs a one-to-one chat screen that loads message history page by page over HTTP and shows it in
 * a RecyclerView backed by messageLists. It sends text and voice messages through the shared STOMP
 * client, and it appends incoming messages that arrive as broadcasts. Voice is recorded while the
 * hint view is held down, uploaded, then sent as JSON content holding url, time, fileId and read.
 * Playback goes through LMediaPlayerManger, while a sensor listener and a wake lock switch between
 * speaker and earpiece and turn the screen off. The call order is: onCreate sets up the system
 * services and recording folder, initView wires the views and triggers the first load, and
 * onDestroy undoes the registrations and deletes the recordings.
 */
package com.evtator.smartcampus.communicine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.edurelease.R;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.adapter.FriendIconAdater;
import com.evtator.smartcampus.communicine.adapter.MessageChatAdapter;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.RecordUploadUtil;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.utils.UploadRecordListener;
import com.evtator.smartcampus.view.HorizontalListView;
import com.evtator.smartcampus.view.SoftKeyBoardListener;
import com.evtator.smartcampus.view.VoiceRecordView;
import com.evtator.stomplib.StompClient;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendChatActivity extends NewBaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FriendChatActivity";
    private RecyclerView recyclerView;
    private TextView titleText;
    private ImageView msgSendBtn;
    private EditText msgEdit;
    private SwipeRefreshLayout refreshLayout;
    private MessageChatAdapter mAdapter;
    /**
     * Holds the messages oldest first. History pages are inserted at index 0, and sent or received
     * messages are appended at the end, so the last element is always the newest one shown.
     */
    private List<MessageBean> messageLists = new ArrayList<>();
    private FriendBean friendBean;
    /**
     * Read from GlobalMessageData in initView. It decides how the title, the sender name and the
     * user photo are built, and which unread-count broadcast is sent.
     */
    private boolean isFamily = false;
    /**
     * Forwarded as a string in every outgoing STOMP payload. In family mode it comes from the
     * global student bean; otherwise it comes from the friend's studentSid.
     */
    private int studentId = 0;
    /**
     * Input mode of the bottom bar. The voice button flips it between TEXT, where the edit box and
     * send button are visible, and AUDIO, where the hold-to-record hint is visible.
     */
    private String messageType = "TEXT";
    private static String TEXT = "TEXT";
    private static String AUDIO = "AUDIO";

    private ImageView voiceBtn;
    private TextView hintText;

    private TextView sendHint;
    private TextView cancleHint;

    private ImageView cancelImg;
    private RelativeLayout contentRl;
    private Timer myTimer;

    /**
     * Decides what happens to a finished recording: 0 means upload and send it, 1 means discard it
     * after the user slid up to cancel. The result listener resets it to 0.
     */
    private int touchType=0;
    /**
     * startTime and endTime are wall-clock milliseconds taken at press and release. Their
     * difference, in whole seconds, is the length reported for the voice message.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Seconds counted by the one-second timer in startRecord. Once it reaches 60, the timer stops
     * the recording by itself.
     */
    private int recordTime;
    private boolean isPermission = true;
    private String userPhoto;

    private Handler mHandler;
    /**
     * Directory under the app's internal files folder where the recorder writes its files.
     * onDestroy empties it.
     */
    private String mFilePath = "";
    private String recordPath;

    private AnimationDrawable animDrawable;
    /**
     * True from startPlayRecord until playEndOrFail. Taps, the keyboard, recording and onDestroy
     * check it so they can stop the current playback first.
     */
    private boolean isPlaying;
    private boolean isKeyBoardShow = false;

    private SortModel sortModel;
    private InputMethodManager imm;

    private SensorManager mSensorManager;
    private PowerManager  powerManager;

    private RecordManager recordManager;

    /**
     * A new player is created for each playback. playEndOrFail stops the most recent one.
     */
    private LMediaPlayerManger mediaPlayer;
    private AudioManager mAudioManager;
    /**
     * URL of the clip being played, kept so changeToReceiver can restart it on the earpiece.
     */
    private String mPath;

    private RelativeLayout voiceRl;

    /**
     * Taken from the "msgType" intent extra (default 0) and passed into every payload built by
     * send.
     */
    private int msgType = 0;
    private VoiceRecordView recordView;
    /**
     * Set only for family users chatting with a friend whose id is above 10000000, and passed to
     * the adapter when it is built.
     */
    private boolean isShowReadIcon = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_layout);
        Ext.fullScreen(this,false);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Must be set before any recording starts, because startRecord passes it to the recorder
        // as the output directory.
        mFilePath = this.getFilesDir()+"/record/";
        // Carries the delayed end-of-playback and replay runnables.
        // removeCallbacksAndMessages(null) in playEndOrFail and onDestroy cancels all of them at
        // once.
        mHandler = new Handler();
        initView();
    }

    /**
     * Created once in initView on API 21 and above, and left null below that, so the screen-off
     * and screen-on helpers do nothing on older devices.
     */
    private PowerManager.WakeLock wakeLock;

    @SuppressLint("InvalidWakeLockTag")
    private void initView() {
        // The receiver is registered on every create and unregistered in onDestroy. Those two
        // calls must stay paired.
        registerRefreshListener();
        friendBean = (FriendBean) getIntent().getSerializableExtra("friend_bean");
        msgType = getIntent().getIntExtra("msgType",0);
        Bundle bundle = getIntent().getExtras();
        // Sizes the top spacer view to the status bar height, so the title sits below the status
        // bar in full-screen mode.
        findViewById(R.id.common_title_v).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.getStatusBarHeight()));

        final RelativeLayout friendLayout = (RelativeLayout) findViewById(R.id.friend_list_rl);
        contentRl = (RelativeLayout) findViewById(R.id.content_rl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The content area starts 100dp from the top when the friend strip is visible and 50dp
        // otherwise. setFriendParams switches it to 100dp if the strip is shown later.
        params.setMargins(0, SizeUtils.dp2px(friendLayout.getVisibility() == View.VISIBLE ? 100 : 50), 0, 0);
        contentRl.setLayoutParams(params);

        // An intent of type "system_start" sets the global update flag before anything else loads.
        if (getIntent().getType()!=null&&getIntent().getType().equals("system_start")){
            GlobalMessageData.instance().setUpdateStatus(true);
        }
        ImageView titleBackBtn = (ImageView) findViewById(R.id.common_title_back_img_btn);
        titleBackBtn.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.common_title_text);
        recyclerView = (RecyclerView) findViewById(R.id.message_recycler_view);
        final ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(this);
        recyclerView.setLayoutManager(layoutManager);

        msgSendBtn = (ImageView) findViewById(R.id.msg_send_btn);
        msgEdit = (EditText) findViewById(R.id.msg_edit);

        msgSendBtn.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.msg_title_bag_color);
        refreshLayout.setOnRefreshListener(this);
        voiceBtn = (ImageView) findViewById(R.id.voice_btn);
        ImageView msgHintIv = (ImageView) findViewById(R.id.msg_hint_iv);

        isFamily = GlobalMessageData.instance().getUserType();

        if (isFamily) {
            // Friend ids above 10000000 are treated as a student offset. For example, friendId
            // 10000025 is matched against the student with sid 25, and its useSmartPhone value
            // decides whether the voice button stays visible.
            if (friendBean != null && friendBean.friendId > 10000000) {

                // The banner is 28% of the screen width minus 20dp. For example, on a 1080px-wide
                // screen at density 3 that gives (1080 − 60) × 28 / 100 = 285px.
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (screenWidth() - SizeUtils.dp2px(20)) * 28 / 100);
                params1.setMargins(SizeUtils.dp2px(10), SizeUtils.dp2px(10), SizeUtils.dp2px(10), 0);
                msgHintIv.setLayoutParams(params1);
                msgHintIv.setVisibility(View.VISIBLE);
                isShowReadIcon = true;
                if (SmartCampusApplication.mStudentDatas != null) {
                    for (StudentBean stuBean : SmartCampusApplication.mStudentDatas) {
                        if (stuBean.sid == friendBean.friendId - 10000000) {
                            if (stuBean.useSmartPhone != 1) {
                                voiceBtn.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
            studentId = GlobalMessageData.instance().getStudentBean().sid;
            if (InfoReleaseApplication.authenobjData!=null) {
                userPhoto = InfoReleaseApplication.authenobjData.portraitUrl;
            }
        } else {
            // For non-family users, the photo is the locally saved staff image when that file
            // exists, and the portrait URL otherwise.
            if (InfoReleaseApplication.authenobjData!=null) {
                String staffImageSavePath = InfoReleaseApplication.authenobjData.getStaffImageSavePath(this);
                if (staffImageSavePath != null && !staffImageSavePath.isEmpty()) {
                    File userImageFile = new File(staffImageSavePath);
                    if (userImageFile.exists()) {
                        userPhoto = staffImageSavePath;
                    } else {
                        userPhoto = InfoReleaseApplication.authenobjData.portraitUrl;
                    }
                } else {
                    userPhoto = InfoReleaseApplication.authenobjData.portraitUrl;
                }
                Log.e("run",userPhoto);
            }

            if (friendBean != null) {
                studentId = friendBean.studentSid;
            }
        }

        // Creates a proximity-screen-off wake lock. Holding it lets the screen go dark while the
        // phone is at the ear during earpiece playback.
        if (Build.VERSION.SDK_INT >= 21) {
            Log.i(TAG, "setScreenOff: 熄灭屏幕");
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                                                    "FriendChatActivity");
            }
        }

        imm =   (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // When the keyboard opens, the list scrolls to its end and any playing clip is stopped.
        // The flag is also kept so the voice button can close the keyboard.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                recyclerView.smoothScrollToPosition(messageLists.size());
                isKeyBoardShow = true;
                //音乐正在播放
                if (isPlaying) {
                    //播放结束或失败
                    playEndOrFail(1);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                isKeyBoardShow = false;
            }
        });

        HorizontalListView friendHListView = (HorizontalListView) findViewById(R.id.friend_list_lv);

        final String accessType = getIntent().getStringExtra("access_type");
        // A friend strip appears for non-family users who open the screen with a "sort_model"
        // bundle, or for the "call_Guestbook" access type. Friends with origin 2 are left out, and
        // the strip is shown only when at least two remain. The first remaining friend is
        // preselected.
        if(bundle != null && !isFamily){
            sortModel  = (SortModel) bundle.getSerializable("sort_model");
            if (sortModel !=null){
                final List<FriendBean> friendBeanList = new ArrayList<>();
                for (int i = 0; i < sortModel.friendBeans.size(); i++) {
                    if (sortModel.friendBeans.get(i).origin!=2) {
                        friendBeanList.add(sortModel.friendBeans.get(i));
                    }
                }
                if (friendBeanList.size() > 1) {
                    friendBeanList.get(0).isSelect = true;
                    friendLayout.setVisibility(View.VISIBLE);
                    setFriendParams();
                    final FriendIconAdater iconAdater = new FriendIconAdater(this, friendBeanList);
                    friendHListView.setAdapter(iconAdater);
                    friendHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Tapping the friend who is already selected does nothing. Any other
                            // tap makes that friend the only selected one, switches friendBean,
                            // and reloads the title and history through setFriendBeanData.
                            if (friendBeanList.get(position).isSelect){
                                return;
                            }
                            for (int i = 0; i < friendBeanList.size(); i++) {
                                if (i == position) {
                                    friendBeanList.get(i).isSelect = true;
                                } else {
                                    friendBeanList.get(i).isSelect = false;
                                }
                            }
                            iconAdater.notifyDataSetChanged();
                            friendBean = friendBeanList.get(position);
                            setFriendBeanData();
                        }
                    });
                }

            }
        }else if (accessType != null && accessType.equals("call_Guestbook")){
            sortModel  = (SortModel) bundle.getSerializable("sort_model");
            if (sortModel !=null){
                final List<FriendBean> friendBeanList = new ArrayList<>();
                for (int i = 0; i < sortModel.friendBeans.size(); i++) {
                    if (sortModel.friendBeans.get(i).origin!=2) {
                        friendBeanList.add(sortModel.friendBeans.get(i));
                    }
                }
                if (friendBeanList.size() > 1) {
                    friendBeanList.get(0).isSelect = true;
                    friendLayout.setVisibility(View.VISIBLE);
                    setFriendParams();
                    final FriendIconAdater iconAdater = new FriendIconAdater(this, friendBeanList);
                    friendHListView.setAdapter(iconAdater);
                    friendHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (friendBeanList.get(position).isSelect){
                                return;
                            }
                            for (int i = 0; i < friendBeanList.size(); i++) {
                                if (i == position) {
                                    friendBeanList.get(i).isSelect = true;
                                } else {
                                    friendBeanList.get(i).isSelect = false;
                                }
                            }
                            iconAdater.notifyDataSetChanged();
                            friendBean = friendBeanList.get(position);
                            setFriendBeanData();
                        }
                    });
                }

            }
        }
        // First load for the friend from the intent, or for the friend just preselected in the
        // strip.
        setFriendBeanData();

        voiceBtn.setOnClickListener(this);
        hintText = (TextView) findViewById(R.id.hint_text);
        voiceRl = (RelativeLayout) findViewById(R.id.voice_rl);
        // This id is taken from a different package's resource class than the rest of the layout
        // lookups.
        cancelImg = (ImageView) findViewById(com.evtator.smartband.R.id.cancel_btn);
        sendHint = (TextView) findViewById(R.id.send_hint);
        cancleHint = (TextView) findViewById(R.id.cancle_hint);
        hintText = (TextView) findViewById(R.id.hint_text);

        // Swipe-up distance that switches the recording into cancel mode: 78dp, which is 234px at
        // density 3.
        final int bottomH = DensityUtil.dip2px(this,78);
        recordView = (VoiceRecordView) findViewById(R.id.record_view);
        // Press starts recording, dragging up past bottomH toggles cancel mode, and release or
        // cancel stops recording. Returning true keeps the gesture's later events coming to this
        // listener.
        hintText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        touchType = 0;
                        sendHint.setVisibility(View.VISIBLE);
                        cancleHint.setVisibility(View.INVISIBLE);
                        startRecord();

                        break;
                    // 移动
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getY();
                        //上滑一定范围,手机屏幕坐标系从左上角开始
                        if (touchType == 0 && -moveY > bottomH) {
                            recordView.setBackgroundResource(R.drawable.voice_record_un_bg);
                            sendHint.setVisibility(View.INVISIBLE);
                            cancleHint.setVisibility(View.VISIBLE);
                            cancelImg.setImageResource(R.drawable.voice_cancel);
                            touchType = 1;
                            //当不上滑的时候
                        } else if (touchType == 1 && -moveY <= bottomH) {
                            recordView.setBackgroundResource(R.drawable.voice_record_bg);
                            sendHint.setVisibility(View.VISIBLE);
                            cancleHint.setVisibility(View.INVISIBLE);
                            cancelImg.setImageResource(R.drawable.voice_un_cancel);
                            touchType = 0;
                        }
                        break;

                    // 手指抬起
                    case MotionEvent.ACTION_UP:

                        if (!isPermission) {
                            isPermission = true;
                            return false;
                        }
                        // At 60 or more seconds the timer has already stopped the recording and
                        // hidden the overlay, so the release is not handled a second time.
                        if (recordTime>=60){
                            return false;
                        }
                        voiceRl.setVisibility(View.GONE);
                        voiceRl.setFocusable(false);
                        endTime = System.currentTimeMillis();
                        stopRecord();

                        break;
                    // 异常移动
                    case MotionEvent.ACTION_CANCEL:

                        if (!isPermission) {
                            isPermission = true;
                            return false;
                        }
                        voiceRl.setVisibility(View.GONE);
                        voiceRl.setFocusable(false);
                        // A system-cancelled gesture is always treated as a cancel, so the result
                        // listener does not upload the clip.
                        touchType = 1;
                        endTime = System.currentTimeMillis();
                        stopRecord();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Pushes the content area down to 100dp so the friend strip above it is not covered.
     */
    private void setFriendParams() {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, SizeUtils.dp2px(100), 0, 0);
        contentRl.setLayoutParams(params);
    }

    /**
     * Builds the title from the friend and then reloads the newest page. Family users see the
     * friend's name. Non-family users see "<student>的<relation>", with "家长" used in place of the
     * relation when the relation is empty; the student comes from sortModel when present,
     * otherwise from the friend's studentName. If studentName is empty, the friend's plain name is
     * shown instead.
     */
    private void setFriendBeanData(){

        if (isFamily) {
            if (friendBean!=null) {
                if (friendBean.name != null) {
                    titleText.setText(friendBean.name);
                }
            }
        } else {

            //判断来源
            if (sortModel!=null){
                if (friendBean.relation == null || friendBean.relation.equals("")) {
                    titleText.setText(sortModel.name + "的家长");
                } else {
                    titleText.setText(sortModel.name + "的" + friendBean.relation);
                }
            } else {
                if (friendBean != null) {
                    if ((friendBean.studentName == null || friendBean.studentName.isEmpty())
                            || (friendBean.relation == null || friendBean.relation.isEmpty())) {
                        if (friendBean.studentName == null || friendBean.studentName.isEmpty()) {
                            titleText.setText(friendBean.name);
                        } else if (friendBean.studentName != null && !friendBean.studentName.isEmpty()
                                && (friendBean.relation == null || friendBean.relation.isEmpty())) {
                            titleText.setText(friendBean.studentName + "的家长");
                        }

                    } else {
                        titleText.setText(friendBean.studentName + "的" + friendBean.relation);
                    }
                }
            }
        }
        if (friendBean != null) {
            getMessages(friendBean.friendId, 0);
        }

    }


    /**
     * 获取消息
     */
    private void getMessages(int friendId, int messageId) {
        boolean isRefresh = false;
        refreshLayout.setEnabled(false);
        if (!refreshLayout.isRefreshing()) {
            showProgressDialog();
        } else {
            isRefresh = true;
        }
        String messagesUrl = SmartCampusUrlUtils.getFriendMsgListUrl(friendId, messageId, 20);

        showProgressDialog();
        LogHelper.d("urlString=" + messagesUrl);
        final boolean finalIsRefresh = isRefresh;
        Net.instance().getJson(messagesUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                if (response == null) {
                    hideProgressDialog();
                    return;
                }

                List<MessageBean> messageBeans = new ArrayList<>();
                JSONArray jsonArray = response.optJSONArray("messages");

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (jsonArray.optJSONObject(i) != null) {
                            MessageBean messageBean = new MessageBean(jsonArray.optJSONObject(i));
                            messageBeans.add(messageBean);
                        }
                    }
                }
                // The page is reversed and inserted at the front. A response array [m3, m2, m1]
                // becomes m1, m2, m3 ahead of whatever was already loaded.
                Collections.reverse(messageBeans);
                if (messageId == 0) {
                    messageLists.clear();
                }
                messageLists.addAll(0, messageBeans);

                // The adapter is built lazily on the first successful load. After that, only its
                // icon and data are refreshed. The friend icon is portraitUrl when a sortModel is
                // present and photo otherwise.
                if (mAdapter == null) {
                    if (sortModel !=null){
                        mAdapter = new MessageChatAdapter(FriendChatActivity.this, messageLists, friendBean.portraitUrl, userPhoto,isShowReadIcon);
                    } else {
                        mAdapter = new MessageChatAdapter(FriendChatActivity.this, messageLists, friendBean.photo, userPhoto,isShowReadIcon);
                    }
                    mAdapter.setOnItemClickListener(new MessageChatAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view,final int position, VoiceEndPlayListener voiceEndPlayListener,boolean isRead,ImageView iv,ImageView unreadIcon) {
                            // Only AUDIO rows react to a tap. An expired clip shows a toast. A tap
                            // during playback just stops the playback, so the same row acts as a
                            // play/stop toggle.
                            if (messageLists.get(position).type != null && messageLists.get(position).type.equals("AUDIO")) {

                                    //已过期的消息不能播放
                                    if (messageLists.get(position).expired==1){

                                        ToastUtils.showShortToast("消息已过期！");
                                        return;
                                    }

                                //音乐正在播放
                                if (isPlaying) {
                                    //播放结束或失败
                                    playEndOrFail(1);
                                    return;
                                }

                                Log.e("FriendChatActivity","notUser"+isRead);
                                    //未播放过
                                if (isRead) {
                                    // A clip with no read time, either null or the literal "null",
                                    // is marked read in memory. The server update is posted to the
                                    // next looper turn, and the unread dot is hidden at once.
                                    if (messageLists.get(position).readTime == null || messageLists.get(position).readTime.equals("null")) {
                                        messageLists.get(position).read = 1;

                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                readAudioMessage(messageLists.get(position));
                                            }
                                        });
                                        if (unreadIcon != null)
                                            unreadIcon.setVisibility(View.GONE);
                                    }
                                }

                                    animDrawable = (AnimationDrawable) iv.getBackground();

                                    if (animDrawable != null) {
                                        animDrawable.start();
                                        Log.e("FriendChatActivity",messageLists.get(position).audioLength+"");
                                        // A fallback stop is scheduled one second after the clip's
                                        // nominal length. For example, a 5-second clip is stopped
                                        // after 6000ms even if the player never reports
                                        // completion.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                playEndOrFail(1);
                                            }
                                        }, (messageLists.get(position).audioLength+1) * 1000);
                                    }
                                    mAudioLength = (messageLists.get(position).audioLength+1) * 1000;
                                    startPlayRecord(messageLists.get(position).url);
                            }
                        }
                    });


                    mAdapter.setOnResendClickListener(new MessageChatAdapter.OnResendClickListener() {
                        @Override
                        public void onResendClick(View view, int position) {
                            resend(position);
                        }
                    });
                    recyclerView.setAdapter(mAdapter);

                } else {
                    if (sortModel!=null){
                        mAdapter.iconUrl = friendBean.portraitUrl;
                    }
                    mAdapter.notifyDataSetChanged();
                }
                // After loading an older page, the list scrolls to just past the inserted block;
                // with 20 new rows that is position 23. On a full load it scrolls to the end and
                // marks the newest message as read.
                if (finalIsRefresh) {
                    if (messageBeans.size()>0) {
                        recyclerView.smoothScrollToPosition(messageBeans.size() + 3);
                    }
                } else {
                    recyclerView.smoothScrollToPosition(messageLists.size());
                    if (messageLists.size()>0) {
                        readMessage(messageLists.get(messageLists.size()-1).messageId);
                    }
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                refreshLayout.setEnabled(true);
                hideProgressDialog();

            }
            @Override
            public void onError(String error) {
                ToastUtils.showLongToast(error);
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                refreshLayout.setEnabled(true);

                hideProgressDialog();
                // A failed full reload empties an existing list instead of leaving the previous
                // friend's messages on screen.
                if (mAdapter!=null && messageId == 0) {
                    messageLists.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * A URL containing "http" means the clip or text was already uploaded, so only the message is
     * sent again. A local path means the upload itself failed, so the file is uploaded again
     * first.
     */
    private void resend(final int position) {
        final MessageBean beanTag = messageLists.get(position);
         if (beanTag.url.contains("http")){
            boolean isSend = send(GlobalMessageData.instance().getUserid(), friendBean.friendId, beanTag.content,beanTag.type);
             Log.e(TAG,"isSend=="+isSend);
            if (!isSend){
                return;
            }
            messageLists.get(position).isFail = false;
            mAdapter.notifyDataSetChanged();
        } else {

             resendUploadFile(position);
        }
    }

    /**
     * Uploads the single local file again, then rewrites the bean's URL, fileId and JSON content
     * with the server's values before sending. The bean stays flagged isFail if either the upload
     * or the send fails.
     */
    private void resendUploadFile(final int position) {
        final MessageBean beanTag = messageLists.get(position);
        showProgressDialog();
        final List<String> fileList = new ArrayList<>();
        fileList.add(beanTag.url);
        RecordUploadUtil.uploadRecord(this, fileList, new UploadRecordListener() {
            @Override
            public void uploadAudioSuccessListener(List<String> fileList, List<Integer> fileIds) {
                if (fileList == null || fileList.size() < 1) {

                    return;
                }

                beanTag.url = fileList.get(0);
                beanTag.fileId = fileIds.get(0);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", beanTag.url);
                    jsonObject.put("time",beanTag.audioLength);
                    jsonObject.put("fileId", beanTag.fileId);
                    jsonObject.put("read", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String content = jsonObject.toString();
                beanTag.content = content;
                // "&" is written as "%26" before sending.
                String tempContent = content.replace("&", "%26");
                boolean isSend = send(GlobalMessageData.instance().getUserid(), friendBean.friendId, tempContent,beanTag.type);

                Log.e(TAG,"isSend=="+isSend);
                if (isSend) {
                    messageLists.get(position).isFail = false;
                } else {
                    messageLists.get(position).isFail = true;
                }
                mAdapter.notifyDataSetChanged();
                hideProgressDialog();
            }
            @Override
            public void uploadAudioErrorListener(String error) {

                Log.e(TAG,error==null?"":error);
                messageLists.get(position).isFail = true;
                mAdapter.notifyDataSetChanged();
                hideProgressDialog();
            }
        },194);
    }

    /**
     * Reports messages up to messageId as read for this friend. On success it broadcasts the
     * friend id so the unread counters elsewhere refresh, using the family or school action
     * according to isFamily. Errors are ignored.
     */
    private void readMessage(int messageId) {
        String updateMessageStatesUrl = SmartCampusUrlUtils.getReadMsgUrl(messageId, "YES", friendBean.friendId);
        LogHelper.d("urlString=" + updateMessageStatesUrl);
        Net.instance().getJson(updateMessageStatesUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);

                Intent intent = new Intent();
                intent.putExtra(MessageBundleKeyName.FRIEND_ID, friendBean.friendId);
                if (isFamily) {
                    intent.setAction(MessageBundleKeyName.ACTION_UNREAD_NUMBER);
                } else {
                    intent.setAction(MessageBundleKeyName.ACTION_SCHOOL_UNREAD_NUMBER);
                }
                sendBroadcast(intent);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Rewrites the clip's JSON content with read set to 1 and passes it in the update URL, with
     * "&" escaped as "%26". The second read call is made right away and does not wait for the
     * first request.
     */
    private void readAudioMessage(MessageBean messageBean) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", messageBean.url);
            jsonObject.put("time",messageBean.audioLength);
            jsonObject.put("fileId", messageBean.fileId);
            jsonObject.put("read", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = jsonObject.toString();
        String tempContent = content.replace("&", "%26");

        String updateMessageStatesUrl = SmartCampusUrlUtils.getUpdateContentUrl(messageBean.messageId, tempContent);
        LogHelper.d("urlString=" + updateMessageStatesUrl);
        Net.instance().getJson(updateMessageStatesUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
            }

            @Override
            public void onError(String error) {

            }
        });
        readAudioMessage2(messageBean.messageId);
    }

    private void readAudioMessage2(int messageId) {

        String updateMessageStatesUrl = SmartCampusUrlUtils.getReadbymsgUrl(messageId);
        LogHelper.d("readAudioMessage=" + updateMessageStatesUrl);
        Net.instance().getJson(updateMessageStatesUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("readAudioMessage=" + response);

            }

            @Override
            public void onError(String error) {
                LogHelper.e("readAudioMessage=" + error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_btn:
                if (messageType.equals(TEXT)) {
                    // Audio permission is requested only above API 22, where runtime permissions
                    // apply. The mode switch goes ahead whether or not the request is granted.
                    if(Build.VERSION.SDK_INT > 22) {
                        permissionForM();
                    }
                    voiceBtn.setImageResource(R.drawable.text_switch);
                    msgSendBtn.setVisibility(View.INVISIBLE);
                    msgEdit.setText("");
                    msgEdit.setVisibility(View.INVISIBLE);
                    messageType = AUDIO;
                    hintText.setVisibility(View.VISIBLE);
                    // toggleSoftInput closes the keyboard here only because the keyboard listener
                    // reported it as open.
                    if (isKeyBoardShow){
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else if (messageType.equals(AUDIO)) {
                    voiceBtn.setImageResource(R.drawable.voice_switch);
                    msgSendBtn.setVisibility(View.VISIBLE);
                    msgEdit.setVisibility(View.VISIBLE);
                    messageType = TEXT;
                    hintText.setVisibility(View.GONE);
                }

                break;

            case R.id.msg_send_btn:
                String text = String.valueOf(msgEdit.getText());

                // Empty input is ignored. The local copy is appended only when send reports that a
                // STOMP client existed, and the edit box is cleared only in that case.
                if (!text.isEmpty()) {

                    MessageBean messageBean = new MessageBean();
                    messageBean.fromUserId = GlobalMessageData.instance().getUserid();
                    messageBean.content = text;
                    messageBean.createTime = TimeUtils.getNowTimeString();


                    boolean isSend = send(GlobalMessageData.instance().getUserid(), friendBean.friendId, text,"TEXT");
                    if (isSend) {
                        messageLists.add(messageBean);
                        setAdapter();
                        recyclerView.smoothScrollToPosition(messageLists.size());
                        msgEdit.setText("");
                    }

                }

                break;
            case R.id.common_title_back_img_btn:
                setResult(RESULT_OK,null);
                finish();
                break;
        }
    }

    /**
     * Sets the global data-change flag, then sends a JSON frame built from the sender, receiver,
     * text, student id, type, msgType, photo and name. The result only reports whether a client
     * was available, because subscribe() is called without handlers. In family mode, the name
     * comes from the last student whose sid matches the global student, formatted as
     * "<empName>的<relation>".
     */
    public boolean send(final int fromUserId, final int toUserId, final String text,String type) {
        GlobalMessageData.instance().setDataChange(true);
        StompClient stomp = GlobalMessageData.instance().getStomp();
        if (stomp == null) {
            ToastUtils.showShortToast(R.string.msg_send_error);
            return false;
        }
        String userPhoto;
        String userName = null;
        if (isFamily) {
            userPhoto = InfoReleaseApplication.authenobjData.portraitUrl;
            if (SmartCampusApplication.mStudentDatas != null) {
                for (StudentBean stuBean : SmartCampusApplication.mStudentDatas) {
                    if (stuBean.sid == GlobalMessageData.instance().getStudentBean().sid) {
                        userName = stuBean.empName + "的" + stuBean.relation;
                    }
                }
            }
        } else {
            userPhoto = InfoReleaseApplication.authenobjData.portraitUrl;
            userName = InfoReleaseApplication.authenobjData.realName;
        }

        stomp.send(SmartCampusUrlUtils.getMsgSendUrl(),
                SmartCampusUrlUtils.getMsgAudioContentJson(fromUserId, toUserId, text, String.valueOf(studentId),type, msgType, userPhoto, userName))
                .subscribe();

        return true;
    }

    /**
     * Sends the same way as send but builds the payload with getVideoMsgJson. It does not set the
     * data-change flag.
     */
    public boolean sends(final int fromUserId, final int toUserId, final String text) {
        StompClient stomp = GlobalMessageData.instance().getStomp();
        if (stomp == null) {
            ToastUtils.showShortToast(R.string.msg_send_error);
            return false;
        }


        stomp.send(SmartCampusUrlUtils.getMsgSendUrl(),
                SmartCampusUrlUtils.getVideoMsgJson(fromUserId, toUserId, text, String.valueOf(studentId)))
                .subscribe();

        return true;
    }


    private void registerRefreshListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MessageBundleKeyName.ACTION_MESSAGE_DATA);
        registerReceiver(broadcastReceiver, filter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only messages from the current friend are appended. messageIdTag remembers the last
            // accepted id, so a repeat broadcast of id 42 right after id 42 is dropped. Each
            // accepted message is marked read immediately. The data-change flag is set for every
            // message broadcast, even ones from other friends.
            if (action.equals(MessageBundleKeyName.ACTION_MESSAGE_DATA)) {
                MessageBean messageBean = (MessageBean)intent.
                        getSerializableExtra(MessageBundleKeyName.MESSAGE_BEAN);
                if (friendBean.friendId == messageBean.fromUserId && messageIdTag != messageBean.messageId) {
                    messageIdTag = messageBean.messageId;
                    messageLists.add(messageBean);
                    setAdapter();
                    readMessage(messageLists.get(messageLists.size()-1).messageId);
                }
                GlobalMessageData.instance().setDataChange(true);
            }
        }
    };
    private int messageIdTag = 0;

    /**
     * On what == 1, hides the recording overlay and, unless the recording was cancelled, uploads
     * recordPath with a fixed length of 60 seconds.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what==1){

                voiceRl.setVisibility(View.GONE);
                voiceRl.setFocusable(false);
                //上传录音
                if (touchType==0){
                    List<String> strings = new ArrayList<>();
                    strings.add(recordPath);
                    uploadFile(strings,60);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {

        // Pending playback timers are removed first, so none of them fires against a destroyed
        // screen during teardown.
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        }catch (Exception e){

        }
        if (mSensorManager!=null&&sensorEventListener!=null){
            mSensorManager.unregisterListener(sensorEventListener);
            sensorEventListener = null;
            mSensorManager = null;
        }
        if (isPlaying){
            playEndOrFail(1);
        }

        unregisterReceiver(broadcastReceiver);
        // Deletes the recordings under mFilePath but keeps the folder itself.
        if (mFilePath!=null) {
            File fe = new File(mFilePath);
            deleteAllFiles(fe);
        }
        super.onDestroy();
    }

    /**
     * Depth-first: each subdirectory is emptied before it is deleted. A root that does not exist,
     * or that cannot be listed, gives a null array and nothing happens. The root itself is never
     * deleted.
     */
    public static void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {
                        try {
                            f.delete();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }
    @Override
    public void onRefresh() {
        // Pulling down asks for the page older than the first loaded message. With an empty list
        // there is no anchor id, so the spinner is simply stopped.
        if (messageLists != null && messageLists.size() != 0) {
            getMessages(friendBean.friendId, messageLists.get(0).messageId);
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setEnabled(true);
        }
    }


    private void startRecord() {
        if (isPlaying){
            playEndOrFail(1);
        }
        // The timer runs first at 0ms and then every 1000ms. Each run adds one second, so
        // recordTime reaches 60 after about 60 seconds, and the next run stops the recording from
        // the timer thread. View changes are posted back to the UI thread.
        recordTime=0;
        myTimer= new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recordTime>=60){
                    endTime = System.currentTimeMillis();
                    stopRecord();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceRl.setVisibility(View.GONE);
                            voiceRl.setFocusable(false);
                        }
                    });
                    myTimer.cancel();
                    myTimer.purge();
                    return ;

                }
                recordTime++;
            }
        }, 0, 1000);
        // The recorder is set up on every start: MP3 format, 16000 Hz sample rate, encoding config
        // 9, and mFilePath as the output folder.
        recordManager = RecordManager.getInstance();
        recordManager.init(getApplication(), false);

        recordManager.changeFormat(RecordConfig.RecordFormat.MP3);
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setSampleRate(16000));
        recordManager.changeRecordConfig(recordManager.getRecordConfig().setEncodingConfig(9));

        //修改录音保存路径;
        recordManager.changeRecordDir(mFilePath);

        recordManager.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                recordPath = result.getAbsolutePath();
                // The length is taken from the press and release timestamps, not from the timer.
                // Whole seconds must exceed 2, so 2900ms truncates to 2 and shows the "too short"
                // toast. Lengths over 60 are sent as 60.
                int recordTime = (int) ((endTime - startTime) / 1000);
                if (recordTime > 2) {
                    if (touchType == 0) {

                        List<String> strings = new ArrayList<>();
                        strings.add(recordPath);
                        int lengthTime = (int) (endTime-startTime)/1000;
                        uploadFile(strings,lengthTime>60?60:lengthTime);
                    }
                } else {
                    Toast toast=Toast.makeText(FriendChatActivity.this, "录音时间太短,请长按录音!",
                            Toast.LENGTH_LONG);
                    toast.show();

                }
                // Always returns to send mode after a result, so the next recording is not
                // cancelled by leftover state.
                touchType = 0;
            }
        });

        recordManager.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {

            }

            @Override
            public void onError(String error) {

            }
        });
        recordManager.start();

        recordManager.setRecordSoundSizeListener(new RecordSoundSizeListener() {
            @Override
            public void onSoundSize(int db) {
                // Loudness is shifted down by 50 before being passed to the waveform view.
                recordView.setDb(db-50);
            }
        });
        recordView.start();
        voiceRl.setVisibility(View.VISIBLE);
        voiceRl.setFocusable(true);
        recordView.setBackgroundResource(R.drawable.voice_record_bg);
        // Set last, after the recorder and overlay have started.
        startTime = System.currentTimeMillis();
    }


    /**
     *停止录音
     */
    public void stopRecord() {
        // Safe to call twice, for example by the timer and then by the release. The second call
        // finds recordManager null and only resets touchType, since no result callback will follow
        // to reset it.
        if (myTimer!=null) {
            myTimer.cancel();
            myTimer.purge();
        }
        if (recordManager!=null) {
            recordManager.stop();
            recordManager = null;
        } else {
            touchType = 0;
        }
        recordView.close();
    }

    /**
     * beanTag is a local placeholder that is added only when the upload fails. Because its URL is
     * a file path without "http", a later resend goes through resendUploadFile. On success, a new
     * bean with the server URL and JSON content is sent and appended, and it is flagged isFail if
     * no STOMP client existed.
     */
    private void uploadFile(final List<String> fileList, final int audioLength) {

        showProgressDialog();
        final MessageBean beanTag = new MessageBean();
        beanTag.fromUserId = GlobalMessageData.instance().getUserid();
        beanTag.url = fileList.get(0);
        beanTag.createTime = TimeUtils.getNowTimeString();
        beanTag.type = "AUDIO";
        beanTag.audioLength = audioLength<=60?audioLength:60;
        RecordUploadUtil.uploadRecord(this, fileList, new UploadRecordListener() {
            @Override
            public void uploadAudioSuccessListener(List<String> fileList, List<Integer> fileIds) {
                if (fileList == null || fileList.size() < 1) {

                    return;
                }

                final MessageBean messageBean = new MessageBean();
                messageBean.fromUserId = GlobalMessageData.instance().getUserid();
                messageBean.url = fileList.get(0);
                messageBean.fileId = fileIds.get(0);
                messageBean.createTime = TimeUtils.getNowTimeString();
                messageBean.type = "AUDIO";
                messageBean.audioLength = audioLength<=60?audioLength:60;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("url", messageBean.url);
                    jsonObject.put("time",messageBean.audioLength);
                    jsonObject.put("fileId", messageBean.fileId);
                    jsonObject.put("read", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String content = jsonObject.toString();
                messageBean.content = content;
                boolean isSend = send(GlobalMessageData.instance().getUserid(), friendBean.friendId, content,messageBean.type);

                Log.e(TAG,"isSend=="+isSend);
                if (!isSend) {
                    messageBean.isFail = true;
                }
                messageLists.add(messageBean);
                setAdapter();
                hideProgressDialog();

            }

            @Override
            public void uploadAudioErrorListener(String error) {

                Log.e(TAG,error==null?"":error);
                beanTag.isFail = true;
                messageLists.add(beanTag);
                setAdapter();
                hideProgressDialog();
            }
        },194);
    }
    /**
     * Builds the adapter if the history load has not done so yet, using the friend's photo as the
     * icon. It then refreshes the list and scrolls to the newest message. Row taps behave like
     * those set up in getMessages.
     */
    private void setAdapter() {
        if (mAdapter==null){
            mAdapter = new MessageChatAdapter(FriendChatActivity.this, messageLists, friendBean.photo, userPhoto,isShowReadIcon);
            mAdapter.setOnItemClickListener(new MessageChatAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view,final int position, VoiceEndPlayListener voiceEndPlayListener,boolean isRead,ImageView iv,ImageView unreadIcon) {
                    if (messageLists.get(position).type.equals(AUDIO)) {

                        //已过期的消息不能播放
                        if (messageLists.get(position).expired==1){

                            ToastUtils.showShortToast("消息已过期！");
                            return;
                        }
                            //音乐正在播放
                            if (isPlaying) {
                                //播放结束或失败
                                playEndOrFail(1);
                                return;
                            }

                            //未播放过
                            if (isRead) {
                                if (messageLists.get(position).readTime == null || messageLists.get(position).readTime.equals("null")) {
                                    messageLists.get(position).read = 1;

                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            readAudioMessage(messageLists.get(position));
                                        }
                                    });
                                    if (unreadIcon != null)
                                        unreadIcon.setVisibility(View.GONE);
                                }
                            }

                            animDrawable = (AnimationDrawable) iv.getBackground();

                            if (animDrawable != null) {
                                animDrawable.start();
                                Log.e("FriendChatActivity",messageLists.get(position).audioLength+"");
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playEndOrFail(1);

                                    }
                                }, (messageLists.get(position).audioLength+1) * 1000);
                            }
                            startPlayRecord(messageLists.get(position).url);
                    }
                }
            });

            mAdapter.setOnResendClickListener(new MessageChatAdapter.OnResendClickListener() {
                @Override
                public void onResendClick(View view, int position) {
                    resend(position);
                }
            });

        }
        mAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(messageLists.size());
    }
    /**
     * Starts listening to the sensor of type 8 for the length of this playback, creates a fresh
     * player, and marks the screen as playing. Completion is routed to playEndOrFail(1).
     */
    private void startPlayRecord(String path) {
        if (path == null) {
            return;
        }

        Log.e(TAG,"StartPlay   path=="+path);
        if (path!=null) {
            mPath = path;
            mSensorManager.registerListener(sensorEventListener, mSensorManager.getDefaultSensor(8), SensorManager.SENSOR_DELAY_NORMAL);
            mediaPlayer = new LMediaPlayerManger(FriendChatActivity.this);
            mediaPlayer.playMusic(1, path, new LMediaPlayerManger.PlayMusicCompleteListener() {
                @Override
                public void playMusicStart(int time) {

                }

                @Override
                public void playMusicComplete(int time) {
                    Log.e("playEndOrFail","---3");
                    playEndOrFail(1);

                }
            });
            isPlaying = true;
        }
    }

    /**
     * Status 2 is used by changeToReceiver. It stops the player but keeps the wake lock and the
     * sensor listener, so the replay can continue on the earpiece. Both statuses reset the
     * animation and clear every mHandler callback, including the fallback stop. With status 1 and
     * nothing playing, the method returns before touching the player.
     */
    public void playEndOrFail(int status) {

        //切换到听筒重新播放时=2，其余结束播放=1
        Log.e(TAG,"EndPlay");
        if (animDrawable!=null){

            animDrawable.selectDrawable(0);
            animDrawable.stop();
            mHandler.removeCallbacksAndMessages(null);
        }

        if (status!=2){
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                }catch (Exception e){

                }
            }
            if (mSensorManager!=null&&sensorEventListener!=null) {
                mSensorManager.unregisterListener(sensorEventListener);
            }
            //如果没播放
            if (!isPlaying){
                return ;
            } else {
                //换成未播放状态
                isPlaying = false;
            }

        } else {

            if (isPlaying){
                //换成未播放状态
                isPlaying = false;
            }
        }
        mediaPlayer.stopMediaPlayer();
    }

    /**
     * A first reading of exactly 0.0 routes audio to the earpiece and darkens the screen. Any
     * other reading returns to the speaker.
     */
    SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {

            if(0.0 == event.values[0]){

                changeToReceiver();

            } else {
                changeToSpeaker();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Requests recording and storage permission together when either one is missing, using request
     * code 0.
     */
    private void permissionForM() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            //进入到这里代表没有权限.

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

    }

    @Override
    public int screenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * Playback length in milliseconds plus one second, stored when a row from the history adapter
     * starts playing.
     */
    private int mAudioLength;
    /**
     * Lets the screen back on and restores normal-mode speaker output.
     */
    public void changeToSpeaker() {

        setScreenOn();
        if(null == mAudioManager){
            return;
        }

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);


    }

    /**
     * Routes audio to the earpiece in communication mode (API 11 and above), and darkens the
     * screen through the wake lock. A clip that is playing is stopped with status 2, its animation
     * is restarted, and it is replayed from the start 2000ms later.
     */
    public void changeToReceiver() {

        setScreenOff();
        if(null == mAudioManager){
            return;
        }

        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
        setVolumeControlStream(AudioManager.MODE_NORMAL);
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        if (isPlaying){

            if (mPath!=null){

                playEndOrFail(2);
                if (animDrawable!=null){
                    animDrawable.start();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        startPlayRecord(mPath);

                    }
                }, 2000);
            }
        }

    }


    @SuppressLint("InvalidWakeLockTag")
    private void setScreenOff() {
        if (Build.VERSION.SDK_INT >= 21) {

            Log.i(TAG, "setScreenOff: 熄灭屏幕");
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    return;
                } else {
                    // The lock is acquired with a 10-minute timeout, so it cannot stay held
                    // indefinitely. A lock that is already held is left as it is.
                    wakeLock.acquire(10 * 60 * 1000L); /*10 minutes*/
                }
            }
        }
    }

    private void setScreenOn() {
        Log.i(TAG, "setScreenOff: 点亮屏幕");
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                return;
            }
            // With reference counting turned off, one release drops the lock no matter how many
            // acquires came before it.
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }
}

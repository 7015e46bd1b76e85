/*
 * Keeps a STOMP connection to the message server for the signed-in user and turns what arrives on
 * the private topic into app broadcasts, status-bar notifications and call screens. Plain chat
 * messages are rebroadcast and, while the app is not in front, notified. Command messages drive
 * meeting and video-call flows, and replies such as heartbeat, busy or accept go back over the
 * same connection. Call state is shared through the GlobalMessageData and GlobalCallRecordsData
 * singletons. Two countdown timers end a call when invites or status reports stop arriving, a
 * registered receiver takes call events from other components, and a closed connection is rebuilt
 * after five seconds.
 */
package com.evtator.smartcampus.communicine;

import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.evtator.inforelease.net.GlobalNetInfo;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.smartband.R;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.agora.VideoCallActivity;
import com.evtator.smartcampus.communicine.json.CallBean;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.parentsMeeting.ParentsMeetingCallActivity;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.PasswordUtils;
import com.evtator.smartcampus.utils.SystemDeviceUtil;
import com.evtator.smartcampus.utils.SystemUtils;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.CommonSelectSimpleDialog;
import com.evtator.stomplib.Stomp;
import com.evtator.stomplib.StompClient;
import com.evtator.stomplib.dto.StompHeader;

import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/*
 * 消息服务
 * 1.监听stomp的连接状态
 * 2.监听消息broadcast接收
 * 3.发通知栏消息提醒
 * */
public class MessageService extends Service {
    private static String TAG= MessageService.class.getSimpleName();
    private UserInfoData mUserInfoData;
    /**
     * Both fields hold the same system NotificationManager. manager posts chat and missed-call
     * notices on channel channelId; manager2 posts incoming-call notices on channelId2 and cancels
     * them.
     */
    private NotificationManager manager, manager2;
    /**
     * notifyId (2) is the missed-call notice. notifyId2 (3) is shared by chat-message and
     * incoming-call notices, so posting either one replaces whichever is shown under that id, and
     * cancelling notifyId2 removes it.
     */
    private static int notifyId = 2, notifyId2 = 3;
    private String channelId, channelId2;
    /**
     * Room id of the last locked-screen call taken on brand types 3 and 4. While it matches, a
     * repeat invite for that room is dropped. startVideoLocalApp resets it after its 2 s check,
     * and startLocalVideoNotification resets it 15 s after posting.
     */
    private String roomIdTag = "";
    /**
     * isReport blocks a second call-record report within 3 s of reportCallRecord. isRecept is set
     * by the RECEPT broadcast and cleared by UN_RECEPT, so a receipt from this account's own id is
     * ignored once this device has accepted. isStopCall tells the pending 2 s check in
     * startVideoLocalApp that the call was cancelled.
     */
    private boolean isReport,isRecept, isStopCall, isShowErrorHint;
    private KeyguardManager km;
    /**
     * Keyguard lock taken by wakeAndUnlock. It stays non-null only until the screen next goes off.
     */
    private KeyguardManager.KeyguardLock kl;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    /**
     * Created on the first invite and later reset and restarted. It fires 15 s after the last
     * invite, but only ends a call that has not connected.
     */
    private CountDownTimerSupport mTimer;//呼叫流程超时控制
    /**
     * Created on first use and restarted by each accept, each status report addressed to this
     * user, and each RESET_ERROR_TIMEOUT broadcast. After 18 s without any of these it ends the
     * call with error code 2. The END_VIDEO_CALL broadcast stops both timers.
     */
    private CountDownTimerSupport mTimer2;//长链接异常断开超时控制
    private PowerKeyObserver mPowerKeyObserver;
    boolean isRecordCallTag = false;
    boolean isAllowRebinding = false;
    private String appVerison = "";
    private ScreenListener screenListener;
    /**
     * True for 5 s after initStomp starts, and any initStomp call in that window returns at once.
     * Bursts of close events or token refreshes therefore build one client, not several.
     */
    private boolean initStompType = false;
    private String notificText="";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound. Other components talk to it through
        // broadcasts and the shared singletons instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate again and so reconnects. The intent, flags and id are not read.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int c = android.os.Build.VERSION.SDK_INT;
        // Clears the flag that stops a second call screen for the same room, so the first invite
        // after the service starts is not taken as already shown.
        GlobalMessageData.instance().setStartCallActivity(false);
        // Starts the first connection as type 0, the only type that reports unread counts when the
        // connection opens. The receiver is registered next, so it can take call events from other
        // components.
        initStomp(0);
        registerRefreshListener();//接收其他组件的广播
        mUserInfoData = new UserInfoData(this);
        mPowerKeyObserver = new PowerKeyObserver(this);
        // A short power-key press records lock-screen status 2, and unlocking records 1.
        // reportCallRecord sends the latest value with each call record.
        mPowerKeyObserver.setHomeKeyListener(new PowerKeyObserver.OnPowerKeyListener() {
            @Override
            public void onPowerKeyPressed() {
                GlobalCallRecordsData.instance().setLockScreenStatus(2);//电源键短按
            }
        });
        mPowerKeyObserver.startListen();
        // Read once here and sent with every call report.
        appVerison = getVersionName();
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }
            @Override
            public void onScreenOff() {
                // Undoes wakeAndUnlock's disableKeyguard when the screen turns off, so the lock
                // screen is back on the next wake and the lock is not held twice.
                if (kl != null) {
                    kl.reenableKeyguard();
                    kl = null;
                }
            }
            @Override
            public void onUserPresent() {
                GlobalCallRecordsData.instance().setLockScreenStatus(1);//解锁状态
            }
        });
    }

    /**
     * Client of the current connection. initStomp sets it, and ERROR, CLOSED and onDestroy null
     * it. send() does not use this field; it uses the client published to GlobalMessageData on
     * OPENED.
     */
    StompClient mStompClient;//stomp链接客户端
    /**
     * 初始化stomp
     * @param type: 0初始化 1刷新令牌重新链接
     */
    final void initStomp(final int type) {
        // Builds a new client and connects it, then makes sure both notification channels exist.
        // type is passed through to connectStomp, where only 0 leads to the unread-count report on
        // open. A call within 5 s of the last accepted one returns here and does nothing.
        if(initStompType){
            return;
        }
        initStompType = true;
        // A posted runnable clears the flag, so the guard lasts 5 s from this call whether or not
        // the connection opens in that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initStompType = false;
            }
        },5000);
        Log.e(TAG,"initStomp-----");
        // 50 s connect and read timeouts for the WebSocket. The STOMP heartbeats set in
        // connectStomp are 100 s in each direction.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(50000, TimeUnit.MILLISECONDS)
                .readTimeout(50000, TimeUnit.MILLISECONDS)
                .build();
        // The handshake headers stay empty. The auth token goes in the STOMP CONNECT headers built
        // at the end of connectStomp.
        HashMap<String, String> headers = new HashMap<>();
        mStompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, SmartCampusUrlUtils.getMsgStompUrl(), headers, okHttpClient);
        // Disposes the subscriptions held for any earlier client before connectStomp subscribes to
        // the new one.
        resetSubscriptions();
        connectStomp(type);
        //推送通知
        manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel for chat messages and missed-call notices. On API 26 and later, creating a
        // channel whose id already exists does not change its sound or raise its importance, so
        // repeated initStomp calls leave it as the user set it.
        channelId = "smart";
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, "smart", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        //推送视频通话通知
        manager2 = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        channelId2 = "evtator_phone_backup";
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel's sound cannot be changed once the channel exists. So the old
            // "evtator_phone" channel is deleted, and a channel under a new id gets the ring tone.
            // It is created only if absent, so settings the user changed on it are kept.
            NotificationChannel tempchannel = manager.getNotificationChannel("evtator_phone");
            // An android.resource URI made of the package name and the raw resource id of the ring
            // tone. The channel plays this URI as its sound.
            String audiopath = "android.resource://" + getPackageName() + "/" + R.raw.videocallring;
            LogHelper.d("path:" + audiopath);
            if(tempchannel != null) {
                LogHelper.d("channel is not null");
                manager.deleteNotificationChannel("evtator_phone");
            }
            if(manager.getNotificationChannel(channelId2) == null) {
                // High importance, with badge, lights and vibration enabled. These settings take
                // effect only when the channel is first created here.
                NotificationChannel channel = new NotificationChannel(channelId2, "智慧电话", NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                channel.setSound(Uri.parse(audiopath),null);
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.canBypassDnd();
                channel.setShowBadge(true);
                manager2.createNotificationChannel(channel);
                LogHelper.d("create notification channel:" + channel.getId());
            }
        }
    }

    /**
     * 程序在内存清理的时候执行
     */
    @Override
    public void onDestroy() {
        // Undoes onCreate. It disconnects and drops the client, disposes the lifecycle and topic
        // subscriptions, and unregisters the receiver, the power-key observer and the screen
        // listener.
        Log.e(TAG, "MessageService onDestroy");
        if (mStompClient != null) {
            mStompClient.disconnect();
            mStompClient = null;
        }
        resetSubscriptions();
        unregisterReceiver(broadcastReceiver);
        mPowerKeyObserver.stopListen();
        screenListener.unregisterListener();
        super.onDestroy();
    }
    /**
     * 链接stomp
     * @param type 0初始化 1刷新令牌重新链接
     */
    public void connectStomp(final int type) {
        // Asks for 100 s heartbeats both ways. A missed server heartbeat is only logged below; a
        // reconnect is scheduled only by the CLOSED branch.
        mStompClient.withClientHeartbeat(100_000).withServerHeartbeat(100_000);
        // Disposes subscriptions from an earlier connectStomp call before the new lifecycle and
        // topic subscriptions are added to a fresh composite.
        resetSubscriptions();
        //链接 订阅者
        Disposable dispLifecycle = mStompClient.lifecycle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    // Events arrive on the main thread because of observeOn. This switch, the
                    // Handlers it creates and the broadcast receiver therefore share one thread,
                    // and the plain boolean flags need no locking.
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            //连接成功
                            GlobalMessageData.instance().setStomp(mStompClient);
                            Intent intent = new Intent();
                            intent.setAction("stomp_connection");
                            sendBroadcast(intent);
                            Log.e(TAG, "Stomp connection opened");
                            String time = TimeUtils.getNowTimeString();
                            GlobalCallRecordsData.instance().setStompConnectTime(time);
                            // Only an initial connection (type 0) with user type true reports
                            // unread counts, 6 s after opening. The reconnect scheduled after a
                            // close passes type 1 and skips it.
                            if(type==0&&GlobalMessageData.instance().getUserType()) {//刷新令牌不需要上报
                                //延时6S上报
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendUnreadMessageNumber();
                                    }
                                }, 6000);
                            }
                            break;
                        case ERROR:
                            // The client is dropped and unpublished, so send() returns false from
                            // now on. No reconnect is scheduled in this branch.
                            Log.e(TAG, "Stomp connection error");
                            if (mStompClient != null) {
                                mStompClient.disconnect();
                                mStompClient = null;
                            }
                            GlobalMessageData.instance().setStomp(null);
                            break;
                        case FAILED_SERVER_HEARTBEAT:
                            Log.e(TAG, "Stomp connection failed_server_heartbeat");
                            break;
                        case CLOSED:
                            // A CLOSED event sets this flag, and the scheduled reconnect clears
                            // it. So each close schedules one 5 s reconnect; closes before that
                            // reconnect runs return here.
                            if (isAllowRebinding == true) {
                                return;
                            }
                            isAllowRebinding = true;
                            Log.e(TAG, "Stomp connection closed");
                            // Disconnects before dropping the reference, and unpublishes the
                            // client. send() returns false until the new connection opens.
                            if (mStompClient != null) {
                                mStompClient.disconnect();
                                mStompClient = null;
                            }
                            GlobalMessageData.instance().setStomp(null);//关闭 stomp
                            //5秒后重新初始化连接
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isAllowRebinding = false;
                                    initStomp(1);
                                }
                            }, 5000);
                            break;
                    }
                });
        // Kept in the composite so resetSubscriptions and onDestroy can dispose it.
        compositeDisposable.add(dispLifecycle);

        //订阅 私人消息
        Disposable dispTopic = mStompClient.topic(SmartCampusUrlUtils.getPrivateMsgUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(topicMessage -> {
                    // Every payload is handled inside this try. Bad JSON or a failing step is
                    // logged and only that message is lost. Without the catch, an exception thrown
                    // in onNext would end the RxJava stream, and no more messages would arrive.
                    try {
                    Log.e(TAG, "msg: " + topicMessage.getPayload());
                    MessageBean mBean = new MessageBean(new JSONObject(topicMessage.getPayload()));//接收消息
                    // createTime is set to the local time the message was received. It is not a
                    // server value.
                    mBean.createTime = TimeUtils.getNowTimeString();
                    // Messages from another user addressed to this user take this branch. Messages
                    // whose sender is this user's own id fall through to the else-if chain after
                    // the block.
                    if (mBean.fromUserId != GlobalMessageData.instance().getUserid()
                            && mBean.toUserId == GlobalMessageData.instance().getUserid()) {
                        // Content without cmd= is a chat or system message. It is rebroadcast
                        // after 100 ms, and the unread counts are refreshed after 5 s. A
                        // notification is added only when isRunForeground returns false.
                        if(!mBean.content.contains("cmd=")){//系统消息
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setAction(MessageBundleKeyName.BROADCAST_MSG);
                                    intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, mBean);
                                    sendBroadcast(intent);
                                }
                            }, 100);
                            //刷新未读数
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Payloads containing edu#origin#1 refresh the school unread
                                    // count and, further down, take the branch that opens the
                                    // contacts screen. All other payloads refresh the general
                                    // count.
                                    if (topicMessage.getPayload().contains("edu#origin#1")) {
                                        sendUnreadSchoolMessageNumber();
                                    } else {
                                        sendUnreadMessageNumber();
                                    }
                                }
                            }, 5000);
                            if (!SystemUtils.isRunForeground(this)) {
                                FriendBean friendBean = new FriendBean();
                                friendBean.friendId = mBean.fromUserId;
                                friendBean.fromName = mBean.fromName;
                                friendBean.fromPhoto = mBean.fromPhoto;
                                if(topicMessage.getPayload().contains("edu#origin#1")){
                                    String pactivityName = "";
                                    // If the top activity is one of the three messaging screens,
                                    // it is finished and isHideNumber reset before the
                                    // notification is built. For the chat screen, the delayed call
                                    // 200 ms later finishes whatever activity is current then,
                                    // which need not be the chat screen.
                                    if (SmartCampusApplication.currentActivity() != null && SmartCampusApplication.currentActivity().getLocalClassName() != null) {
                                        pactivityName = SmartCampusApplication.currentActivity().getLocalClassName();
                                    }
                                    if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CampusContactsActivity"
                                            .equals(pactivityName)) {
                                        //直接关闭上个界面
                                        SmartCampusApplication.isHideNumber = false;
                                        SmartCampusApplication.currentActivity().finish();
                                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CommunicineActivity"
                                            .equals(pactivityName)) {
                                        SmartCampusApplication.isHideNumber = false;
                                        SmartCampusApplication.currentActivity().finish();
                                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.FriendChatActivity"
                                            .equals(pactivityName)) {
                                        //直接关闭上个界面
                                        SmartCampusApplication.isHideNumber = false;
                                        SmartCampusApplication.currentActivity().finish();
                                        //延时关闭是因为新开main activity 和关闭 FriendChatActivity 同时执行时，后启动获 finishing 关闭。
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SmartCampusApplication.finishActivity(SmartCampusApplication.currentActivity());
                                            }
                                        }, 200);
                                    }

                                    Intent intent = null;
                                    // When the sender has both a name and a photo, a tap opens
                                    // FriendChatActivity with them copied into name and photo.
                                    // When either is missing, a tap opens CampusContactsActivity
                                    // with type SYSTEM_START, the push flag and the sender's id.
                                    if(friendBean.fromName!=null&&friendBean.fromPhoto!=null) {
                                        intent = new Intent(this, FriendChatActivity.class);
                                        friendBean.name = friendBean.fromName;
                                        friendBean.photo = friendBean.fromPhoto;
                                        intent.putExtra(MessageBundleKeyName.FRIEND_BEAN, friendBean);
                                    }else{
                                        intent = new Intent(this, CampusContactsActivity.class);
                                        intent.setType(MessageBundleKeyName.SYSTEM_START);
                                        intent.putExtra(MessageBundleKeyName.FRIEND_BEAN, friendBean);
                                        intent.putExtra(MessageBundleKeyName.IS_PUSH_MSG,true);
                                        intent.putExtra(MessageBundleKeyName.USER_ID,friendBean.friendId);
                                    }
                                    // 点击通知跳转
                                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    String name = mBean.fromUserName;
                                    String content = mBean.content;
                                    // Media messages show a placeholder instead of their raw
                                    // content: AUDIO shows [语音], VIDEO shows [视频], PIC shows [图片].
                                    // Other types, and a null type, keep content as it is.
                                    if (mBean.type != null) {
                                        if (mBean.type.equals("AUDIO")) {
                                            content = "[语音]";
                                        } else if (mBean.type.equals("VIDEO")) {
                                            content = "[视频]";
                                        } else if (mBean.type.equals("PIC")) {
                                            content = "[图片]";
                                        }
                                    }
                                    // The title is fromUserName, and the text is the content or
                                    // its placeholder. With auto-cancel, a tap opens the intent
                                    // and removes the notice.
                                    Notification notification = new NotificationCompat.Builder(this, channelId)
                                            .setContentTitle(name)
                                            .setContentText(content)
                                            .setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.drawable.ic_launcher)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                            .setContentIntent(pendingIntent)
                                            .setAutoCancel(true)
                                            .build();
                                    manager.notify(notifyId2, notification);// 通知一下才会生效
                                }else{
                                    // Non-school messages follow the same steps, but check the
                                    // screens in a different order, fall back to
                                    // CommunicineActivity, and use the fixed title 家校通新消息 instead
                                    // of the sender's name.
                                    if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CommunicineActivity"
                                            .equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
                                        SmartCampusApplication.isHideNumber = false;
                                        SmartCampusApplication.currentActivity().finish();
                                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CampusContactsActivity"
                                            .equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
                                        SmartCampusApplication.isHideNumber = false;
                                        SmartCampusApplication.currentActivity().finish();
                                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.FriendChatActivity"
                                            .equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
                                        //直接关闭上个界面
                                        SmartCampusApplication.isHideNumber = false;
                                        SmartCampusApplication.currentActivity().finish();
                                        //延时关闭是因为新开main activity 和关闭 FriendChatActivity 同时执行时，后启动获 finishing 关闭。
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SmartCampusApplication.finishActivity(SmartCampusApplication.currentActivity());
                                            }
                                        }, 200);
                                    }

                                    Intent intent = null;
                                    if(friendBean.fromName!=null&&friendBean.fromPhoto!=null) {
                                        intent = new Intent(this, FriendChatActivity.class);
                                        friendBean.name = friendBean.fromName;
                                        friendBean.photo = friendBean.fromPhoto;
                                        intent.putExtra(MessageBundleKeyName.FRIEND_BEAN, friendBean);
                                    }else{
                                        intent = new Intent(this, CommunicineActivity.class);
                                        intent.setType(MessageBundleKeyName.SYSTEM_START);
                                        intent.putExtra(MessageBundleKeyName.FRIEND_BEAN, friendBean);
                                        intent.putExtra(MessageBundleKeyName.IS_PUSH_MSG,true);
                                        intent.putExtra(MessageBundleKeyName.USER_ID,friendBean.friendId);
                                    }
                                    // 点击通知跳转
                                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    String content = mBean.content;
                                    if (mBean.type != null) {
                                        if (mBean.type.equals("AUDIO")) {
                                            content = "[语音]";
                                        } else if (mBean.type.equals("VIDEO")) {
                                            content = "[视频]";
                                        } else if (mBean.type.equals("PIC")) {
                                            content = "[图片]";
                                        }
                                    }
                                    Notification notification = new NotificationCompat.Builder(this, channelId)
                                            .setContentTitle("家校通新消息")
                                            .setContentText(content)
                                            .setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.drawable.ic_launcher)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                            .setContentIntent(pendingIntent)
                                            .setAutoCancel(true)
                                            .build();
                                    manager.notify(notifyId2, notification);// 通知一下才会生效
                                }
                            }
                        }else {
                            // Meeting commands (type=meeting) are rebroadcast after 100 ms and
                            // refresh the unread count at once. A start_meeting command may also
                            // open the meeting screen below.
                            if(mBean.content.contains("type=meeting")){
                                //电话会议
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setAction(MessageBundleKeyName.BROADCAST_MSG);
                                        intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, mBean);
                                        sendBroadcast(intent);
                                    }
                                }, 100);
                                //通知栏
                                sendUnreadMessageNumber();
                            }

                            if(mBean.content.contains("cmd=start_meeting")){
                                CallBean bean = getCallBean(mBean.content);
                                // A start_meeting without a roomId is dropped, and so is any
                                // start_meeting that arrives while GlobalMessageData marks a call
                                // in progress.
                                if (bean.roomId == null||bean.roomId.isEmpty()) {
                                    return;
                                }
                                if (GlobalMessageData.instance().getIsCall() == true) {//正在通话中，直接忽略此次呼叫
                                    return;
                                }
                                //判断当前是否锁屏
                                KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                                // On a locked screen, the meeting screen opens directly if
                                // isAllowed reports the op granted. Otherwise the screen is woken
                                // and the keyguard disabled first.
                                if (km.isKeyguardLocked()) {
                                    //锁屏
                                    if(isAllowed()) {
                                        Intent intent = new Intent(this, ParentsMeetingCallActivity.class);
                                        intent.putExtra(MessageBundleKeyName.CALL_BEAN, bean);
                                        intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, mBean);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }else {//不允许弹出新界面，唤醒屏幕
                                        wakeAndUnlock(true);
                                        // If isRunForeground is true, the in-call flag is set and
                                        // the meeting screen opens. Otherwise the call and message
                                        // beans are stored in GlobalMessageData with
                                        // isCallStartApp set, and the app is started through its
                                        // launcher intent.
                                        boolean isBackstage = SystemUtils.isRunForeground(this);
                                        if (isBackstage) {
                                            GlobalMessageData.instance().setIsCall(true);//进入电话会议流程
                                            Intent intent = new Intent(this, ParentsMeetingCallActivity.class);
                                            intent.putExtra(MessageBundleKeyName.CALL_BEAN, bean);
                                            intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, mBean);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }else{
                                            mBean.roomId = bean.roomId;
                                            mBean.callBeanName = bean.name;
                                            mBean.callBeanUrl = bean.url;
                                            GlobalMessageData.instance().setCallBean(bean);
                                            GlobalMessageData.instance().setMessageBean(mBean);

                                            GlobalMessageData.instance().setIsCallStartApp(true);//解锁后打开音视频 activity的标志
                                            startLocalApp();//打开本地app
                                        }
                                    }
                                } else {
                                    //没锁屏，直接启动所需界面
                                    boolean isBackstage = SystemUtils.isRunForeground(this);
                                    if (isBackstage) {
                                        GlobalMessageData.instance().setIsCall(true);//进入电话会议流程
                                        Intent intent = new Intent(this, ParentsMeetingCallActivity.class);
                                        intent.putExtra(MessageBundleKeyName.CALL_BEAN, bean);
                                        intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, mBean);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }else{
                                        mBean.roomId = bean.roomId;
                                        mBean.callBeanName = bean.name;
                                        mBean.callBeanUrl = bean.url;
                                        GlobalMessageData.instance().setCallBean(bean);
                                        GlobalMessageData.instance().setMessageBean(mBean);

                                        GlobalMessageData.instance().setIsCallStartApp(true);//解锁后打开音视频 activity的标志
                                        startLocalApp();//打开本地app
                                    }
                                }
                            } else {
                                //音视频通话
                                if (mBean.content.contains("cmd=start_video_call") && (GlobalMessageData.instance().getIsCallConnect()
                                        || GlobalMessageData.instance().getIsCall())) {
                                    CallBean bean = getCallBean(mBean.content);
                                    if (GlobalCallRecordsData.instance().getMessageBean() != null) {
                                        if (mBean.fromUserId != GlobalCallRecordsData.instance().getMessageBean().fromUserId) {
                                            //其他来源呼叫，回复忙线
                                            send(MessageBundleKeyName.VIDEO_CALL_BUSY + "&roomId=" + bean.roomId, mBean);
                                            return;
                                        }
                                        Log.e(TAG, "收到 fromUserId=" + mBean.fromUserId
                                                + "    处理中 fromUserId=" + GlobalCallRecordsData.instance().getMessageBean().fromUserId
                                                + "    收到 roomId=" + bean.roomId
                                                + "    处理中 roomId=" + GlobalMessageData.instance().getRoomId());
                                        if (mBean.fromUserId == GlobalCallRecordsData.instance().getMessageBean().fromUserId
                                                && !bean.roomId.equals(GlobalMessageData.instance().getRoomId())) {
                                            Log.e(TAG, "强制停止上一次通话，启动最新一次呼叫流程");
                                            Intent intent = new Intent();
                                            intent.setAction(MessageBundleKeyName.END_VIDEO_CALL3);
                                            sendBroadcast(intent);
                                        }
                                    }
                                }
                                // While connected, an invite whose room equals the stored call
                                // room repeats the current call. It is answered with
                                // RECEPT_VIDEO_CALL, protoVersion=2 and the codec, and then
                                // dropped.
                                if (mBean.content.contains("cmd=start_video_call") && GlobalMessageData.instance().getIsCallConnect()) {
                                    CallBean bean = getCallBean(mBean.content);
                                    if (GlobalCallRecordsData.instance().getCallBean() != null
                                            && GlobalCallRecordsData.instance().getCallBean().roomId != null
                                            && bean.roomId != null
                                            && GlobalCallRecordsData.instance().getCallBean().roomId.equals(bean.roomId)) {
                                        //同一房间重复呼叫，直接回复接听
                                        send(MessageBundleKeyName.RECEPT_VIDEO_CALL + "&roomId=" + bean.roomId
                                                + "&protoVersion=2&audio_codec=" + bean.audioCodec, mBean);
                                        return;
                                    }
                                }
                                // App state is recorded once per call: 0 means unset, then 1 if
                                // isRunForeground is true, else 2. reportCallRecord sends it and
                                // resets it to 0.
                                if (GlobalCallRecordsData.instance().getAppStatus() == 0) {
                                    GlobalCallRecordsData.instance().setAppStatus(SystemUtils.isRunForeground(this) ? 1 : 2);
                                }
                                // The payload is parsed again into a separate bean. Fields set on
                                // it below (callBean, roomId, caller name, isVideo) therefore
                                // leave mBean untouched.
                                MessageBean callMsgBean = new MessageBean(new JSONObject(topicMessage.getPayload()));
                                if (callMsgBean.content != null) {
                                    // Each invite restarts the 15 s call timer and is answered
                                    // with a heartbeat. The heartbeat carries the room, the codec,
                                    // and background=1 when isRunForeground is false, else 0.
                                    if (callMsgBean.content.contains("cmd=start_video_call")) {
                                        //收到呼叫，回复心跳
                                        isRecordCallTag = true;
                                        startCallTimeout(15);
                                        CallBean bean = getCallBean(callMsgBean.content);
                                        send(MessageBundleKeyName.VIDEO_CALL_HEARTBIT + "&roomId=" + bean.roomId
                                                + "&audio_codec=" + bean.audioCodec + "&background="
                                                + (!SystemUtils.isRunForeground(this) ? 1 : 0), callMsgBean);
                                    }
                                    // Drops a message whose MessageBean roomId is the room already
                                    // recorded in GlobalMessageData. The heartbeat above is sent
                                    // before this check, so a repeat invite for the current room
                                    // is still answered.
                                    if (GlobalMessageData.instance().getRoomId() != null
                                            && GlobalMessageData.instance().getRoomId().equals(callMsgBean.roomId)) {
                                        return;
                                    }
                                    // A new invite is taken only when no call is marked in
                                    // progress or connected. Its beans become the current call in
                                    // GlobalCallRecordsData and the protocol version is stored.
                                    // With a non-empty room, one of three screen paths is chosen:
                                    // locked screen, isRunForeground true, or neither.
                                    if (callMsgBean.content.contains("cmd=start_video_call")
                                            && !GlobalMessageData.instance().getIsCall()
                                            && !GlobalMessageData.instance().getIsCallConnect()) {
                                        isReport = false;
                                        CallBean bean = getCallBean(callMsgBean.content);
                                        callMsgBean.callBean = bean;
                                        GlobalCallRecordsData.instance().setCallBean(bean);
                                        GlobalCallRecordsData.instance().setMessageBean(callMsgBean);
                                        GlobalMessageData.instance().setProtoVersion(bean.protoVersion);
                                        if (bean.roomId != null && !bean.roomId.isEmpty()) {
                                            GlobalMessageData.instance().setRoomInfo(bean.roomId);
                                            // Locked screen: the caller details are copied onto
                                            // the message bean and stored with isCallStartApp set.
                                            // startVideoLocalApp runs with isLockScreen true, so
                                            // the app is not launched and only the 2 s
                                            // notification check runs.
                                            if (((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked()) {
                                                Log.e(TAG, "锁屏状态");
                                                callMsgBean.roomId = bean.roomId;
                                                callMsgBean.callBeanName = bean.name;
                                                callMsgBean.callBeanUrl = bean.url;
                                                callMsgBean.isVideo = bean.isVideo;
                                                GlobalMessageData.instance().setMessageBean(callMsgBean);
                                                GlobalMessageData.instance().setIsCallStartApp(true);
                                                // On brand types 3 and 4, a second locked-screen
                                                // invite for the same room is dropped until
                                                // roomIdTag is cleared. Example: an invite for room
                                                // r1 sets the tag to r1, and a repeat r1 invite
                                                // before the reset returns here, while an invite for
                                                // r2 replaces the tag.
                                                if (SystemUtils.getBrandType().intValue() == 4
                                                        || SystemUtils.getBrandType().intValue() == 3) {
                                                    //同一房间的呼叫不重复处理
                                                    if (roomIdTag != null && bean.roomId != null
                                                            && bean.roomId.equals(roomIdTag)) {
                                                        return;
                                                    }
                                                    roomIdTag = bean.roomId;
                                                }
                                                startVideoLocalApp(bean, callMsgBean, true);
                                            } else if (SystemUtils.isRunForeground(this)) {
                                                Log.e(TAG, "未锁屏状态，前台运行");
                                                Intent intent;
                                                // isAgora picks VideoCallActivity, otherwise
                                                // AudioVideoCallActivity. Both get the same extras.
                                                if (bean.isAgora) {
                                                    intent = new Intent(this, VideoCallActivity.class);
                                                    intent.putExtra(MessageBundleKeyName.ROOM_ID, bean.roomId);
                                                } else {
                                                    intent = new Intent(this, AudioVideoCallActivity.class);
                                                    intent.putExtra(MessageBundleKeyName.ROOM_ID, bean.roomId);
                                                }
                                                intent.putExtra(MessageBundleKeyName.FROM_USER_NAME, bean.name);
                                                intent.putExtra(MessageBundleKeyName.FROM_USER_URL, bean.url);
                                                intent.putExtra(MessageBundleKeyName.IS_VIDEO, bean.isVideo);
                                                intent.putExtra(MessageBundleKeyName.AGORA_APP_ID, bean.agoraAppId);
                                                intent.putExtra(MessageBundleKeyName.AGORA_ACCESS_TOKEN, bean.agoraAccessToken);
                                                intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, callMsgBean);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // If a call screen was already started for this
                                                // room, no second one opens. The room id and the
                                                // started flag are set before startActivity, so a
                                                // repeat invite arriving right after is caught here.
                                                if (GlobalMessageData.instance().getStartCallActivity()
                                                        && GlobalMessageData.instance().getRoomId().equals(bean.roomId)) {
                                                    return;
                                                }
                                                GlobalMessageData.instance().setRoomId(bean.roomId);
                                                GlobalMessageData.instance().setStartCallActivity(true);
                                                startActivity(intent);
                                            } else {
                                                // Unlocked screen with isRunForeground false: answer
                                                // way 1 is recorded and the beans are stored.
                                                // startVideoLocalApp then launches the app and posts
                                                // a ring notice if no call screen is on top 2 s
                                                // later.
                                                Log.e(TAG, "未锁屏状态，后台运行");
                                                GlobalCallRecordsData.instance().setBackstageAnswerWay(1);
                                                callMsgBean.roomId = bean.roomId;
                                                callMsgBean.callBeanName = bean.name;
                                                callMsgBean.callBeanUrl = bean.url;
                                                callMsgBean.isVideo = bean.isVideo;
                                                GlobalMessageData.instance().setMessageBean(callMsgBean);
                                                GlobalMessageData.instance().setIsCallStartApp(true);
                                                startVideoLocalApp(bean, callMsgBean, false);
                                            }
                                        }
                                    } else if (callMsgBean.content.contains(MessageBundleKeyName.STOP_VIDEO_CALL)) {
                                        //对方取消呼叫
                                        if (GlobalMessageData.instance().getIsCallConnect()) {
                                            return;
                                        }
                                        if (GlobalCallRecordsData.instance().getMessageBean() == null
                                                || GlobalCallRecordsData.instance().getCallBean() == null
                                                || GlobalCallRecordsData.instance().getMessageBean().fromUserId != callMsgBean.fromUserId) {
                                            return;
                                        }
                                        stopCall();
                                        GlobalMessageData.instance().setRoomInfo("");
                                        Intent intent = new Intent();
                                        intent.setAction(MessageBundleKeyName.STOP_VIDEO_CALL_2);
                                        sendBroadcast(intent);
                                        if (!isReport) {
                                            reportCallRecord(0, 0);
                                            GlobalCallRecordsData.instance().setTime(0);
                                        }
                                        if (GlobalMessageData.instance().getUserType()) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sendUnreadMessageNumber();
                                                }
                                            }, 5000);
                                        }
                                    } else if (callMsgBean.content.contains(MessageBundleKeyName.END_VIDEO_CALL)) {
                                        // End commands from a caller other than the stored one are
                                        // ignored. With no stored caller, the command is still
                                        // handled.
                                        if (GlobalCallRecordsData.instance().getMessageBean() != null
                                                && GlobalCallRecordsData.instance().getMessageBean().fromUserId != callMsgBean.fromUserId) {
                                            return;
                                        }
                                        CallBean bean = getCallBean(callMsgBean.content);
                                        // Code 7 is stored as error 7, codes 1 and 2 leave the
                                        // error code as it is, and other positive codes are stored
                                        // plus 10. Example: code 5 becomes 15, which
                                        // showErrorEndHint shows as 通话中断5. Codes of 0 or less
                                        // change nothing.
                                        if (bean.code > 0) {
                                            if (bean.code == 7) {
                                                GlobalCallRecordsData.instance().setErrCode(7);
                                            } else if (bean.code != 1 && bean.code != 2) {
                                                GlobalCallRecordsData.instance().setErrCode(bean.code + 10);
                                            }
                                        }
                                        // Forwarded as END_VIDEO_CALL with the code. This
                                        // service's own receiver also takes this action and stops
                                        // both timers.
                                        Intent intent = new Intent();
                                        intent.setAction(MessageBundleKeyName.END_VIDEO_CALL);
                                        intent.putExtra("code", bean.code);
                                        sendBroadcast(intent);
                                    } else if (callMsgBean.content.contains(MessageBundleKeyName.RECEPT_VIDEO_CALL)) {
                                        // A receipt sent by this user's own id while this device
                                        // has not accepted means the call was answered elsewhere.
                                        // Error 3 is recorded, and END_VIDEO_CALL2 ends the local
                                        // call.
                                        if (callMsgBean.fromUserId == GlobalMessageData.instance().getUserid() && !isRecept) {
                                            GlobalCallRecordsData.instance().setErrLog("终端呼叫请求被他人接听！");
                                            GlobalCallRecordsData.instance().setErrCode(3);
                                            Intent intent = new Intent();
                                            intent.setAction(MessageBundleKeyName.END_VIDEO_CALL2);
                                            sendBroadcast(intent);
                                        }
                                    } else if (callMsgBean.content.contains(MessageBundleKeyName.CALL_STATUS_REPORT)) {
                                        // Status reports addressed to this user restart the 18 s
                                        // error timer, and inRoom=1 is forwarded as
                                        // TERMINAL_ENTER_ROOM. An appUid other than this device's
                                        // own ends the call with error 3.
                                        if (callMsgBean.toUserId == GlobalMessageData.instance().getUserid()) {
                                            callMsgBean.callBean = getCallBean(callMsgBean.content);
                                            startErrorTimeout();
                                            if (callMsgBean.content.contains("inRoom=1")) {
                                                Intent intent = new Intent();
                                                intent.setAction(MessageBundleKeyName.TERMINAL_ENTER_ROOM);
                                                sendBroadcast(intent);
                                            }
                                            if (callMsgBean.callBean != null) {
                                                Log.e(TAG, "appUid=" + callMsgBean.callBean.appUid + "\n appUid="
                                                        + GlobalMessageData.instance().getAppUid());
                                            } else {
                                                Log.e(TAG, "mBean.callBean=null");
                                            }
                                            if (callMsgBean.callBean != null && callMsgBean.callBean.appUid != null
                                                    && !callMsgBean.callBean.appUid.equals("" + GlobalMessageData.instance().getAppUid())) {
                                                GlobalCallRecordsData.instance().setErrLog("终端呼叫请求被他人接听！");
                                                GlobalCallRecordsData.instance().setErrCode(3);
                                                Intent intent = new Intent();
                                                intent.setAction(MessageBundleKeyName.END_VIDEO_CALL2);
                                                sendBroadcast(intent);
                                            }
                                        }
                                    } else if (callMsgBean.content.contains(MessageBundleKeyName.RECEPT_VIDEO_CALL)) {
                                        if (callMsgBean.fromUserId == GlobalMessageData.instance().getUserid()
                                                && callMsgBean.content.contains("cmd=")
                                                && !GlobalMessageData.instance().getIsCallConnect()) {
                                            Intent intent = new Intent();
                                            intent.setAction(MessageBundleKeyName.END_VIDEO_CALL2);
                                            sendBroadcast(intent);
                                        }
                                    } else if (callMsgBean.content.contains(MessageBundleKeyName.REJECT_VIDEO_CALL)) {
                                        if (callMsgBean.fromUserId == GlobalMessageData.instance().getUserid()
                                                && callMsgBean.content.contains("cmd=")
                                                && !GlobalMessageData.instance().getIsCallConnect()) {
                                            Intent intent = new Intent();
                                            intent.setAction(MessageBundleKeyName.END_VIDEO_CALL2);
                                            sendBroadcast(intent);
                                        }
                                    } else if (callMsgBean.fromUserId == GlobalMessageData.instance().getUserid()
                                            && !callMsgBean.content.contains("cmd=") && callMsgBean.persistence) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent();
                                                intent.setAction(MessageBundleKeyName.BROADCAST_MSG);
                                                intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, callMsgBean);
                                                sendBroadcast(intent);
                                            }
                                        }, 100);
                                    }
                                }
                            }
                        }
                    } else if (mBean.content.contains(MessageBundleKeyName.RECEPT_VIDEO_CALL)) {//网络状态上报（接收）
                        if (mBean.fromUserId == GlobalMessageData.instance().getUserid() &&
                                mBean.content.contains("cmd=")) {
                            if (GlobalMessageData.instance().getIsCallConnect() == false) {//未接通，直接挂断
                                Intent intent = new Intent();
                                intent.setAction(MessageBundleKeyName.END_VIDEO_CALL2);
                                sendBroadcast(intent);
                            }
                        }
                    } else if (mBean.content.contains(MessageBundleKeyName.REJECT_VIDEO_CALL)) {//网络状态上报（拒绝）
                        if (mBean.fromUserId == GlobalMessageData.instance().getUserid() &&
                                mBean.content.contains("cmd=")) {
                            if (GlobalMessageData.instance().getIsCallConnect() == false) {//未接通，直接挂断
                                Intent intent = new Intent();
                                intent.setAction(MessageBundleKeyName.END_VIDEO_CALL2);
                                sendBroadcast(intent);
                            }
                        }
                    } else if (mBean.fromUserId == GlobalMessageData.instance().getUserid() &&
                            !mBean.content.contains("cmd=")&& mBean.persistence) {//普通消息
                        //短信消息类
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction(MessageBundleKeyName.BROADCAST_MSG);
                                intent.putExtra(MessageBundleKeyName.MESSAGE_BEAN, mBean);
                                sendBroadcast(intent);
                            }
                        }, 100);
                    }
                    } catch (Exception e) {
                        Log.e(TAG, "消息处理错误", e);
                    }
                }, throwable -> {
                    // Errors of the subscription itself land here. After onError the stream is
                    // finished, so no more private messages arrive until a new connection
                    // subscribes again.
                    Log.e(TAG, "连接错误", throwable);
                });
        compositeDisposable.add(dispTopic);
        //发送连接请求
        //用户验证 User_id
        String s = PasswordUtils.makeCipherText(String.valueOf(GlobalMessageData.instance().getUserid()));
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("auth-token", s));
        // No CONNECT is sent when getPlatformType() returns true. The lifecycle handlers above
        // then never see OPENED for this client.
        if (!GlobalNetInfo.instance().getPlatformType()) {
            mStompClient.connect(headers);
        }
    }
    /**
     * Parses an &-separated command into a CallBean. Example:
     * cmd=start_video_call&roomId=r1&name=A%20B&video_enabled=true&code=3 gives roomId r1, name A
     * B after URL decoding, isVideo true and code 3. A string without & gives a bean with none of
     * these fields set. When a key appears twice, the later segment wins.
     */
    private CallBean getCallBean(String value){
        String roomId="";
        String name="";
        String url="";
        String meetingName="";
        String meetingId="";
        String isAgora="";
        String agoraAppId = "";
        String agoraAccessToken = "";
        String protoVersion = "";
        String appUid = "";
        String audioCodec = "";
        String code = "";
        CallBean bean = new CallBean();
        if(value.contains("&")) {
            String[] temp = value.split("&");
            String isVideo=null;
            if(temp!=null){
                for(int i=0;i<temp.length;i++){
                    // Tests use contains, so each segment goes to the first key it contains, and
                    // the order of the tests decides the field.
                    if(temp[i]!=null&&temp[i].contains("roomId")){
                        roomId = temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("name")){
                        name=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("portraitUrl")){
                        url=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("video_enabled")){
                        isVideo=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("meetingName")){
                        meetingName=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("meetingId")){
                        meetingId=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("is_agora_call")){
                        isAgora=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("agora_app_id")) {
                        agoraAppId = temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("agora_access_token")) {
                        agoraAccessToken = temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("protoVersion")) {
                        protoVersion=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("appUid")) {
                        appUid=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("audio_codec")) {
                        audioCodec=temp[i];
                    }else if(temp[i]!=null&&temp[i].contains("code")) {
                        code=temp[i];
                    }
                }
            }
            // Flags are read as text. A segment containing false gives false, one containing true
            // gives true, and anything else leaves the bean's default.
            if(isAgora!=null&&isAgora.contains("=")){
                if(isAgora.contains("false")){
                    bean.isAgora = false;
                }else if(isAgora.contains("true")){
                    bean.isAgora = true;
                }
            }
            if(roomId!=null&&roomId.contains("=")){
                // lastIndexOf keeps only the text after the final =, so roomId=a=b yields b.
                bean.roomId = roomId.substring(roomId.lastIndexOf("=") + 1, roomId.length());
            }
            if(name!=null&&name.contains("=")){
                bean.name = name.substring(name.lastIndexOf("=")+1,name.length());
                bean.name= URLDecoder.decode(bean.name);
            }
            if(url!=null&&url.contains("=")){
                bean.url = url.substring(url.lastIndexOf("=")+1,url.length());
                bean.url= URLDecoder.decode(bean.url);
            }
            if(meetingName!=null&&meetingName.contains("=")){
                bean.meetingName = meetingName.substring(meetingName.lastIndexOf("=")+1,meetingName.length());
                bean.meetingName = URLDecoder.decode(bean.meetingName);
            }
            if(meetingId!=null&&meetingId.contains("=")){
                bean.meetingId = meetingId.substring(meetingId.lastIndexOf("=")+1,meetingId.length());
                bean.meetingId= URLDecoder.decode(bean.meetingId);
            }
            if(isVideo!=null&&isVideo.contains("=")){
                if(isVideo.contains("false")){
                    bean.isVideo = false;
                }else if(isVideo.contains("true")){
                    bean.isVideo = true;
                }
            }
            if(agoraAppId!=null&&agoraAppId.contains("=")){
                bean.agoraAppId = agoraAppId.substring(agoraAppId.lastIndexOf("=") + 1, agoraAppId.length());
                bean.agoraAppId = URLDecoder.decode(bean.agoraAppId);
            }
            // The token, protocol version, appUid and codec are taken as they are. Name, url, the
            // meeting fields and the app id are URL-decoded.
            if(agoraAccessToken!=null&&agoraAccessToken.contains("=")){
                bean.agoraAccessToken = agoraAccessToken.substring(agoraAccessToken.lastIndexOf("=") + 1, agoraAccessToken.length());
            }
            if(protoVersion!=null&&protoVersion.contains("=")){
                bean.protoVersion = protoVersion.substring(protoVersion.lastIndexOf("=") + 1, protoVersion.length());
            }
            if(appUid!=null&&appUid.contains("=")){
                bean.appUid = appUid.substring(appUid.lastIndexOf("=") + 1, appUid.length());
            }
            if(audioCodec!=null&&audioCodec.contains("=")){
                bean.setAudioCodec(audioCodec.substring(audioCodec.lastIndexOf("=") + 1, audioCodec.length()));
            }
            if(code!=null&&code.contains("=")){
                String temp_code = code.substring(code.lastIndexOf("=") + 1, code.length());
                // A code value that is not a number makes Integer.valueOf throw
                // NumberFormatException. In the topic handler, the surrounding try logs it and the
                // message is dropped.
                if(temp_code != null && !temp_code.isEmpty()) {
                    bean.code = Integer.valueOf(temp_code);
                }
            }
        }
        return bean;
    }
    //1.校讯通消息（未读数提醒 消息界面）
    /***
     * 未读消息提醒
     */
    final void sendUnreadMessageNumber() {
        // Sends the ACTION_UNREAD_NUMBER broadcast. It is sent on a first connect, after chat and
        // meeting messages, after a cancelled call, and on STOP_CALL.
        Intent intent = new Intent();
        intent.setAction(MessageBundleKeyName.ACTION_UNREAD_NUMBER);
        sendBroadcast(intent);
    }

    final void sendUnreadSchoolMessageNumber() {
        // School-message counterpart, used for payloads marked edu#origin#1.
        Intent intent = new Intent();
        intent.setAction(MessageBundleKeyName.ACTION_SCHOOL_UNREAD_NUMBER);
        sendBroadcast(intent);
    }
    /**
     * 打开本地 app
     */
    private void startLocalApp() {
        // Starts the app's launcher activity from the service context. The launch intent the
        // package manager returns already carries FLAG_ACTIVITY_NEW_TASK.
        Intent localIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());//启动app在manifest中启动类的名字
        startActivity(localIntent);//启动app
    }
    /**
     * 打开本地 app，2秒后仍未进入通话界面则发送通知
     */
    private void startVideoLocalApp(final CallBean bean, final MessageBean mBean, boolean isLockScreen) {
        // isStopCall is reset here, and stopCall or the STOP_VIDEO_CALL broadcast sets it. Two
        // seconds later the ring notice is posted only if the call was not stopped,
        // isRunForeground is false, and a current activity exists that is neither call screen. In
        // every other case roomIdTag is cleared so the room can be handled again.
        isStopCall = false;
        if(!isLockScreen)
            startLocalApp();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStopCall == false) {
                    boolean isBackstage = SystemUtils.isRunForeground(MessageService.this);
                    if (!isBackstage && SmartCampusApplication.currentActivity() != null
                            && !"com.evtator.smartcampus.communicine.AudioVideoCallActivity"
                            .equals(SmartCampusApplication.currentActivity().getLocalClassName())
                            && !"com.evtator.smartcampus.communicine.agora.VideoCallActivity"
                            .equals(SmartCampusApplication.currentActivity().getLocalClassName())) {
                        //发送通知
                        startLocalVideoNotification(bean, mBean);
                    } else {
                        roomIdTag = "";//解除封锁
                    }
                } else {
                    roomIdTag = "";//停止通话
                }
            }
        }, 2 * 1000);
    }
    /**
     * 网络通话用通知栏
     */
    private void startLocalVideoNotification(final CallBean bean,final MessageBean mBean) {
        // Clears roomIdTag 15 s after posting, which ends the brand 3 and 4 duplicate block for
        // this room.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                roomIdTag = "";//默认15s内可以重复操作
            }
        }, 15 * 1000);

        // A tap opens VideoCallActivity with VIDEO_ACCESS set to local_notification, whatever
        // isAgora was.
        Intent intent2 = new Intent(this, VideoCallActivity.class);
        intent2.putExtra(MessageBundleKeyName.AGORA_APP_ID, bean.agoraAppId);
        intent2.putExtra(MessageBundleKeyName.AGORA_ACCESS_TOKEN, bean.agoraAccessToken);
        intent2.putExtra(MessageBundleKeyName.ROOM_ID, bean.roomId);
        intent2.putExtra(MessageBundleKeyName.FROM_USER_NAME, bean.name);
        intent2.putExtra(MessageBundleKeyName.FROM_USER_URL, bean.url);
        intent2.putExtra(MessageBundleKeyName.IS_VIDEO, bean.isVideo);
        intent2.putExtra(MessageBundleKeyName.MESSAGE_BEAN, mBean);
        intent2.putExtra(MessageBundleKeyName.VIDEO_ACCESS, "local_notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        String messageName = "通话消息";
        // A caller name containing 紧急 keeps the generic title 通话消息 with an urgent text. Other
        // names get the caller name followed by 邀请你视频通话 or 邀请你语音通话, chosen by isVideo.
        if (bean.name.contains("紧急")) {//紧急通话
            notificText = "你有一个紧急通话！";
        } else {
            if (bean.isVideo) {
                messageName = bean.name + "邀请你视频通话";
                notificText = "点我接听！";
            } else {
                messageName = bean.name + "邀请你语音通话";
                notificText = "点我接听！";
            }
        }
        Notification notification = new NotificationCompat.Builder(this, channelId2)
                .setContentTitle(messageName)
                .setContentText(notificText)// 消息内容
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Posted on the ringing channel under notifyId2, replacing any chat notice under that id.
        // stopCall and the STOP_VIDEO_CALL broadcast cancel it.
        manager2.notify(notifyId2, notification);// 通知一下才会生效

    }
    /**
     * 向服务器发送消息
     *
     * @param message
     */
    private boolean send(String message, MessageBean mBean) {
        // Appends appUid set to the received message's toUserId. For an incoming invite this is
        // this user's id, as checked when the message arrived.
        String cmd = message + "&appUid=" + mBean.toUserId;
        // Uses the client published on OPENED, not the mStompClient field. Returns false without
        // sending when none is published, as after ERROR or CLOSED. The send is not observed for
        // errors, so true only means a send was started.
        StompClient mStompClient = GlobalMessageData.instance().getStomp();
        if (mStompClient == null) {
            return false;
        }
        // Passes the received message's toUserId and fromUserId, in that order, with the command
        // and the current student's sid, or an empty string when no student bean is set.
        mStompClient.send(SmartCampusUrlUtils.getMsgSendUrl(), SmartCampusUrlUtils.getVideoMsgJson(mBean.toUserId, mBean.fromUserId, cmd, String.valueOf(GlobalMessageData.instance().getStudentBean() == null ? "" : GlobalMessageData.instance().getStudentBean().sid))).subscribe();
        return true;
    }

    /**
     * Holds the lifecycle and topic subscriptions of the current client. resetSubscriptions
     * replaces it.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * 重置 订阅
     */
    private void resetSubscriptions() {
        // Disposing ends every subscription held so far. A new composite is needed because a
        // disposed CompositeDisposable disposes anything added to it later.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * 是否允许后台弹出界面
     *
     * @return
     */
    private boolean isAllowed() {
        // Reads an app-op through the checkOpNoThrow method by reflection, with the op number
        // 10021 as given. MODE_ALLOWED gives true. Any other mode, or any exception such as the
        // method being absent, gives false.
        AppOpsManager ops = (AppOpsManager) this.getSystemService(
                Context.APP_OPS_SERVICE);
        try {
            int op = 10021;
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{
                    int.class, int.class, String.class});
            Integer result = (Integer) method.invoke(ops, op, android.os.Process.myUid(), this
                    .getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Log.e(TAG, "not support");
        }
        return false;
    }

    private void wakeAndUnlock(boolean unLock) {
        // A bright wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. It is
        // released at once, so the screen then follows the normal timeout. disableKeyguard hides
        // the lock screen until onScreenOff re-enables it. Passing false does nothing.
        if (unLock == true) {
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire();
            wl.release();

            //屏幕解锁
            km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            kl = km.newKeyguardLock("unLock");
            kl.disableKeyguard();
        }
    }

    /**
     * 刷新广播
     */
    private void registerRefreshListener() {
        // Registered in onCreate and unregistered in onDestroy. On API 33 and later the receiver
        // is registered as not exported; earlier versions use the two-argument form.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(MessageBundleKeyName.RECEPT);
        iFilter.addAction(MessageBundleKeyName.UN_RECEPT);
        iFilter.addAction(MessageBundleKeyName.STOP_CALL);
        iFilter.addAction(MessageBundleKeyName.STOP_VIDEO_CALL);
        iFilter.addAction(MessageBundleKeyName.FRONT);
        iFilter.addAction(MessageBundleKeyName.BEHIND);
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        iFilter.addAction(MessageBundleKeyName.END_VIDEO_CALL);
        iFilter.addAction(MessageBundleKeyName.SHOW_HINT);
        iFilter.addAction(MessageBundleKeyName.SHOW_ERROR_END_HINT);
        iFilter.addAction(MessageBundleKeyName.SHOW_SYSTEM_PHONE_HINT);
        iFilter.addAction(MessageBundleKeyName.RESET_ERROR_TIMEOUT);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, iFilter, RECEIVER_FLAG_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, iFilter);
        }
    }
    // Context.RECEIVER_NOT_EXPORTED
    private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, like the STOMP handlers, so isRecept, isStopCall and the
            // timers are read and written from one thread.
            String action = intent.getAction();
            // RECEPT marks this device as having accepted and starts the 18 s error timer.
            // UN_RECEPT clears the mark.
            if (action.equals(MessageBundleKeyName.RECEPT)) {
                isRecept = true;
                startErrorTimeout();
            } else if (action.equals(MessageBundleKeyName.UN_RECEPT)) {
                isRecept = false;
            } else if (action.equals(MessageBundleKeyName.STOP_CALL)) {
                // For user type true, the unread count is refreshed 5 s after a call stops.
                if(GlobalMessageData.instance().getUserType()) {
                    //延时5S上报
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendUnreadMessageNumber();
                        }
                    }, 5000);
                }
            } else if (action.equals(MessageBundleKeyName.STOP_VIDEO_CALL)) {
                //取消通话
                isStopCall = true;
                manager2.cancel(notifyId2);
                Intent intent2 = null;
                if(GlobalMessageData.instance().getUserType()) {
                    //学生端
                    String pactivityName = "";
                    if(null == SmartCampusApplication.currentActivity() || null == SmartCampusApplication.currentActivity().getLocalClassName()){
                    }else{
                        pactivityName = SmartCampusApplication.currentActivity().getLocalClassName();
                    }
                    if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CommunicineActivity"
                            .equals(pactivityName)) {
                        //直接关闭上个界面
                        SmartCampusApplication.isHideNumber = false;
                        SmartCampusApplication.currentActivity().finish();
                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CampusContactsActivity"
                            .equals(pactivityName)) {
                        //直接关闭上个界面
                        SmartCampusApplication.isHideNumber = false;
                        SmartCampusApplication.currentActivity().finish();
                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.FriendChatActivity"
                            .equals(pactivityName)) {
                        //直接关闭上个界面
                        SmartCampusApplication.isHideNumber = false;
                        SmartCampusApplication.currentActivity().finish();
                        //延时关闭是因为新开main activity 和关闭 FriendChatActivity 同时执行时，后启动获 finishing 关闭。
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SmartCampusApplication.finishActivity(SmartCampusApplication.currentActivity());
                            }
                        }, 200);

                    }
                    intent2 = new Intent(MessageService.this, CommunicineActivity.class);
                }else{
                    //教师端
                    String pactivityName = "";
                    if(null == SmartCampusApplication.currentActivity() || null == SmartCampusApplication.currentActivity().getLocalClassName()){
                    }else{
                        pactivityName = SmartCampusApplication.currentActivity().getLocalClassName();
                    }
                    if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CampusContactsActivity"
                            .equals(pactivityName)) {
                        //直接关闭上个界面
                        SmartCampusApplication.isHideNumber = false;
                        SmartCampusApplication.currentActivity().finish();
                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CommunicineActivity"
                            .equals(pactivityName)) {
                        //直接关闭上个界面
                        SmartCampusApplication.isHideNumber = false;
                        SmartCampusApplication.currentActivity().finish();
                    } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.FriendChatActivity"
                            .equals(pactivityName)) {
                        //直接关闭上个界面
                        SmartCampusApplication.isHideNumber = false;
                        SmartCampusApplication.currentActivity().finish();
                        //延时关闭是因为新开main activity 和关闭 FriendChatActivity 同时执行时，后启动获 finishing 关闭。
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SmartCampusApplication.finishActivity(SmartCampusApplication.currentActivity());
                            }
                        }, 200);

                    }
                    intent2 = new Intent(MessageService.this, CampusContactsActivity.class);
                }
                intent2.setType(MessageBundleKeyName.SYSTEM_START);
                String messageName = "语音通话消息", messageContent = "您有一条语音通话未接通！";
                // The title and text say video when the stored call bean has isVideo set, and
                // voice otherwise.
                if (GlobalCallRecordsData.instance().getCallBean().isVideo) {
                    messageName = "视频通话消息";
                    messageContent = "您有一条视频通话未接通！";
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(MessageService.this, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification = new NotificationCompat.Builder(MessageService.this, channelId)
                        .setContentTitle(messageName)
                        .setContentText(messageContent)// 消息内容
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
                manager.notify(notifyId, notification);// 通知一下才会生效
            } else if ((action.equals(MessageBundleKeyName.FRONT) || action.equals(MessageBundleKeyName.BEHIND))) {

            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//wifi网络连接状态变化
                NetworkInfo netWokInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (!netWokInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                } else if (netWokInfo.getState().equals(NetworkInfo.State.CONNECTED)) {

                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) { // wifi开关状态变化
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:

                        break;
                    case WifiManager.WIFI_STATE_ENABLED:

                        break;
                }
            } else if (action.equals(MessageBundleKeyName.END_VIDEO_CALL)) {
                // Stops both timers, so neither END_VIDEO_CALL2 nor END_VIDEO_CALL3 is sent after
                // the call has ended. This service also sends this action itself when an end
                // command arrives.
                Log.e(TAG, "-----------END");
                if (mTimer2 != null) {
                    mTimer2.stop();
                }
                if (mTimer != null) {
                    mTimer.stop();
                }
            } else if (action.equals(MessageBundleKeyName.SHOW_HINT)) {
                // student_id defaults to 0. The dialog appears 800 ms later, over whatever
                // activity is current then.
                final int sid = intent.getIntExtra("student_id", 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHint(sid);
                    }
                }, 800);

            } else if (action.equals(MessageBundleKeyName.SHOW_ERROR_END_HINT)) {
                // The error dialog is shown one second later. It reads the error code stored in
                // GlobalCallRecordsData at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showErrorEndHint();
                    }
                }, 1000);
            } else if (action.equals(MessageBundleKeyName.SHOW_SYSTEM_PHONE_HINT)) {
                getSystemPhoneState();
            } else if (action.equals(MessageBundleKeyName.RESET_ERROR_TIMEOUT)) {
                //通话质量正常 避免呼叫流程结束，但超时判定还在的问题
                startErrorTimeout();
            }
        }
    };
    /**
     * 获取系统电话状态
     */
    private void getSystemPhoneState(){
        // A value of 2 is used up (reset to 0) and shows the warning after 1 s, and 1 shows
        // nothing. Any other value asks the server whether the user's phone number is in a call;
        // connect 1 shows the warning after 500 ms. Without an authenticated user or phone number,
        // nothing happens.
        if(GlobalMessageData.instance().getIsAnswerSystemPhone()==2){
            GlobalMessageData.instance().setIsAnswerSystemPhone(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSystemPhoneHint();
                }
            }, 1000);
            return;
        }else if(GlobalMessageData.instance().getIsAnswerSystemPhone()==1){
            return;
        }
        String phoneNumber = null;
        if (GlobalData.instance().getAuthenUser() != null ) {
            phoneNumber = GlobalData.instance().getAuthenUser().phoneNum;
        }
        if(phoneNumber == null) {
            return;
        }
        String url = SmartCampusUrlUtils.getSystemPhoneStateUrl(phoneNumber);
        Net.instance().getJson(url, new ArrayList(), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.e("run", json.toString());
                // A response without datas is ignored, and a missing connect field reads as 0,
                // which shows nothing.
                JSONObject jsonObject = json.optJSONObject("datas");
                if(jsonObject==null)return;
                int state = jsonObject.optInt("connect");
                String startTime = jsonObject.optString("callStartTime");
                if(state == 1){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSystemPhoneHint();
                        }
                    }, 500);
                }
            }

            @Override
            public void onError(String s) {
            }
        });
    }
    /**
     * Returns the installed versionName, or null if the package lookup fails. The value is kept in
     * appVerison for call reports.
     */
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * 上报呼叫记录
     * @param time
     * @param state 1接通 0未接通
     */
    private void reportCallRecord(final int time, final int state) {
        // A posted runnable clears isReport 3 s later, so the cancel handler can report again only
        // after that.
        isReport = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isReport = false;
            }
        }, 3000);

        //上报服务器
        String url = SmartCampusUrlUtils.getCallRecordReportUrl(GlobalCallRecordsData.instance().getMessageBean().fromUserId > 110000000 ? GlobalCallRecordsData.instance().getMessageBean().fromUserId - 110000000 : (GlobalCallRecordsData.instance().getMessageBean().fromUserId > 10000000 ? GlobalCallRecordsData.instance().getMessageBean().fromUserId - 10000000 : 0),
                (GlobalCallRecordsData.instance().getCallBean().isVideo == true) ? 2 : 1, GlobalCallRecordsData.instance().getMessageBean().createTime, time, GlobalCallRecordsData.instance().getCallBean().roomId + "", (GlobalCallRecordsData.instance().getAppStatus() == 0) ? 1 : GlobalCallRecordsData.instance().getAppStatus(),
                (GlobalData.instance().getAuthenUser() != null ? GlobalData.instance().getAuthenUser().phoneNum : null), state,GlobalCallRecordsData.instance().getBackstageAnswerWay(),GlobalCallRecordsData.instance().getLockScreenStatus(),
                SystemDeviceUtil.getDeviceBrand()+ "-" + SystemDeviceUtil.getSystemModel() + "-" + SystemDeviceUtil.getSystemVersion(),0,0,0,0, appVerison,GlobalCallRecordsData.instance().getStompConnectTime(),null,null,null,null,null,-1,-1,-1,-1,-1,-1,-1,-1,"Service",0,"","","","",-1,0,"");
        // Fire-and-forget: both callbacks ignore the result.
        Net.instance().getJson(url, new ArrayList(), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onError(String error) {
            }
        });

        // App status is reset to 0 once the request is started, so the next invite records it
        // again.
        GlobalCallRecordsData.instance().setAppStatus(0);
    }
    /**
     * 呼叫流程超时控制
     */
    private void startCallTimeout(int times) {
        // A later call restarts the existing timer from 15 s instead of creating another one. The
        // length is fixed at 15 s, with 1 s ticks that do nothing.
        if (mTimer != null) {
            mTimer.reset();
            mTimer.start();
            Log.e(TAG, "start-----------CallTimewait");
            return;
        }
        mTimer = new CountDownTimerSupport(15 * 1000, 1000);
        mTimer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Only an unconnected call is ended, with END_VIDEO_CALL2 and the
                // heartbeat-timeout log. A connected call is left to the 18 s error timer.
                if (GlobalMessageData.instance().getIsCallConnect() == false) {
                    //通话超时
                    GlobalCallRecordsData.instance().setErrLog("对方离线或网络不佳，心跳超时！");
                    Intent intent = new Intent();
                    intent.setAction(MessageBundleKeyName.END_VIDEO_CALL2);
                    sendBroadcast(intent);
                    Log.e(TAG, "-----------CallTimeout");
                }
            }

            @Override
            public void onCancel() {

            }
        });
        mTimer.start();
    }

    /**
     * 长链接异常断开超时控制
     */
    private void startErrorTimeout() {
        // Restarts from 18 s on each call, so the timer fires only after 18 s with no accept,
        // status report or reset broadcast.
        if (mTimer2 != null) {
            mTimer2.reset();
            mTimer2.start();
            Log.e(TAG, "start-----------ErrorTimewait");
            return;
        }
        mTimer2 = new CountDownTimerSupport(18 * 1000, 1000);
        mTimer2.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                //通话超时
                GlobalCallRecordsData.instance().setErrLog("对方离线或网络不佳，心跳超时！");
                // Error code 2 is shown as 对方离线或网络不佳! by showErrorEndHint. END_VIDEO_CALL3 is the
                // same action used to force a superseded call off.
                GlobalCallRecordsData.instance().setErrCode(2);
                Intent intent = new Intent();
                intent.setAction(MessageBundleKeyName.END_VIDEO_CALL3);
                sendBroadcast(intent);

                Log.e(TAG, "-----------ErrorTimeout");

            }

            @Override
            public void onCancel() {

            }
        });
        mTimer2.start();
    }
    /**
     * 对方挂断提示，可跳转到聊天页面留言
     */
    private void showHint(final int id) {
        // Needs a current activity to host the dialog. The confirm button opens the chat with the
        // student whose sid equals id minus 10000000: for example, id 10000045 matches sid 45.
        // With no match, nothing opens.
        if (SmartCampusApplication.currentActivity() == null) {
            return;
        }
        CommonSelectSimpleDialog dialog = null;
        dialog = new CommonSelectSimpleDialog(SmartCampusApplication.currentActivity(), "对方已挂断！您可在[家校通]---[消息]中给对方留言", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartCampusApplication.currentActivity(), FriendChatActivity.class);
                ArrayList<StudentBean> friendBeans = SmartCampusApplication.mStudentDatas;
                for (int i = 0; i < friendBeans.size(); i++) {
                    if (friendBeans.get(i).sid == id - 10000000) {
                        intent.putExtra("friend_bean", new FriendBean(friendBeans.get(i).empName, friendBeans.get(i).imgUrl, id));
                        SmartCampusApplication.currentActivity().startActivity(intent);
                        break;
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * 通信异常提示，可跳转到聊天页面留言
     */
    private void showErrorHint() {
        // On confirm, more than one student gives a chat intent with the whole list in a SortModel
        // and the first student preselected. Exactly one student opens the chat with
        // GlobalMessageData's student under id sid plus 10000000. A null list opens the chat with
        // no friend extra.
        if (SmartCampusApplication.currentActivity() == null) {
            return;
        }
        isShowErrorHint = true;
        CommonSelectSimpleDialog dialog = null;
        dialog = new CommonSelectSimpleDialog(SmartCampusApplication.currentActivity(), "通信异常，正在自动重连，请检查网络！", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartCampusApplication.currentActivity(), FriendChatActivity.class);
                ArrayList<StudentBean> friendBeans = SmartCampusApplication.mStudentDatas;
                if (friendBeans != null) {
                    if (friendBeans.size() > 1) {
                        //家长端 跳转到 孩子选择界面
                        ArrayList<FriendBean> list = new ArrayList<>();
                        for (int i = 0; i < friendBeans.size(); i++) {
                            list.add(new FriendBean(friendBeans.get(i).empName, friendBeans.get(i).imgUrl, friendBeans.get(i).sid + 10000000));
                        }
                        if (list.size() == 0) {
                            return;
                        }
                        SortModel people = new SortModel();
                        people.friendBeans = list;
                        intent.putExtra("access_type", "call_Guestbook");
                        intent.putExtra("friend_bean", list.get(0));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sort_model", people);
                        intent.putExtras(bundle);

                    } else if (SmartCampusApplication.mStudentDatas.size() == 1) {
                        //跳转到聊天界面
                        intent.putExtra("friend_bean", new FriendBean(GlobalMessageData.instance().getStudentBean().empName, GlobalMessageData.instance().getStudentBean().imgUrl, GlobalMessageData.instance().getStudentBean().sid + 10000000));
                    }
                }
                SmartCampusApplication.currentActivity().startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }
    /**
     * 停止通话
     */
    private void stopCall(){
        // Marks the call stopped so the pending check in startVideoLocalApp posts nothing. It then
        // cancels the ring notice, finishes a messaging screen on top, and posts a missed-call
        // notice under notifyId. A tap on that notice opens CommunicineActivity for user type true
        // and CampusContactsActivity otherwise.
        isStopCall = true;
        if(manager2!=null){
            manager2.cancel(notifyId2);
        }
        Intent intent2 = null;
        if(GlobalMessageData.instance().getUserType()) {
            //学生端
            String pactivityName = "";
            if(null == SmartCampusApplication.currentActivity() || null == SmartCampusApplication.currentActivity().getLocalClassName()){
            }else{
                pactivityName = SmartCampusApplication.currentActivity().getLocalClassName();
            }
            if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CommunicineActivity"
                    .equals(pactivityName)) {
                //直接关闭上个界面
                SmartCampusApplication.isHideNumber = false;
                SmartCampusApplication.currentActivity().finish();
            } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CampusContactsActivity"
                    .equals(pactivityName)) {
                //直接关闭上个界面
                SmartCampusApplication.isHideNumber = false;
                SmartCampusApplication.currentActivity().finish();
            } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.FriendChatActivity"
                    .equals(pactivityName)) {
                //直接关闭上个界面
                SmartCampusApplication.isHideNumber = false;
                SmartCampusApplication.currentActivity().finish();
                //延时关闭是因为新开main activity 和关闭 FriendChatActivity 同时执行时，后启动获 finishing 关闭。
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmartCampusApplication.finishActivity(SmartCampusApplication.currentActivity());
                    }
                }, 200);

            }
            intent2 = new Intent(MessageService.this, CommunicineActivity.class);
        }else{
            //教师端
            String pactivityName = "";
            if(null == SmartCampusApplication.currentActivity() || null == SmartCampusApplication.currentActivity().getLocalClassName()){
            }else{
                pactivityName = SmartCampusApplication.currentActivity().getLocalClassName();
            }
            if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CampusContactsActivity"
                    .equals(pactivityName)) {
                //直接关闭上个界面
                SmartCampusApplication.isHideNumber = false;
                SmartCampusApplication.currentActivity().finish();
            } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.CommunicineActivity"
                    .equals(pactivityName)) {
                //直接关闭上个界面
                SmartCampusApplication.isHideNumber = false;
                SmartCampusApplication.currentActivity().finish();
            } else if (SmartCampusApplication.currentActivity() != null && "com.evtator.smartcampus.communicine.FriendChatActivity"
                    .equals(pactivityName)) {
                //直接关闭上个界面
                SmartCampusApplication.isHideNumber = false;
                SmartCampusApplication.currentActivity().finish();
                //延时关闭是因为新开main activity 和关闭 FriendChatActivity 同时执行时，后启动获 finishing 关闭。
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmartCampusApplication.finishActivity(SmartCampusApplication.currentActivity());
                    }
                }, 200);

            }
            intent2 = new Intent(MessageService.this, CampusContactsActivity.class);
        }
        intent2.setType(MessageBundleKeyName.SYSTEM_START);
        String messageName="语音通话消息",messageContent="您有一条语音通话未接通！";
        // Reads isVideo from the call bean stored in GlobalCallRecordsData to choose the video or
        // voice wording.
        if(GlobalCallRecordsData.instance().getCallBean().isVideo){
            messageName="视频通话消息";
            messageContent="您有一条视频通话未接通！";
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(MessageService.this, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(MessageService.this, channelId)
                .setContentTitle(messageName)
                .setContentText(messageContent)// 消息内容
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        manager.notify(notifyId, notification);// 通知一下才会生效
    }

    /**
     * 异常结束提示框
     */
    private void showErrorEndHint() {
        if (SmartCampusApplication.currentActivity() == null) {
            return;
        }
        // Error code 0 shows nothing. Codes 1 to 5 and 7 have fixed texts, and codes above 10 show
        // 通话中断 with the code minus 10, so 15 shows 通话中断5. Codes 6, 8, 9 and 10, and negative
        // codes, give a dialog with an empty message.
        int state = GlobalCallRecordsData.instance().getErrCode();
        if(state == 0) {
            return;
        }
        String message = "";
        if(state == 1) {
            message = "接入失败!";
        } else if (state == 2) {
            message = "对方离线或网络不佳!";
        } else if (state == 3) {
            message = "通话被其它设备接听!";
        } else if (state == 4) {
            message = "appId校验失败!";
        } else if (state == 5) {
            message = "获取视频超时!";
        } else if (state == 7) {
            message = "试用时间已用完!";
        } else if (state > 10) {
            message = "通话中断" + (state-10) + "，请等待对方拨打";
        }
        CommonSelectSimpleDialog dialog = null;
        dialog = new CommonSelectSimpleDialog(SmartCampusApplication.currentActivity(), message, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * 系统电话预警提示
     */
    private void showSystemPhoneHint() {
        if (SmartCampusApplication.currentActivity() == null) {
            return;
        }
        CommonSelectSimpleDialog dialog = null;
        // The wording depends on user type: true addresses a parent about a child, and false
        // addresses a teacher about a student.
        dialog = new CommonSelectSimpleDialog(SmartCampusApplication.currentActivity(), (GlobalMessageData.instance().getUserType() == true ? "家长" : "老师") + "您好！请【直接挂断】"+(GlobalMessageData.instance().getUserType() == true ? "孩子" : "学生") + "呼叫提醒【01234567890】或其它手机来电，避免延误干扰您与" + (GlobalMessageData.instance().getUserType() == true ? "孩子" : "学生") + "的通话。", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }
}

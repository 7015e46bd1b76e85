/*
 * Holds call-related settings and records in one lazily created instance shared across the
 * process. It keeps the app's foreground or background state, how calls are answered while in the
 * background, whether notifications and the lock-screen display are on, the current call and
 * message beans, timing marks for the connection, answering and room joins, and the last error.
 * Each setter stores its value as given with no checks, so the integer codes mean only what the
 * field notes say.
 */
package com.evtator.smartcampus.communicine;

import com.evtator.smartcampus.communicine.json.CallBean;
import com.evtator.smartcampus.communicine.json.MessageBean;

public class GlobalCallRecordsData {
    /**
     * Created on the first instance() call and returned unchanged after that.
     */
    private static GlobalCallRecordsData sInstance = null;
    //0：在前台 1：在后台或退出应用
    private int mAppStatus = 0;
    //应用在后台或退出时是否通知
    private int mNotificationStatus = 1;
    //应用在后台时的应答方式，1：点击通知接听  2：挂断或超时不响应 3：直接接听
    private int mBackstageAnswerWay = 3;
    private String mDeviceInfo;
    /**
     * Holds the seconds value passed to setTime and stays 0 until that is called.
     */
    private int mTime = 0;
    private CallBean mCallBean;
    private MessageBean mMessageBean;
    //应用在后台或退出时是否开启锁屏显示，1：默认值 0：开启 2：关闭
    private int mLockScreenStatus = 1;
    //接通stomp时间
    private String mStompConnectTime = null;
    //视频通话开始时间
    private String mVideoCallTime = null;
    //应答时间
    private String mAnswerCallTime = null;
    //用户进入房间时间
    private long mJoinTime = 0;
    //对方进入房间时间
    private long mRemoteJoinTime = 0;
    //错误日志
    private String errLog = null;
    /**
     * Stored next to errLog and stays 0 until setErrCode is called.
     */
    private int errCode = 0;

    /**
     * Protected, so creating an object through instance() is the normal way to reach the shared
     * state.
     */
    protected GlobalCallRecordsData() {
    }

    /**
     * Each call after the first returns the same object, so values set anywhere are seen
     * everywhere.
     */
    public static GlobalCallRecordsData instance() {
        if(null == sInstance)
            sInstance = new GlobalCallRecordsData();
        return sInstance;
    }

    public void setAppStatus(int status) {
        mAppStatus = status;
    }

    public int getAppStatus() {
        return mAppStatus;
    }

    /**
     * Accepts any int and does not check it against codes 1 to 3, so an unknown value is stored as
     * it is.
     */
    public void setBackstageAnswerWay(int status) {mBackstageAnswerWay = status;}

    public int getBackstageAnswerWay() {return mBackstageAnswerWay;}

    public void setDeviceInfo(String info) {mDeviceInfo = info;}

    public String getDeviceInfo() {return mDeviceInfo;}

    public void setTime (int seconds) {mTime = seconds;}

    public int getTime() {return mTime;}

    public void setCallBean(CallBean bean) {mCallBean = bean;}

    public CallBean getCallBean() {return mCallBean;}

    public void setMessageBean(MessageBean bean) {mMessageBean = bean;}

    public MessageBean getMessageBean() {return mMessageBean;}

    /**
     * Accepts any int, and the default of 1 stays until a caller sets 0 or 2.
     */
    public void setLockScreenStatus(int status) {mLockScreenStatus = status;}

    public int getLockScreenStatus() {return mLockScreenStatus;}

    public void setStompConnectTime(String time) {mStompConnectTime = time;}

    public String getStompConnectTime() {return mStompConnectTime;}

    public void setVideoCallTime(String time) {mVideoCallTime = time;}

    public String getVideoCallTime() {return mVideoCallTime;}

    public void setAnswerCallTime(String time) {mAnswerCallTime = time;}

    public String getAnswerCallTime() {return mAnswerCallTime;}

    /**
     * Setting the user join time does not change the remote join time, and each stays 0 until its
     * own setter is called.
     */
    public void setUserJoinTime (long time) {mJoinTime = time;}

    public long getUserJoinTime() {return mJoinTime;}

    public void setRemoteJoinTime (long time) {mRemoteJoinTime = time;}

    public long getRemoteJoinTime() {return mRemoteJoinTime;}

    public void setErrLog(String err) {errLog = err;}

    public String getErrLog() {return errLog;}

    public void setErrCode(int code) {errCode = code;}

    public int getErrCode() {return errCode;}
}

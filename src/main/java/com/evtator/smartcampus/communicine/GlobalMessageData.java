/*
 * Holds messaging, contact and call session state in one lazily created instance shared across the
 * process. Screens write values here and read them back elsewhere. For example,
 * FamilyContactsListFragment reads the current student's sid to load contacts and then stores the
 * resulting contact list here. The class also keeps the STOMP client, the user's identity and
 * signature, cookies, call and room flags, push data, class group ids and badge lists. Every
 * accessor only stores or returns a reference, so lists and maps handed in stay shared with the
 * caller, and later changes on either side show up in both.
 */
package com.evtator.smartcampus.communicine;

import android.util.Log;

import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.json.CallBean;
import com.evtator.smartcampus.communicine.json.MessageBean;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.flower.BadgeInfo;
import com.evtator.smartcampus.message.MobPushDataBean;
import com.evtator.stomplib.StompClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlobalMessageData {
    private static GlobalMessageData sInstance = null;
    private boolean isUpdateMessage;
    /**
     * After the contact fragment loads, this is the same list object as that fragment's data, so
     * its later refreshes show here without another set call.
     */
    private List<SortModel> contactList;
    private boolean isFamily = false;
    private int userId;
    private String mUserSig;
    private boolean mIsCall = false;
    private boolean mIsCallConnect = false;
    private int mSdkAppId = 0;
    private boolean mIsCallStartApp;
    private CallBean mCallBean;
    /**
     * Starts as "2" and keeps that value until setProtoVersion replaces it.
     */
    private String mProtoVersion = "2";
    private boolean isAutoLogin = false;//是否自动登录电视端状态
    private MessageBean mMessageBean;
    private boolean isDataChange;
    private StompClient mStompClient;
    private boolean isXGMessage = false;//是否是信鸽
    /**
     * Starts as an empty string rather than null, like mRoomId.
     */
    private String roomInfoId = "";
    private int mAppUid;
    private boolean mIsChange = false;
    private Map<String, String> mCookies;
    private String mRoomId = "";
    private boolean isStartCallActivity = false;//判断是否进入通话界面状态
    private ArrayList<Integer> mGroupIds = null;//存储手机班级id,用来比较考勤消息是否是同一班级的
    private boolean isUnread = false ;//设置是否未接通消息未读
    private MobPushDataBean mPushDataBean = null;//用来保存点击推送消息后的学生信息消息
    /**
     * Must be set before the contact list screen is created, because that screen reads its sid to
     * build the request.
     */
    private StudentBean mStudentBean;
    private String mConnectionTerminalid;
    private boolean isInitMapapi = false;//是否初始化百度地图
    private ArrayList<BadgeInfo> mBehaviorList = null;
    private int mAnswer = 0;

    /**
     * Protected, so other code is expected to get the shared object through instance().
     */
    protected GlobalMessageData() {
    }

    /**
     * Creates the holder on first use and hands back that same object on every later call.
     */
    public static GlobalMessageData instance() {
        if(null == sInstance)
            sInstance = new GlobalMessageData();
        return sInstance;
    }

    public boolean getUpdateStatus() {
        return isUpdateMessage;
    }

    public void setUpdateStatus(boolean isUpdate) {
        isUpdateMessage = isUpdate;
    }

    public List<SortModel> getContactList() {
        return contactList;
    }

    /**
     * Keeps the caller's list without copying it, so changes made through either reference are
     * seen by both.
     */
    public void setContactList(List<SortModel> list) {
        this.contactList = list;
    }

    public void setUserType(boolean isFamily) {
        this.isFamily = isFamily;
    }

    /**
     * Returns the isFamily flag, which is false until setUserType(true) is called.
     */
    public boolean getUserType() {
        return isFamily;
    }

    //设置Stomp
    public void setStomp(StompClient stompClient) {
        mStompClient = stompClient;
    }

    public StompClient getStomp() {
        return mStompClient;
    }

    public String getUserSig() {return mUserSig;}

    public void setUserSig(String id) {
        mUserSig = id;
        // Each set writes a note to the verbose log, without the signature value.
        Log.v("GlobalData", "set user sig");
    }

    public void setUserId(int userid) {
        userId = userid;
    }

    /**
     * Returns the value from setUserId, or 0 when it has not been set.
     */
    public int getUserid() {
        return userId;
    }

    public void setStudentBean(StudentBean studentBean) {
        mStudentBean = studentBean;
    }

    public StudentBean getStudentBean() {
        return mStudentBean;
    }

    /**
     * Returns null until setCookies has been called.
     */
    public Map<String , String> getCookies() {
        return mCookies;
    }

    public void setCookies(Map<String, String> cookies) {
        mCookies = cookies;
    }

    public boolean getIsCall() {
        return mIsCall;
    }

    /**
     * mIsCall and mIsCallConnect are kept separately, and setting one does not change the other.
     */
    public void setIsCall(boolean isCall) {
        mIsCall = isCall;
    }

    public void setIsCallConnect(boolean isCall) {
        mIsCallConnect = isCall;
    }

    public boolean getIsCallConnect() {
        return mIsCallConnect;
    }

    public void setSdkAppId(int sdkAppId) {
        mSdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return mSdkAppId;
    }

    public void setIsCallStartApp(boolean isCall) {
        mIsCallStartApp = isCall;
    }

    public boolean getIsCallStartApp() {
        return mIsCallStartApp;
    }

    public void setCallBean(CallBean bean) {
        mCallBean = bean;
    }

    public CallBean getCallBean() {
        return mCallBean;
    }

    public void setMessageBean(MessageBean bean) {
        mMessageBean = bean;
    }

    public MessageBean getMessageBean() {
        return mMessageBean;
    }

    public void setDataChange(boolean dataChange) {
        isDataChange = dataChange;
    }

    public boolean getDataChange() {
        return isDataChange;
    }

    /**
     * Returns an empty string, not null, until a room id is set.
     */
    public String getRoomId() {return mRoomId;}

    public void setRoomId(String roomId) {mRoomId = roomId;}

    public void setProtoVersion(String protoVersion) {mProtoVersion = protoVersion;}

    public String getProtoVersion() {return mProtoVersion;}

    public void setAutoLogin(boolean isLogin) {
        isAutoLogin = isLogin;
    }

    public boolean getAutoLogin() {
        return isAutoLogin;
    }

    public void setXGMessage(boolean isXG) {
        isXGMessage = isXG;
    }

    public boolean getXGMessage() {
        return isXGMessage;
    }

    public void setRoomInfo(String roomInfo) {
        roomInfoId = roomInfo;
    }

    public String getRoomInfo() {
        return roomInfoId;
    }

    public void setAppUid(int uid) {
        mAppUid = uid;
    }

    public int getAppUid() {
        return mAppUid;
    }

    public void setClassStudentChange(boolean isChange) {
        mIsChange = isChange;
    }

    public boolean getClassStudentChange() {
        return mIsChange;
    }

    public void setConnectionTerminalid(String terminalid) {
        mConnectionTerminalid = terminalid;
    }

    public String getConnectionTerminalid() {
        return mConnectionTerminalid;
    }

    public void setStartCallActivity(boolean isStart) {
        isStartCallActivity = isStart;
    }

    public boolean getStartCallActivity() {
        return isStartCallActivity;
    }

    /**
     * Stored by reference, so a caller that later changes its list also changes what
     * getCompareGroupIds returns.
     */
    public void setCompareGroupIds(ArrayList<Integer> groupIds) {
        mGroupIds = groupIds;
    }

    public ArrayList<Integer> getCompareGroupIds() {
        return mGroupIds;
    }

    public void setIsUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    public boolean getIsUnread() {
        return isUnread;
    }

    public void setPushDataBean(MobPushDataBean bean) {
        mPushDataBean = bean;
    }

    /**
     * Returns null until a push bean is stored, and the bean stays until it is replaced.
     */
    public MobPushDataBean getPushDataBean() {
        return mPushDataBean;
    }

    public void setInitMapapi(boolean isInit) {
        isInitMapapi = isInit;
    }

    public boolean getInitMapapi() {
        return isInitMapapi;
    }

    /**
     * Keeps the caller's list by reference, and getBehaviorList returns null until this is called.
     */
    public void setBehaviorList(ArrayList<BadgeInfo> list){
        mBehaviorList = list;
    }

    public ArrayList<BadgeInfo> getBehaviorList() {
        return mBehaviorList;
    }

    public void setIsAnswerSystemPhone(int state) {
        mAnswer = state;
    }

    /**
     * Returns the int passed to setIsAnswerSystemPhone, or 0 when it has not been set.
     */
    public int getIsAnswerSystemPhone() {
        return mAnswer;
    }
}

package com.evtator.inforelease.util;

import com.evtator.inforelease.plan.create.GroupInfo;

import java.util.List;

/**
 * Values shared by the screens for the time the app runs: the school, its groups, the storage
 * path, and the server clock (through the offset found by HttpServerTime).
 */
public class GlobalUtil {

    private static GlobalUtil sInstance = null;

    /**
     * Until this time ("yyyy-MM-dd HH:mm:ss") the app keeps its first-release behaviour (first
     * login screen, test schools hidden); it is past in every release.
     */
    private String mLimitTime = "2020-01-01 00:00:00";
    /** Server time less phone time, in milliseconds. */
    private long mMistiming = 0;
    private String mSchoolId = null;
    private List<GroupInfo> mGroupInfos = null;
    private String mSDPath = null;
    private String mLoginActivityName = null;
    private boolean mPermissionsApply = false;
    private int mStartBleTag = 0;

    public static synchronized GlobalUtil instance() {
        if (sInstance == null) {
            sInstance = new GlobalUtil();
        }
        return sInstance;
    }

    /**
     * Now on the server's clock.
     */
    public long getCurrentMillis() {
        return System.currentTimeMillis() + mMistiming;
    }

    public long getMistiming() {
        return mMistiming;
    }

    public void setMistiming(long mistiming) {
        mMistiming = mistiming;
    }

    public String getLimitTime() {
        return mLimitTime;
    }

    public String getSchoolId() {
        return mSchoolId;
    }

    public void setSchoolId(String schoolId) {
        mSchoolId = schoolId;
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        mGroupInfos = groupInfos;
    }

    public void setSDPath(String path) {
        mSDPath = path;
    }

    public void setLoginActivityName(String name) {
        mLoginActivityName = name;
    }

    /**
     * Whether the user has accepted the explanation shown before the system permission request.
     */
    public boolean getPermissionsApply() {
        return mPermissionsApply;
    }

    public void setPermissionsApply(boolean apply) {
        mPermissionsApply = apply;
    }

    public void setStartBleTag(int tag) {
        mStartBleTag = tag;
    }
}

/*
 * Sets up the app and keeps static, app-wide state: a list of live activities maintained by
 * lifecycle callbacks, the loaded students, and a flag for hiding numbers. Activities join the
 * list when created and leave it when destroyed or finished through finishActivity, so its last
 * entry is the newest one still alive. getParentGroups and resetImageSavePath derive values from
 * the student fields.
 */
package com.evtator.smartcampus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.user.UserInfoData;
import com.evtator.smartcampus.utils.StudentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's application object (named in the manifest). Besides what InfoReleaseApplication
 * sets up, it keeps the screens that are open, newest last.
 */
public class SmartCampusApplication extends InfoReleaseApplication {
    /**
     * Ordered by creation time.
     */
    private static final List<Activity> mActivitys = new ArrayList<Activity>();

    /**
     * The signed-in parent's children (or the students of the signed-in teacher's screens), set
     * when they are loaded; null before.
     */
    public static ArrayList<StudentBean> mStudentDatas = null;

    /**
     * Whether the phone numbers of contacts are hidden in the chat screens.
     */
    public static boolean isHideNumber = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Paired with the removal in onActivityDestroyed, so no entry outlives its
                // activity.
                mActivitys.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivitys.remove(activity);
            }
        });
    }

    /**
     * Forgets the signed-in user and the students, when the main screen goes.
     */
    public static void resetStaticDatas() {
        // Afterwards the students read as not loaded and getParentGroups returns an empty string.
        authenobjData = null;
        mStudentDatas = null;
    }

    /**
     * The classes of the children, each once: "12,15" (the parent's push channels).
     */
    public static String getParentGroups() {
        // A list rather than a set keeps the first-seen order of the class ids.
        List<String> groups = new ArrayList<String>();
        if (mStudentDatas != null) {
            for (StudentBean bean : mStudentDatas) {
                // groupIds, when present, lists all the child's classes; otherwise the single
                // groupId is used. E.g. children with "12, 15" and "15" give "12,15", and a null
                // student list gives "".
                String ids = bean.groupIds != null ? bean.groupIds : String.valueOf(bean.groupId);
                for (String id : ids.split(",")) {
                    id = id.trim();
                    if (id.length() > 0 && !groups.contains(id)) {
                        groups.add(id);
                    }
                }
            }
        }
        return TextUtils.join(",", groups);
    }

    /**
     * The child shown first on the parent's main screen: the first one, as no choice is kept
     * between starts.
     */
    public static int getSelIndex(UserInfoData userInfoData) {
        // The argument is not read.
        return 0;
    }

    /**
     * Where the student's photo is kept: its name carries the image time, so a new time (a new
     * photo) gives a new file.
     */
    public static void resetImageSavePath(StudentBean bean) {
        // A null time is passed as an empty string, and the time is reformatted to yyyyMMddHHmmss
        // before it goes into the path.
        String time = TimeUtils.convertDate(bean.imageLastUpdateTime == null ? "" : bean.imageLastUpdateTime,
                TimeUtils.FORMAT_yyyy_MM_dd_HH_mm_ss, "yyyyMMddHHmmss");
        bean.imgSavePath = StudentHelper.getImageFilePath(String.valueOf(bean.sid), time, bean.groupIds, "");
    }

    public static List<Activity> getActivitys() {
        // Returns the live list, not a copy, so a caller's changes alter the tracking.
        return mActivitys;
    }

    /**
     * The screen opened last that is still there, or null.
     */
    public static Activity currentActivity() {
        // The newest created activity that is still alive, which need not be the one in front.
        return mActivitys.isEmpty() ? null : mActivitys.get(mActivitys.size() - 1);
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed before finish, so the later removal in onActivityDestroyed finds nothing and
            // changes nothing.
            mActivitys.remove(activity);
            activity.finish();
        }
    }
}

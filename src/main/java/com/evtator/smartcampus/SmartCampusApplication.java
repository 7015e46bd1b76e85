package com.evtator.smartcampus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evtator.inforelease.InfoReleaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's application object (named in the manifest). Besides what InfoReleaseApplication
 * sets up, it keeps the screens that are open, newest last.
 */
public class SmartCampusApplication extends InfoReleaseApplication {
    private static final List<Activity> mActivitys = new ArrayList<Activity>();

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

    public static List<Activity> getActivitys() {
        return mActivitys;
    }

    /**
     * The screen opened last that is still there, or null.
     */
    public static Activity currentActivity() {
        return mActivitys.isEmpty() ? null : mActivitys.get(mActivitys.size() - 1);
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            mActivitys.remove(activity);
            activity.finish();
        }
    }
}

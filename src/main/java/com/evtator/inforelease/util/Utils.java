/*
 * init stores the context, and getContext returns it. When init has not run, getContext fills the
 * field the first time from Utils.getApp() of the blankj utilcode library.
 */
package com.evtator.inforelease.util;

import android.content.Context;

/**
 * Holds the application context for the helpers of this package (toasts, assets).
 */
public class Utils {

    private static Context context;

    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds an activity.
        Utils.context = context.getApplicationContext();
    }

    /**
     * The context given to {@link #init}; before any init, the running application.
     */
    public static Context getContext() {
        if (context == null) {
            context = com.blankj.utilcode.util.Utils.getApp();
        }
        return context;
    }
}

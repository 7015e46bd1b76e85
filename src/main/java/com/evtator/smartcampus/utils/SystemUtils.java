/*
 * Adds a foreground check to the inforelease SystemUtils it extends, so callers get both through
 * one class.
 */
package com.evtator.smartcampus.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 机型(getBrandType)见inforelease的SystemUtils
 */
public class SystemUtils extends com.evtator.inforelease.util.SystemUtils {

	/**
	 * 应用是否在前台
	 */
	public static boolean isRunForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Matches the package name exactly, so processes with a suffixed name are skipped. No
			// match, or a null list, gives false.
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}

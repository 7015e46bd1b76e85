/*
 * Converts dp and sp to pixels using the system display metrics, reads the status bar height, and
 * asks a vendor notch helper by reflection.
 */
package com.evtator.smartcampus.utils;

import android.content.res.Resources;

public class SizeUtils {

	public static int dp2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(float spValue) {
		final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int getStatusBarHeight() {
		Resources resources = Resources.getSystem();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		// Returns zero when the platform has no such dimension.
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 华为刘海屏：由华为系统的HwNotchSizeUtil回答，别的系统没有这个类
	 */
	public static boolean hasNotchAtHuawei() {
		try {
			Class<?> util = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
			return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Lays an activity's content out under a transparent status bar, with light or dark status icons.
 */
package com.evtator.smartcampus.mainui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Ext {

	/**
	 * 内容延伸到透明的状态栏下(页面用状态栏高度的占位View留出位置)
	 * @param darkFont 状态栏用深色文字
	 */
	public static void fullScreen(Activity activity, boolean darkFont) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Needed for setStatusBarColor to take effect. The translucent flag is cleared first,
		// because it would override the color.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		// LAYOUT_FULLSCREEN draws content under the status bar, and LAYOUT_STABLE keeps the insets
		// steady. The light-bar flag makes the status icons dark.
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		if (darkFont) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		window.getDecorView().setSystemUiVisibility(flags);
	}
}

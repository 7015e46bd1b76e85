/*
 * Builds a TextView hint for an anchor, places it by turning window coordinates into the parent's
 * frame, and remembers it by anchor so that showing again or removing takes the old hint down.
 */
package com.evtator.remotecontrol.view.simpletooltip;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a short coloured hint above or below a view, one hint per view, and removes it again.
 */
public class ToolTipViewIface {
	private final Activity mActivity;
	private final Map<View, TextView> mTips = new HashMap<View, TextView>();

	public ToolTipViewIface(Activity activity) {
		mActivity = activity;
	}

	public void showToolTipView(View anchor, int gravity, String text, int color) {
		showToolTipViewWithParent(anchor,
				(ViewGroup) mActivity.findViewById(android.R.id.content), gravity, text, color);
	}

	/**
	 * The hint is added to parent, which should be a FrameLayout that contains the anchor.
	 */
	public void showToolTipViewWithParent(View anchor, ViewGroup parent, int gravity,
			String text, int color) {
		if (anchor == null || parent == null) {
			return;
		}
		// Any earlier hint for this anchor goes first, so each anchor has at most one.
		removeTipView(anchor);
		TextView tip = new TextView(mActivity);
		tip.setText(text);
		tip.setTextColor(Color.WHITE);
		tip.setBackgroundColor(color);
		tip.setPadding(12, 8, 12, 8);
		// Measuring at natural size gives the height needed to place the hint above the anchor
		// before layout.
		tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] at = new int[2];
		int[] in = new int[2];
		anchor.getLocationInWindow(at);
		parent.getLocationInWindow(in);
		// Window coordinates minus the parent's: an anchor at (100, 400) with height 60, a parent
		// at (0, 80) and a tip 40 high give x 100 and y 280 for TOP; any other gravity gives y
		// 380, below the anchor.
		tip.setX(at[0] - in[0]);
		if (gravity == Gravity.TOP) {
			tip.setY(at[1] - in[1] - tip.getMeasuredHeight());
		} else {
			tip.setY(at[1] - in[1] + anchor.getHeight());
		}
		parent.addView(tip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mTips.put(anchor, tip);
	}

	public void removeTipView(View anchor) {
		// An unknown anchor does nothing; a hint is removed from whatever parent it has now.
		TextView tip = mTips.remove(anchor);
		if (tip != null && tip.getParent() != null) {
			((ViewGroup) tip.getParent()).removeView(tip);
		}
	}
}

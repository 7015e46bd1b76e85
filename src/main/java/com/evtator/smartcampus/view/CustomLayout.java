/*
 * Skips FrameLayout's own placement and puts every child with its top-left corner at the window
 * point (leftM, topM), converted into this layout's coordinates.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 把子视图放在 (leftM, topM) 处(窗口内的坐标)，用来在点中的学生头像上显示扫描框
 */
public class CustomLayout extends FrameLayout {
	public int leftM;
	public int topM;

	public CustomLayout(Context context) {
		super(context);
	}

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int[] location = new int[2];
		getLocationInWindow(location);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Window coordinates minus this layout's window position: leftM 300 with the layout at
			// window x 100 puts the child at x 200. leftM and topM must be set before a layout
			// pass.
			int childLeft = leftM - location[0];
			int childTop = topM - location[1];
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
	}
}

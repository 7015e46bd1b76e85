/*
 * Watches the window's visible height through a global layout listener on the decor view, and
 * reports a large drop as the keyboard showing and a large rise as it hiding. The first layout
 * only records the starting height. After that, the stored height moves only when a change passes
 * the threshold, so each show or hide is measured against the height before it.
 */
package com.evtator.smartcampus.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出与收起：根视图可见高度变化超过200像素时算作键盘变化
 */
public class SoftKeyBoardListener {

	private static final int MIN_KEYBOARD_HEIGHT = 200;

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}

	private final View rootView;
	private int rootViewVisibleHeight;
	private OnSoftKeyBoardChangeListener listener;

	public SoftKeyBoardListener(Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootView.getWindowVisibleDisplayFrame(r);
				int visibleHeight = r.height();
				// Zero means no layout has been seen yet. For example, a first frame of 1920
				// pixels becomes the baseline, and a later 1100 reports keyBoardShow(820).
				if (rootViewVisibleHeight == 0) {
					rootViewVisibleHeight = visibleHeight;
					return;
				}
				if (rootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
					if (listener != null) {
						listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
					}
					rootViewVisibleHeight = visibleHeight;
				} else if (visibleHeight - rootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
					if (listener != null) {
						listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
					}
					rootViewVisibleHeight = visibleHeight;
				}
			}
		});
	}

	private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
		this.listener = listener;
	}

	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
		SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
		softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
	}
}

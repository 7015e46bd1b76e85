/*
 * Builds a PopupWindow around a content view and a data list, then calls the subclass's set-up
 * hooks from inside its own constructor.
 */
package com.evtator.inforelease.plan.create.pictureAdd;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup holding a list of datas; a subclass finds its views, sets their events and anything
 * else in initViews, initEvents and init, which run in that order when it is made.
 */
public abstract class BasePopupWindowForListView<T> extends PopupWindow {
	protected View mContentView;
	protected Context context;
	protected List<T> mDatas;

	public BasePopupWindowForListView(View contentView, int width, int height, boolean focusable,
			List<T> datas, Object... params) {
		super(contentView, width, height, focusable);
		mContentView = contentView;
		context = contentView.getContext();
		mDatas = datas;
		// Extra constructor arguments reach the subclass before any views are set up; with none,
		// the hook is never called.
		if (params != null && params.length > 0) {
			beforeInitWeNeedSomeParams(params);
		}
		// A background lets a tap outside the popup close it.
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setOutsideTouchable(true);
		// These hooks run during the super constructor call, before a subclass's own field
		// initializers and constructor body, so they may use only what this class has already set.
		initViews();
		initEvents();
		init();
	}

	protected abstract void beforeInitWeNeedSomeParams(Object... params);

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	/**
	 * Searches the content view, so it works in initViews before the popup is shown.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}

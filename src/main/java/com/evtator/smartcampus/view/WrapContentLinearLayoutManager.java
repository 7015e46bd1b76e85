/*
 * A LinearLayoutManager whose layout pass logs and drops an IndexOutOfBoundsException instead of
 * letting it reach the app.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * 数据在布局过程中被刷新时RecyclerView会抛出IndexOutOfBoundsException，这里吞掉它，下次布局再正常显示
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

	public WrapContentLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			// Only this one exception type is caught; other exceptions still propagate.
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			Log.e("WrapContentLinearLayout", "onLayoutChildren: " + e.getMessage());
		}
	}
}

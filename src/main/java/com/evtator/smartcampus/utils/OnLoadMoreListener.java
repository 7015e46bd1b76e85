/*
 * Fires onLoading once when a scroll toward the end (positive dy) settles with the last item
 * visible. onScrolled records the direction, and onScrollStateChanged acts on it at idle.
 */
package com.evtator.smartcampus.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 向上滑到最后一项并停下时加载下一页，每次滑动最多触发一次
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

	private boolean mSlidingUp = false;

	/**
	 * @param countItem 当前条目数
	 * @param lastItem 最后一个可见条目的位置
	 */
	protected abstract void onLoading(int countItem, int lastItem);

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		mSlidingUp = dy > 0;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		if (newState != RecyclerView.SCROLL_STATE_IDLE || !mSlidingUp
				|| !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
			return;
		}
		// Cleared first so later idle states without new movement do not fire again.
		mSlidingUp = false;
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int countItem = layoutManager.getItemCount();
		int lastItem = layoutManager.findLastVisibleItemPosition();
		// Without the count check an empty list would match, since its last visible position is
		// -1. With 20 items, position 19 triggers loading.
		if (countItem > 0 && lastItem == countItem - 1) {
			onLoading(countItem, lastItem);
		}
	}
}

/*
 * Wraps a PagerSnapHelper so that a RecyclerView settles on whole pages and reports page changes.
 * setUpRecycleView attaches the snap helper together with a scroll listener. Each time scrolling
 * comes to rest, the listener asks the snap helper which child is snapped and maps it to its
 * adapter position. The listener is called only when that position differs from the last one
 * recorded.
 */
package com.evtator.inforelease.widget.pictureAdd.tools;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes a RecyclerView scroll one page (one item the size of the list) at a time, and tells the
 * listener the index of the page it settles on.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private onPageChangeListener mOnPageChangeListener = null;
    /**
     * Starts at NO_POSITION, so the first page the list settles on, page 0 included, counts as a
     * change.
     */
    private int mCurrentIndex = RecyclerView.NO_POSITION;

    public void setUpRecycleView(final RecyclerView recyclerView) {
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // Only idle states reach this point, so the snapped view is the page the user
                // stopped on; it can be null, for example when the list is empty.
                View snapView = mSnapHelper.findSnapView(view.getLayoutManager());
                if (snapView == null) {
                    return;
                }
                int index = view.getChildAdapterPosition(snapView);
                // mCurrentIndex is updated even when no listener is set, so a listener added later
                // hears only about later changes.
                if (index != RecyclerView.NO_POSITION && index != mCurrentIndex) {
                    mCurrentIndex = index;
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageChange(index);
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }
}

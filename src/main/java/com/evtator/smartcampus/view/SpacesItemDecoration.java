/*
 * Gives every list item the same bottom gap, in pixels, through RecyclerView's item offsets.
 */
package com.evtator.smartcampus.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space in pixels below each item of a list.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set and no position is checked, so the last item gets the gap too.
        outRect.bottom = space;
    }
}

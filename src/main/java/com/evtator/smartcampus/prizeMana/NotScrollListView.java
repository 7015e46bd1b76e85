/*
 * A ListView that measures itself to the full height of all its rows, so an outer scrolling view
 * does the scrolling.
 */
package com.evtator.smartcampus.prizeMana;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 子ListView，重写onMeasure方法，使其高度自适应
 * item全部显示，而不会因不能滚动而被隐藏
 */
public class NotScrollListView extends ListView {
    public NotScrollListView(Context context) {
        super(context);
    }

    public NotScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's 30 size bits.
        // With AT_MOST, the list takes as much height as its items need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

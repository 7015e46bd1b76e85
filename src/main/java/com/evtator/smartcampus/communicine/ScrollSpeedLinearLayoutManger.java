/*
 * Makes a RecyclerView's smooth scroll to a position run at a pace set by screen density: each
 * call to smoothScrollToPosition builds a fresh LinearSmoothScroller with its own timing and hands
 * it to startSmoothScroll.
 */
package com.evtator.smartcampus.communicine;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    private float MILLISECONDS_PER_INCH = 0.03f;

    private Context contxt;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        contxt = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager, which derives the direction toward the target
                // from the positions of the views now laid out.
                return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel is 10 divided by the screen's dpi; at 480 dpi that is about 0.021
                // ms, so a 1000 px scroll is timed at roughly 21 ms.
                return 10.0f / displayMetrics.densityDpi;
                //返回:滑过1px时经历的时间(ms)。
                //间接影响动画速度
                //原理为：瞬时平均速度v = 微小时间内经过的位移s / 微小时间t，所以返回的值为 t/s
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void setSpeedSlow() {
        // Stores density times 0.3, for example 0.9 on a density-3 screen; setSpeedFast stores a
        // tenth of that.
        MILLISECONDS_PER_INCH = contxt.getResources().getDisplayMetrics().density * 0.3f;
    }


    public void setSpeedFast() {
        MILLISECONDS_PER_INCH = contxt.getResources().getDisplayMetrics().density * 0.03f;
    }

}

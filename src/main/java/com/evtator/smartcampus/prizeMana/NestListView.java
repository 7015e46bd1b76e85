/*
 * A ListView meant to sit inside another scrolling parent. On touch down and up it forbids the
 * parent from intercepting. During a move it lets the parent take over only when the list is at
 * its top and the finger moves down, or at its bottom and the finger moves up. mLastY keeps the
 * previous event's Y, so each move is compared with the one before it.
 */
package com.evtator.smartcampus.prizeMana;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 解决ListView嵌套使用时的滑动冲突<br/><br/>
 * 按下时禁止父控件拦截事件；滑动到顶部继续下拉或到底部继续上拉时，允许父控件拦截。
 */

public class NestListView extends ListView {

    // 记录上次触摸的Y坐标
    private float mLastY;

    public NestListView(Context context) {
        this(context, null);
    }

    public NestListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                super.onInterceptTouchEvent(ev);
                // 不交给父控件处理事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // canScrollList(-1) being false means the list cannot scroll further up. With
                // mLastY 100 and a move to 120, the difference is 20 > 0, so the parent may
                // intercept.
                if (!canScrollList(-1) && ev.getY() - mLastY > 0) {
                    // 允许父控件拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (!canScrollList(1)
                        && ev.getY() - mLastY < 0) {
                    // 允许父控件拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // 不交给父控件处理事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }

        mLastY = ev.getY();

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}

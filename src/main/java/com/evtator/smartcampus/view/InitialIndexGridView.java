/*
 * A GridView that carries an optional IndexBarView without adding it as a child view. After the
 * grid itself is measured, the bar is measured to the grid's full height and laid out against the
 * right edge. It is drawn after the grid's children, so it sits on top of them. Touches at or
 * right of its left edge go to the bar first, and any that it does not consume fall through to the
 * grid.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 按姓名首字母排列学生的网格(可下拉刷新的PullToRefreshInitialIndexGridView里用)
 * With an index bar set, the bar stands along the grid's right edge: the grid measures, lays out
 * and draws it, and hands it the touches that fall on it.
 */
public class InitialIndexGridView extends GridView {
	private IndexBarView mIndexBarView;

	public InitialIndexGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		// Asks for a new layout pass so the bar is measured and placed; passing null leaves the
		// bar out of every step below.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mIndexBarView != null) {
			// The width may be at most the grid's width and is narrowed by the bar's layout params
			// width through getChildMeasureSpec, so the bar must already have layout params; the
			// height is exactly the grid's.
			mIndexBarView.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), 0,
					mIndexBarView.getLayoutParams().width),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mIndexBarView != null) {
			// Example: a grid 360 wide and a bar measured 30 wide gives a bar spanning x 330 to
			// 360, top to bottom.
			mIndexBarView.layout(getWidth() - mIndexBarView.getMeasuredWidth(), 0, getWidth(), getHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mIndexBarView != null) {
			canvas.save();
			// The bar paints in its own coordinates, which start at its top-left corner, so the
			// canvas is moved there first.
			canvas.translate(mIndexBarView.getLeft(), mIndexBarView.getTop());
			mIndexBarView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The test runs on every event, so a gesture that crosses the edge is split between the
		// bar and the grid.
		if (mIndexBarView != null && ev.getX() >= mIndexBarView.getLeft()) {
			MotionEvent local = MotionEvent.obtain(ev);
			// A shifted copy goes to the bar, so the grid still gets the unchanged event when the
			// bar declines it.
			local.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
			boolean handled = mIndexBarView.onTouchEvent(local);
			local.recycle();
			if (handled) {
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

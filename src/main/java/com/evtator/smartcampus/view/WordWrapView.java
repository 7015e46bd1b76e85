/*
 * Places children left to right with 8 dp gaps and starts a new line when the next child would
 * pass the right padding. Measuring and layout walk the children with the same rule.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器：子View从左到右排，一行放不下时换到下一行
 */
public class WordWrapView extends ViewGroup {

	private final int mSpacing;

	public WordWrapView(Context context) {
		this(context, null);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take neither space nor a gap.
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// With no width limit nothing wraps. Testing x against the left padding keeps the
			// first child on every line.
			if (!unbounded && x > getPaddingLeft() && x + w + getPaddingRight() > maxWidth) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += w + mSpacing;
			// The right edge of the widest line, used only when the width is unbounded.
			widest = Math.max(widest, x - mSpacing + getPaddingRight());
			lineHeight = Math.max(lineHeight, h);
		}
		int height = y + lineHeight + getPaddingBottom();
		// A bounded parent always gets the full width offered, for example 600 px even if a single
		// 100 px child is all there is.
		setMeasuredDimension(resolveSize(unbounded ? widest : maxWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps at the width actually given; there is no unbounded case here, since layout
			// always has a real width.
			if (x > getPaddingLeft() && x + w + getPaddingRight() > width) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}

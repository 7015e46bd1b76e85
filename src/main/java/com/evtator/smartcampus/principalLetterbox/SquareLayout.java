/*
 * Forces a RelativeLayout to be square: it measures its own width from the parent's constraints,
 * then re-measures itself and its children with that width as the exact size of both sides.
 */
package com.evtator.smartcampus.principalLetterbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 *@ClassName SquareLayout
 *@Description 正方形布局
 */
public class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so an
        // unconstrained width gives a 0 by 0 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        //让宽高相等
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: a width of 300 from the parent becomes EXACTLY 300 on both axes, so the
        // parent's height spec is ignored.
        int newSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        super.onMeasure(newSpec, newSpec);
    }

}

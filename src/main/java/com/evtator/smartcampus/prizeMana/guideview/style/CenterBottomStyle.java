/*
 * Places an explanation view inside a FrameLayout just under a highlighted area. The margins come
 * from the area's offset and size and from the view's own measured width.
 */
package com.evtator.smartcampus.prizeMana.guideview.style;

import android.view.View;
import android.widget.FrameLayout;

import com.evtator.smartcampus.prizeMana.guideview.ViewInfo;

/**
 * 说明view摆在高亮区域的正下方，水平居中，竖直方向再偏移offset
 */
public class CenterBottomStyle {

    private final View mView;
    private final int mOffset;

    public CenterBottomStyle(View view, int offset) {
        mView = view;
        mOffset = offset;
    }

    public View getView() {
        return mView;
    }

    public FrameLayout.LayoutParams getLayoutParams(ViewInfo info) {
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centred on the area and clamped at the left edge only. An area at x 100 that is 80 wide,
        // with a 120-wide view, gives 100 + 40 - 60 = 80. A 300-wide view would give -10, which
        // becomes 0.
        params.leftMargin = Math.max(0, info.offsetX + info.width / 2 - mView.getMeasuredWidth() / 2);
        // An area at y 200 that is 50 high, with offset 10, gives a top margin of 260.
        params.topMargin = info.offsetY + info.height + mOffset;
        return params;
    }
}

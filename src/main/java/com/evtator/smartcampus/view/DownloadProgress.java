/*
 * Redraws everything from mCurrent on each frame: a full track circle, then an arc from the top
 * sweeping mCurrent percent of the circle, then the percentage as text. Sizes follow the view: the
 * stroke is one twelfth of the width and the text one fifth of the height.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress as a ring that fills clockwise, with the percentage in its middle.
 */
public class DownloadProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mCurrent = 0;

    public DownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * current is the percentage, 0 to 100.
     */
    public void SetCurrent(int current) {
        mCurrent = current;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a view 120 px wide gets a 10 px stroke, and its ring is inset by 10 px.
        float stroke = getWidth() / 12f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(0xFF2F7CF6);
        // 50 sweeps 180 degrees; the value is not clamped to 0 to 100.
        canvas.drawArc(mRect, -90, 360f * mCurrent / 100, false, mPaint);
        // One paint is shared by every step, so its style is switched back to fill for the text.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(getHeight() / 5f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Adding a third of the text size to the center lowers the baseline so the digits sit
        // roughly centered.
        canvas.drawText(mCurrent + "%", getWidth() / 2f, getHeight() / 2f + mPaint.getTextSize() / 3, mPaint);
    }
}

/*
 * Draws a grey ring as the background and, over it, a round-capped arc shaded by a sweep gradient,
 * spanning progress times 360 degrees. setProgress clamps the value and asks for a redraw. onDraw
 * works out the stroke width and bounds again from the current size every time it draws.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top by the share of the month's energy limit used, from
 * green to red; a share over 1 shows a full ring.
 */
public class RainBowCircleProgressView extends View {
    private static final int[] COLORS = {Color.GREEN, Color.YELLOW, Color.RED};
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;

    public RainBowCircleProgressView(Context context) {
        this(context, null);
    }

    public RainBowCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(Color.parseColor("#e0e0e0"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(float progress) {
        // Clamped to between 0 and 1: -0.2 becomes 0, 1.3 becomes 1 and 0.4 stays 0.4.
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is one twelfth of the smaller side, so a 240x300 view gets a 20px stroke.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mBgPaint.setStrokeWidth(stroke);
        mPaint.setStrokeWidth(stroke);
        // Insetting by a full stroke keeps the half-width stroke inside the view; for 240x300 with
        // 20px the oval runs from (20,20) to (220,280).
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mRect, 0, 360, false, mBgPaint);
        SweepGradient gradient = new SweepGradient(mRect.centerX(), mRect.centerY(), COLORS, null);
        mPaint.setShader(gradient);
        canvas.save();
        // The arc and the gradient both start at three o'clock; rotating by -90 about the centre
        // moves that start to the top. restore undoes the rotation for later drawing.
        canvas.rotate(-90, mRect.centerX(), mRect.centerY());
        canvas.drawArc(mRect, 0, 360 * mProgress, false, mPaint);
        canvas.restore();
    }
}

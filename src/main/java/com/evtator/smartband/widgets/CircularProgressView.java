/*
 * Draws a ring in two passes on the same bounds: a full grey circle, then a blue arc whose sweep
 * is the clamped progress as a share of the maximum. setProgress either jumps to a value or runs a
 * ValueAnimator whose updates rewrite the stored progress and redraw. All geometry is worked out
 * at draw time from the current view size.
 */
package com.evtator.smartband.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircularProgressView extends View {
    private Paint mBackPaint;
    private Paint mProgPaint;
    private RectF mRectF = new RectF();
    private long mMax = 100;
    private long mProgress = 0;
    private ValueAnimator mAnimator;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, shared by both paints so the arc lies exactly over the track.
        float width = 8 * getResources().getDisplayMetrics().density;
        mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(width);
        mBackPaint.setColor(Color.parseColor("#555555"));
        mProgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setStrokeWidth(width);
        mProgPaint.setColor(Color.parseColor("#18B1ED"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the view instead of clipped.
        float inset = mBackPaint.getStrokeWidth() / 2;
        mRectF.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mRectF, 0, 360, false, mBackPaint);
        // Starts at -90 degrees (the top) and sweeps clockwise; e.g. progress 25 of max 100 gives
        // 360 * 25 / 100 = 90 degrees, a quarter ring.
        canvas.drawArc(mRectF, -90, 360f * getProgress() / mMax, false, mProgPaint);
    }

    /**
     * A max of 0 or less is ignored.
     */
    public void setMax(long max) {
        // Keeps the divisor used in onDraw above zero.
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public long getMax() {
        return mMax;
    }

    /**
     * The progress, limited to 0..max.
     */
    public long getProgress() {
        // setProgress stores any value, so it is clamped here; e.g. 150 with max 100 draws a full
        // ring, and -5 draws nothing.
        return Math.max(0, Math.min(mProgress, mMax));
    }

    /**
     * Moves the ring from its present progress to progress in animTime milliseconds.
     */
    public void setProgress(long progress, long animTime) {
        // Cancelled first so an older animation cannot keep overwriting mProgress after a new
        // value is set, including the immediate case below.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (animTime <= 0) {
            mProgress = progress;
            invalidate();
            return;
        }
        // Starts from the stored value, so a call made mid-animation continues from where the ring
        // is.
        mAnimator = ValueAnimator.ofFloat(mProgress, progress);
        mAnimator.setDuration(animTime);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The float is truncated, e.g. 42.9 is stored as 42.
                mProgress = ((Float) animation.getAnimatedValue()).longValue();
                invalidate();
            }
        });
        mAnimator.start();
    }
}

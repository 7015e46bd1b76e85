/*
 * Draws a full circle in the background paint, then an arc in the foreground paint that starts at
 * the top and runs clockwise over step/total of the circle, with step written in the middle. The
 * setters only change paints or values and then call invalidate; all geometry is worked out in
 * onDraw from the current size.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 考勤面板的圆环：背景色的整圆上用前景色画出step/total的一段，圆心写step
 */
public class CircleProgressView extends View {
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRectF = new RectF();
	private int mStep;
	/**
	 * Starts at 1, so a view drawn before setStep shows an empty arc of 0/1.
	 */
	private int mTotal = 1;

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(5 * density);
		mForegroundPaint.setStyle(Paint.Style.STROKE);
		mForegroundPaint.setStrokeWidth(5 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(16 * density);
	}

	/** 圆环的底色(不是整个view的背景) */
	@Override
	public void setBackgroundColor(int color) {
		mBackgroundPaint.setColor(color);
		invalidate();
	}

	public void setForegroundColor(int color) {
		mForegroundPaint.setColor(color);
		mTextPaint.setColor(color);
		invalidate();
	}

	public void setStep(int step, int total) {
		mStep = step;
		mTotal = total;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is inset by half the stroke so it stays inside a square set by the smaller
		// side; in a wider view the ring sits at the left.
		float half = mBackgroundPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		mRectF.set(half, half, size - half, size - half);
		// -90 degrees is the top of the circle.
		canvas.drawArc(mRectF, -90, 360, false, mBackgroundPaint);
		// A total of zero or less draws only the background circle. For example, step 3 of total 4
		// sweeps 270 degrees.
		if (mTotal > 0) {
			canvas.drawArc(mRectF, -90, 360f * mStep / mTotal, false, mForegroundPaint);
		}
		// ascent is negative, so subtracting the average of descent and ascent moves the baseline
		// down enough to center the text vertically.
		float y = size / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		canvas.drawText(String.valueOf(mStep), size / 2, y, mTextPaint);
	}
}

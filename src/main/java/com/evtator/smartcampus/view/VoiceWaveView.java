/*
 * Draws rings that grow from the center and fade out, redrawing itself every 30 ms once started.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音、加载时的波纹动画：从中心向外扩散的圆环
 */
public class VoiceWaveView extends View {

	private static final long PERIOD = 1500;
	private static final int WAVES = 3;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Below zero until setStartAnim is called; before that, onDraw draws nothing.
	 */
	private long mStartTime = -1;

	public VoiceWaveView(Context context) {
		this(context, null);
	}

	public VoiceWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#2F8CF7"));
	}

	public void setStartAnim() {
		mStartTime = System.currentTimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mStartTime < 0 || getVisibility() != VISIBLE) {
			return;
		}
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		long elapsed = System.currentTimeMillis() - mStartTime;
		for (int i = 0; i < WAVES; i++) {
			// The three rings are 500 ms apart in a 1500 ms cycle. At 200 ms elapsed their
			// fractions are about 0.13, 0.47 and 0.8. Each ring's radius is that share of half the
			// shorter side, and its alpha falls from 160 toward 0 as it grows.
			float fraction = ((elapsed + i * PERIOD / WAVES) % PERIOD) / (float) PERIOD;
			mPaint.setAlpha((int) (160 * (1 - fraction)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
		}
		// The next frame is scheduled only after a draw, so an early return above stops the loop
		// until something redraws the view.
		postInvalidateDelayed(30);
	}
}

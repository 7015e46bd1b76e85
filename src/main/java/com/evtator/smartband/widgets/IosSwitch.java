/*
 * Draws a pill-shaped switch whose look depends only on mChecked. A click flips the state and then
 * tells the listener the new state, while setChecked changes it silently and redraws.
 */
package com.evtator.smartband.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded on/off switch: a green track with the knob on the right when on, grey with the knob
 * on the left when off. A click turns it over and tells the listener.
 */
public class IosSwitch extends View {

    public interface OnToggleListener {
        void onSwitchChangeListener(boolean onSwitch);
    }

    private boolean mChecked = false;
    private OnToggleListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRectF = new RectF();

    public IosSwitch(Context context) {
        this(context, null);
    }

    public IosSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipped before notifying, so the listener gets the new state, not the old one.
                setChecked(!mChecked);
                if (mListener != null) {
                    mListener.onSwitchChangeListener(mChecked);
                }
            }
        });
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mListener = listener;
    }

    /**
     * Changes the state without telling the listener.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        mRectF.set(0, 0, w, h);
        mPaint.setColor(mChecked ? Color.parseColor("#4CD964") : Color.parseColor("#CCCCCC"));
        // A corner radius of half the height makes both ends semicircles.
        canvas.drawRoundRect(mRectF, h / 2, h / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob centre sits half a height from the chosen end, with a radius 2 px under the
        // half-height, leaving a 2 px rim; e.g. 100x50 gives radius 23 at x 75 when on and x 25
        // when off.
        float radius = h / 2 - 2;
        canvas.drawCircle(mChecked ? w - h / 2 : h / 2, h / 2, radius, mPaint);
    }
}

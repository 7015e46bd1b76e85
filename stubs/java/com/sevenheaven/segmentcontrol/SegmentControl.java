/*
 * Stand-in for SegmentControl's com.sevenheaven.segmentcontrol.SegmentControl (no registry serves
 * the library): a row of segments drawn on a Canvas from the layout's app:texts ("A|B|C"), the
 * selected one filled with app:colors; a tap selects a segment and tells the listener its index.
 */
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private final String[] mTexts;
    private final int mColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /**
     * The selection starts at the first segment and moves only on a tap, since this stub has no
     * setter for it, unlike the library's setSelectedIndex.
     */
    private int mSelected;
    private OnSegmentControlClickListener mListener;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        String texts = a.getString(R.styleable.SegmentControl_texts);
        mColor = a.getColor(R.styleable.SegmentControl_colors, 0xff1e88e5);
        a.recycle();
        mTexts = texts == null ? new String[0] : texts.split("\\|");
        mDensity = context.getResources().getDisplayMetrics().density;
        // The text size here, and the corner radius and stroke in onDraw, are fixed in dp, whereas
        // the library takes them from attributes such as android:textSize and app:cornerRadius,
        // which this stub does not read.
        mPaint.setTextSize(14 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String text : mTexts) {
            widest = Math.max(widest, mPaint.measureText(text));
        }
        int width = (int) ((widest + 24 * mDensity) * Math.max(1, mTexts.length));
        int height = (int) (mPaint.getFontSpacing() + 12 * mDensity);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTexts.length == 0) {
            return;
        }
        float stroke = mDensity;
        float radius = 4 * mDensity;
        float segment = (float) getWidth() / mTexts.length;
        RectF bounds = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.clipRect(segment * mSelected, 0, segment * (mSelected + 1), getHeight());
        canvas.drawRoundRect(bounds, radius, radius, mPaint);
        canvas.restore();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRoundRect(bounds, radius, radius, mPaint);
        for (int i = 1; i < mTexts.length; i++) {
            canvas.drawLine(segment * i, 0, segment * i, getHeight(), mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        float baseline = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        for (int i = 0; i < mTexts.length; i++) {
            mPaint.setColor(i == mSelected ? 0xffffffff : mColor);
            canvas.drawText(mTexts[i], segment * i + segment / 2, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mTexts.length > 0 && getWidth() > 0) {
            int index = Math.max(0, Math.min(mTexts.length - 1, (int) (event.getX() * mTexts.length / getWidth())));
            mSelected = index;
            invalidate();
            if (mListener != null) {
                mListener.onSegmentControlClick(index);
            }
        }
        return true;
    }
}

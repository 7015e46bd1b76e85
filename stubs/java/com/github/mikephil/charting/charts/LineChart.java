/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (no registry serves
 * MPAndroidChart): draws the lines of its LineData on a Canvas, with a left axis, x labels below
 * from the x axis's formatter, straight or smooth lines, fill, point circles and values. A tap
 * selects the nearest point (a second tap on it clears the selection) and tells the listener; with
 * a visible x range smaller than the data, a drag scrolls it. Without data it shows its no-data
 * text. Legend and description are not drawn; pinch zoom is not offered.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ValueFormatter mValueFormatter = new ValueFormatter();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mTouchSlop;

    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private int mBorderColor = Color.BLACK;
    private boolean mScaleEnabled = true;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private float mExtraTopOffset;
    private float mExtraRightOffset;
    private float mExtraBottomOffset;
    private float mVisibleXRangeMaximum;
    private float mViewX = Float.NaN;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mSelectionListener;

    // the geometry of the last frame drawn, which touches are read against
    private float mContentLeft;
    private float mContentRight;
    private float mContentTop;
    private float mContentBottom;
    private float mXMin;
    private float mXMax;
    private float mVisibleRange = 1;
    private float mYMin;
    private float mYMax = 1;

    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Re-reads the data's bounds after its points changed. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    /** Colour of the chart's border, which this chart does not draw unless asked. */
    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Extra space in dp. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /** At most this much of the x axis shows at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Scrolls so that the visible range starts at xValue. */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    private float dp(float value) {
        return value * mDensity;
    }

    private float px(float x) {
        return mContentLeft + (x - mViewX) / mVisibleRange * (mContentRight - mContentLeft);
    }

    private float py(float y) {
        return mContentBottom - (y - mYMin) / (mYMax - mYMin) * (mContentBottom - mContentTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mNoDataTextColor);
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        layoutContent();
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(mContentLeft - dp(8), 0, mContentRight + dp(8), getHeight());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, mData.getDataSetByIndex(i));
        }
        drawHighlight(canvas);
        canvas.restore();
    }

    private void layoutContent() {
        float pad = dp(5);
        mYMin = mAxisLeft.getAxisMinimum() != null ? mAxisLeft.getAxisMinimum() : mData.getYMin();
        mYMax = mAxisLeft.getAxisMaximum() != null ? mAxisLeft.getAxisMaximum() : mData.getYMax();
        // Only the top gets 10% of the range as headroom here, while MPAndroidChart's YAxis by
        // default also adds 10% below the minimum.
        if (mAxisLeft.getAxisMaximum() == null) {
            mYMax += Math.max(mYMax - mYMin, 1) * 0.1f;
        }
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
        mXMin = mXAxis.getAxisMinimum() != null ? mXAxis.getAxisMinimum() : mData.getXMin();
        mXMax = mXAxis.getAxisMaximum() != null ? mXAxis.getAxisMaximum() : mData.getXMax();
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1;
        }
        mVisibleRange = mVisibleXRangeMaximum > 0 ? Math.min(mVisibleXRangeMaximum, mXMax - mXMin) : mXMax - mXMin;
        mViewX = Float.isNaN(mViewX) ? mXMin : Math.max(mXMin, Math.min(mViewX, mXMax - mVisibleRange));

        mContentLeft = pad + axisLabelWidth(mAxisLeft);
        mContentRight = getWidth() - pad - dp(mExtraRightOffset) - axisLabelWidth(mAxisRight);
        mContentTop = pad + dp(mExtraTopOffset);
        mContentBottom = getHeight() - pad - dp(mExtraBottomOffset);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mContentBottom -= mPaint.getFontSpacing() + pad;
        }
    }

    private float axisLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        mPaint.setTextSize(dp(axis.getTextSize()));
        float width = Math.max(mPaint.measureText(axis.getValueFormatter().getFormattedValue(mYMin)),
                mPaint.measureText(axis.getValueFormatter().getFormattedValue(mYMax)));
        return width + dp(5);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        int steps = 5;
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i <= steps; i++) {
            float value = mYMin + (mYMax - mYMin) * i / steps;
            float y = py(value);
            if (axis.isDrawGridLinesEnabled()) {
                gridPaint(axis.getGridColor(), axis.getGridDashPathEffect());
                canvas.drawLine(mContentLeft, y, mContentRight, y, mPaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                textPaint(axis.getTextColor());
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value),
                        left ? mContentLeft - dp(5) : mContentRight + dp(5), y + mPaint.getTextSize() / 3, mPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        // The step starts at the granularity and doubles until at most 25 labels fit.
        // MPAndroidChart instead derives the step from a label count, six by default, and uses
        // granularity only as a floor once it is set.
        float step = Math.max(mXAxis.getGranularity(), 1e-3f);
        while (mVisibleRange / step > 25) {
            step *= 2;
        }
        mPaint.setTextSize(dp(mXAxis.getTextSize()));
        float labelY = mContentBottom + dp(5) + mPaint.getTextSize();
        for (float x = (float) Math.ceil(mViewX / step) * step; x <= mViewX + mVisibleRange + 1e-3f; x += step) {
            float cx = px(x);
            if (mXAxis.isDrawGridLinesEnabled()) {
                gridPaint(mXAxis.getGridColor(), mXAxis.getGridDashPathEffect());
                canvas.drawLine(cx, mContentTop, cx, mContentBottom, mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                String label = mXAxis.getValueFormatter().getFormattedValue(x);
                textPaint(mXAxis.getTextColor());
                mPaint.setTextAlign(Paint.Align.CENTER);
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = mPaint.measureText(label) / 2;
                    cx = Math.max(mContentLeft + half, Math.min(mContentRight - half, cx));
                }
                canvas.drawText(label, cx, labelY, mPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        Path line = new Path();
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            float y = py(e.getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.isCubic()) {
                float mid = (x - prevX) / 2;
                line.cubicTo(prevX + mid, prevY, x - mid, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(prevX, mContentBottom);
            fill.lineTo(px(set.getEntryForIndex(0).getX()), mContentBottom);
            fill.close();
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            // The fill takes the line's colour here, while MPAndroidChart fills with the data
            // set's own fill colour.
            mPaint.setColor(set.getColor());
            mPaint.setAlpha(85);
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(line, mPaint);
        mPaint.setPathEffect(null);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            float y = py(e.getY());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                textPaint(set.getColor());
                mPaint.setTextSize(dp(set.getValueTextSize()));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mValueFormatter.getFormattedValue(e.getY()), x,
                        y - dp(set.getCircleRadius()) - dp(3), mPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        ILineDataSet set = mHighlight == null ? null : mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null) {
            return;
        }
        // Only a vertical line in the set's line colour marks the selection here, while
        // MPAndroidChart by default draws both vertical and horizontal highlight lines in the
        // highlight colour.
        gridPaint(set.getColor(), set.getDashPathEffectHighlight());
        float x = px(mHighlight.getX());
        canvas.drawLine(x, mContentTop, x, mContentBottom, mPaint);
    }

    private void gridPaint(int color, android.graphics.PathEffect effect) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(1));
        mPaint.setPathEffect(effect);
    }

    private void textPaint(int color) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastX = x;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragEnabled && mVisibleRange < mXMax - mXMin) {
                    if (Math.abs(x - mDownX) > mTouchSlop) {
                        mDragging = true;
                    }
                    if (mDragging) {
                        mViewX -= (x - mLastX) / (mContentRight - mContentLeft) * mVisibleRange;
                        invalidate();
                    }
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging && Math.abs(x - mDownX) <= mTouchSlop) {
                    tap(x);
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x) {
        if (mContentRight <= mContentLeft) {
            layoutContent();
        }
        Entry nearest = null;
        int nearestSet = -1;
        float nearestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // Only horizontal distance decides here, so where several lines have a point at
                // the same x, the lowest set index wins. MPAndroidChart's highlighter also weighs
                // the vertical distance to the touch.
                float distance = Math.abs(px(e.getX()) - x);
                if (distance < nearestDistance) {
                    nearest = e;
                    nearestSet = s;
                    nearestDistance = distance;
                }
            }
        }
        boolean again = nearest != null && mHighlight != null && mHighlight.getDataSetIndex() == nearestSet
                && mHighlight.getX() == nearest.getX() && mHighlight.getY() == nearest.getY();
        if (nearest == null || again || x < mContentLeft - dp(20) || x > mContentRight + dp(20)) {
            mHighlight = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mHighlight = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(nearest, mHighlight);
            }
        }
        invalidate();
    }
}

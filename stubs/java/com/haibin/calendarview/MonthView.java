/*
 * Stand-in for CalendarView's com.haibin.calendarview.MonthView (no registry serves the library):
 * draws the days that CalendarView shows (a month of six weeks, or one week) on a Canvas, one cell
 * each, through hooks that a subclass may override, and turns a tap on a cell into a selection.
 * A subclass is named in a layout by the CalendarView attribute app:month_view.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's MonthView is abstract, with onDrawSelected, onDrawScheme and onDrawText abstract,
 * while this stub gives them bodies that draw circles and day numbers.
 */
public class MonthView extends View {

    private static final int ITEM_HEIGHT_DP = 56;

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    protected Paint mCurMonthTextPaint = textPaint(0xff333333, 15);
    protected Paint mOtherMonthTextPaint = textPaint(0xffe1e1e1, 15);
    protected Paint mCurMonthLunarTextPaint = textPaint(0xffcfcfcf, 10);
    protected Paint mOtherMonthLunarTextPaint = textPaint(0xffe1e1e1, 10);
    protected Paint mSchemeTextPaint = textPaint(0xff333333, 15);
    protected Paint mSchemeLunarTextPaint = textPaint(0xffcfcfcf, 10);
    protected Paint mSelectTextPaint = textPaint(0xffffffff, 15);
    protected Paint mCurDayTextPaint = textPaint(0xffe53935, 15);
    protected Paint mSchemePaint = fillPaint(0xffff6600);
    protected Paint mSelectedPaint = fillPaint(0xff3f8ef5);

    CalendarView mDelegate;
    private List<Calendar> mItems = new ArrayList<>();
    private int mDefaultSchemeColor = 0xffff6600;

    public MonthView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint, mSelectTextPaint,
                mCurDayTextPaint, mCurMonthLunarTextPaint, mOtherMonthLunarTextPaint, mSchemeLunarTextPaint}) {
            p.setTextSize(p.getTextSize() * density);
        }
        mItemHeight = (int) (ITEM_HEIGHT_DP * density);
    }

    private Paint textPaint(int color, int sizeDp) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(sizeDp);
        return p;
    }

    private Paint fillPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    void setItems(List<Calendar> items) {
        mItems = items;
        requestLayout();
        invalidate();
    }

    /** Called each time the cells are about to be drawn, once their size is known. */
    protected void onPreviewHook() {
    }

    /** Called before each cell is drawn, with its top-left corner. */
    protected void onLoopStart(int x, int y) {
    }

    /** Draws the selected day's background; true lets the day's marks be drawn too. */
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f,
                mSelectedPaint);
        return true;
    }

    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.85f, mItemHeight * 0.05f, mSchemePaint);
    }

    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        Paint paint = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                : !calendar.isCurrentMonth() ? mOtherMonthTextPaint : hasScheme ? mSchemeTextPaint : mCurMonthTextPaint;
        canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (mItems.size() + 6) / 7;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
        onPreviewHook();
        Calendar selected = mDelegate == null ? null : mDelegate.getSelectedCalendar();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onLoopStart(x, y);
            Calendar mark = mDelegate == null ? null : mDelegate.schemeOf(calendar);
            boolean hasScheme = mark != null;
            if (hasScheme) {
                calendar.mark(mark);
                mSchemePaint.setColor(mark.getSchemeColor() != 0 ? mark.getSchemeColor() : mDefaultSchemeColor);
            }
            boolean isSelected = calendar.equals(selected);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemHeight > 0 && getWidth() >= 7) {
            int column = Math.min(6, (int) (event.getX() / (getWidth() / 7)));
            int index = (int) (event.getY() / mItemHeight) * 7 + column;
            if (index >= 0 && index < mItems.size() && mDelegate != null) {
                mDelegate.select(mItems.get(index), true);
            }
        }
        return true;
    }
}

/*
 * Draws each day cell of a month calendar: a filled circle behind the selected day, a small dot
 * near the bottom of days with a scheme, and the day number in colors chosen by weekend,
 * current-month and current-day state. Sizes are converted from dp at construction, and the circle
 * radius is recomputed from the cell size in onPreviewHook.
 */
package com.evtator.smartcampus.newAttendance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class CourseTableMonthView extends MonthView {

    /**
     * 圆点半径
     */
    private float mPointRadius;

    /**
     * 3 dp in pixels; it places the scheme dot in onDrawScheme.
     */
    private int mPadding;

    private int mRadius;

    public CourseTableMonthView(Context context) {
        super(context);
        mPadding = dipToPx(context, 3);
        mPointRadius = dipToPx(context, 3);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs first. A 60 by 50 cell gives 50 / 5 * 2 = 20 px.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;
        canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        final int cx = x + mItemWidth / 2;
        // The dot sits 3 paddings above the cell bottom, which is 18 px at density 2.
        final int cy = y + mItemHeight - 3 * mPadding;
        canvas.drawCircle(cx, cy, mPointRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        final float cy = y + mTextBaseLine;
        // The paints are shared by all cells, so every call sets every color again. Otherwise a
        // weekend grey would carry over to the next cell.
        if (calendar.isWeekend() && calendar.isCurrentMonth()) {
            mCurMonthTextPaint.setColor(0xff999999);
            mCurMonthLunarTextPaint.setColor(0xff999999);
            mSchemeTextPaint.setColor(0xff999999);
            mSchemeLunarTextPaint.setColor(0xff999999);
            mOtherMonthLunarTextPaint.setColor(0xff999999);
            mOtherMonthTextPaint.setColor(0xff999999);
        } else {
            mCurMonthTextPaint.setColor(0xff333333);
            mCurMonthLunarTextPaint.setColor(0xffcfcfcf);
            mSchemeTextPaint.setColor(0xff333333);
            mSchemeLunarTextPaint.setColor(0xffcfcfcf);
            mOtherMonthTextPaint.setColor(0xffe1e1e1);
            mOtherMonthLunarTextPaint.setColor(0xffe1e1e1);
        }
        // Selection wins over scheme, and the current day's paint wins over month state.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, cy, calendar.isCurrentDay() ? mCurDayTextPaint :
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    private static int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel. For example, 3 dp at density 2 gives 6.5, which becomes 6.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onLoopStart(int x, int y) {

    }
}

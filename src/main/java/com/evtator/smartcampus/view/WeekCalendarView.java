/*
 * A row of seven day cells whose dates are weekStart plus the cell index; the selected index stays
 * the same when the week changes. A fling reaches changeWeek through dispatchTouchEvent and a tap
 * reaches select. Both repaint through showWeek and report the chosen day to the listener.
 * firstWeekStart and the current week bound how far changeWeek may move. Because firstWeekStart
 * starts at this week, nothing can be swiped until updateAdapter gives an earlier date.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.homework.WeekCalendarListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 一周七天(周日到周六)的日历条，点击选中一天；左右滑动换周，最早到updateAdapter给的日期所在的周，
 * 最晚到本周。开始时显示本周，选中今天。
 */
public class WeekCalendarView extends LinearLayout {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /** 选中的一天在周里的位置，0是周日 */
    public int selectPostion;

    /**
     * Cell i shows weekday i counted from Sunday. The cells are built once in the constructor and
     * only relabelled after that.
     */
    private final TextView[] dayViews = new TextView[7];
    /** 显示的这周的周日 */
    private Calendar weekStart;
    /** 能滑到的最早一周的周日 */
    private Calendar firstWeekStart;
    private WeekCalendarListener mListener;
    private final GestureDetector mGestureDetector;

    public WeekCalendarView(Context context) {
        this(context, null);
    }

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 7; i++) {
            final int position = i;
            TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 12, 0, 12);
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            // A width of 0 with weight 1 splits the row into seven equal cells.
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            dayViews[i] = dayView;
        }
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so Sunday becomes 0 and Saturday becomes 6.
        selectPostion = today.get(Calendar.DAY_OF_WEEK) - 1;
        weekStart = startOfWeek(today);
        firstWeekStart = (Calendar) weekStart.clone();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more vertical than horizontal are left alone, and returning
                // false lets the touch go on to the children.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // 向左滑看下一周，向右滑看上一周
                return changeWeek(velocityX < 0 ? 1 : -1);
            }
        });
        showWeek();
    }

    /**
     * @param startDate "yyyy-MM-dd"，能滑到的最早日期
     * @param showCurrentWeek 是否回到本周并选中今天
     */
    public void updateAdapter(String startDate, boolean showCurrentWeek) {
        // Parsing with a ParsePosition returns null on bad text instead of throwing, and then the
        // earlier limit stays. Parsing uses the default time zone.
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(startDate, new ParsePosition(0));
        if (date != null) {
            Calendar first = Calendar.getInstance();
            first.setTime(date);
            firstWeekStart = startOfWeek(first);
        }
        if (showCurrentWeek) {
            Calendar today = Calendar.getInstance();
            weekStart = startOfWeek(today);
            selectPostion = today.get(Calendar.DAY_OF_WEEK) - 1;
        }
        showWeek();
    }

    public void setOnChangeListener(WeekCalendarListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch first. It reports true only for an accepted fling, so taps
        // still reach the day cells.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean changeWeek(int weeks) {
        Calendar week = (Calendar) weekStart.clone();
        week.add(Calendar.DAY_OF_MONTH, 7 * weeks);
        // The target Sunday must lie between firstWeekStart and this week's Sunday. Both are
        // midnights, so one week before the first allowed week falls before it and is refused.
        if (week.before(firstWeekStart) || week.after(startOfWeek(Calendar.getInstance()))) {
            return false;
        }
        weekStart = week;
        // Reselecting keeps the same weekday in the new week and tells the listener the new date.
        select(selectPostion);
        return true;
    }

    private void select(int position) {
        selectPostion = position;
        showWeek();
        if (mListener != null) {
            Calendar day = dayOf(position);
            // Calendar months start at 0, hence the +1. The numbers are not zero-padded, so the
            // text reads year-M-d.
            mListener.WeekCalendarClickListener(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-"
                    + day.get(Calendar.DAY_OF_MONTH), position);
        }
    }

    private void showWeek() {
        for (int i = 0; i < 7; i++) {
            dayViews[i].setText(WEEK_NAMES[i] + "\n" + dayOf(i).get(Calendar.DAY_OF_MONTH));
            boolean selected = i == selectPostion;
            dayViews[i].setTextColor(getResources().getColor(selected ? R.color.white : R.color.text2));
            dayViews[i].setBackgroundColor(getResources().getColor(selected ? R.color.blue2 : R.color.transparent));
        }
    }

    private Calendar dayOf(int position) {
        Calendar day = (Calendar) weekStart.clone();
        day.add(Calendar.DAY_OF_MONTH, position);
        return day;
    }

    /**
     * Returns midnight on the Sunday of date's week; a Wednesday has DAY_OF_WEEK 4 and goes back 3
     * days. Zeroing the time lets weeks compare equal whatever the hour.
     */
    private static Calendar startOfWeek(Calendar date) {
        Calendar start = (Calendar) date.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DAY_OF_MONTH, -(start.get(Calendar.DAY_OF_WEEK) - 1));
        return start;
    }
}

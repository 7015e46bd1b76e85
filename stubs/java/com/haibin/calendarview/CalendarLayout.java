/*
 * Stand-in for CalendarView's com.haibin.calendarview.CalendarLayout (no registry serves the
 * library): a vertical layout around a CalendarView and the content below it, which expands the
 * calendar to the whole month or shrinks it to the selected day's week.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        CalendarView view = find(this);
        return view == null || !view.isWeekMode();
    }

    /**
     * expand() and shrink() switch at once here, where the library's CalendarLayout animates the
     * change and returns a boolean from both.
     */
    public void expand() {
        CalendarView view = find(this);
        if (view != null) {
            view.setWeekMode(false);
        }
    }

    public void shrink() {
        CalendarView view = find(this);
        if (view != null) {
            view.setWeekMode(true);
        }
    }

    private static CalendarView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CalendarView) {
                return (CalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CalendarView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

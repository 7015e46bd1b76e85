/*
 * Stand-in for CalendarView's com.haibin.calendarview.CalendarView (no registry serves the
 * library): a week bar over a MonthView (the class named by app:month_view, else MonthView's own
 * drawing) showing a month, or one week while its CalendarLayout is shrunk. It keeps the selected
 * day, the allowed range and the marked days, and tells its listeners of selections, month changes
 * and month/week switches. Paging moves a whole month (a week in week mode), without animation.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    private final MonthView mMonthView;
    private Calendar mSelected = Calendar.today();
    private int mShownYear;
    private int mShownMonth;
    private boolean mWeekMode;
    private Calendar mMin;
    private Calendar mMax;
    private final Map<String, Calendar> mSchemes = new HashMap<>();
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthChangeListener;
    private OnViewChangeListener mViewChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        String monthViewClass = a.getString(R.styleable.CalendarView_month_view);
        a.recycle();

        LinearLayout weekBar = new LinearLayout(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (String name : getResources().getStringArray(R.array.calendar_week_bar)) {
            TextView day = new TextView(context);
            day.setText(name);
            day.setGravity(Gravity.CENTER);
            day.setPadding(0, pad, 0, pad);
            weekBar.addView(day, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mMonthView = createMonthView(context, monthViewClass);
        mMonthView.mDelegate = this;
        addView(mMonthView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        show(mSelected.getYear(), mSelected.getMonth());
    }

    private static MonthView createMonthView(Context context, String className) {
        if (className == null || className.isEmpty()) {
            return new MonthView(context);
        }
        try {
            return (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view " + className, e);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mViewChangeListener = listener;
    }

    public int getCurYear() {
        return Calendar.today().getYear();
    }

    public int getCurMonth() {
        return Calendar.today().getMonth();
    }

    public int getCurDay() {
        return Calendar.today().getDay();
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Colours of the selected day: its background, its text, its lunar text (not drawn here). */
    public void setSelectedColor(int selectedThemeColor, int selectedTextColor, int selectedLunarTextColor) {
        // The lunar colour is ignored here, where the library's CalendarView keeps it for the
        // lunar text of the selected day.
        mMonthView.mSelectedPaint.setColor(selectedThemeColor);
        mMonthView.mSelectTextPaint.setColor(selectedTextColor);
        mMonthView.invalidate();
    }

    /** Marks the days given, keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mSchemes.clear();
        if (schemeDates != null) {
            mSchemes.putAll(schemeDates);
        }
        mMonthView.invalidate();
    }

    Calendar schemeOf(Calendar day) {
        return mSchemes.get(day.toString());
    }

    /** Days outside [min, max] can no longer be selected. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mMin = new Calendar(minYear, minYearMonth, minYearDay);
        mMax = new Calendar(maxYear, maxYearMonth, maxYearDay);
        mMonthView.invalidate();
    }

    private boolean inRange(Calendar day) {
        return (mMin == null || day.compareTo(mMin) >= 0) && (mMax == null || day.compareTo(mMax) <= 0);
    }

    public void scrollToCurrent() {
        scrollToCurrent(false);
    }

    public void scrollToCurrent(boolean smoothScroll) {
        // smoothScroll is ignored and the jump is instant, where the library scrolls smoothly when
        // it is true.
        select(Calendar.today(), false);
    }

    public void scrollToCalendar(int year, int month, int day) {
        select(new Calendar(year, month, day), false);
    }

    public void scrollToPre(boolean smoothScroll) {
        // smoothScroll is ignored here and in scrollToNext, so each page change is instant, unlike
        // the library's animated paging.
        page(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        page(1);
    }

    private void page(int direction) {
        Calendar target;
        if (mWeekMode) {
            target = mSelected.plusDays(7 * direction);
        } else {
            int month = mShownYear * 12 + (mShownMonth - 1) + direction;
            target = new Calendar(month / 12, month % 12 + 1, 1);
            if (!inRange(target) && direction < 0 && mMin != null
                    && mMin.getYear() == target.getYear() && mMin.getMonth() == target.getMonth()) {
                target = new Calendar(mMin.getYear(), mMin.getMonth(), mMin.getDay());
            }
        }
        if (inRange(target)) {
            select(target, false);
        }
    }

    /** Selects a day (isClick: the user tapped it), showing its month. */
    void select(Calendar day, boolean isClick) {
        if (!inRange(day)) {
            if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(day);
            }
            return;
        }
        mSelected = day;
        boolean monthChanged = day.getYear() != mShownYear || day.getMonth() != mShownMonth;
        show(day.getYear(), day.getMonth());
        if (monthChanged && mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(day.getYear(), day.getMonth());
        }
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(day, isClick);
        }
    }

    boolean isWeekMode() {
        return mWeekMode;
    }

    void setWeekMode(boolean weekMode) {
        if (mWeekMode == weekMode) {
            return;
        }
        mWeekMode = weekMode;
        show(mSelected.getYear(), mSelected.getMonth());
        if (mViewChangeListener != null) {
            mViewChangeListener.onViewChange(!weekMode);
        }
    }

    /** Lays out the days of the month shown: six weeks from the Sunday before its first day, or the selected week. */
    private void show(int year, int month) {
        mShownYear = year;
        mShownMonth = month;
        Calendar first;
        int count;
        if (mWeekMode) {
            first = mSelected.plusDays(-mSelected.getWeek());
            count = 7;
        } else {
            Calendar firstOfMonth = new Calendar(year, month, 1);
            first = firstOfMonth.plusDays(-firstOfMonth.getWeek());
            count = 42;
        }
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Calendar day = first.plusDays(i);
            day.setCurrentMonth(day.getYear() == year && day.getMonth() == month);
            items.add(day);
        }
        mMonthView.setItems(items);
    }
}

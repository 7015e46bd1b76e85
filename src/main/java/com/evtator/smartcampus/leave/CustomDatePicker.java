/*
 * A dialog of five NumberPickers (year, month, day, hour, minute), bounded by the start and end
 * times given at construction. show parses a time, clamps it into the range and sets the wheels,
 * updating the day limit between setting the month and setting the day. The select button rebuilds
 * a Calendar from the wheels, clamps it again and passes the result to ResultHandler as text. Year
 * and month changes keep the day wheel's maximum equal to the month's length. One mFormat pattern
 * is used for every string in and out.
 */
package com.evtator.smartcampus.leave;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.evtator.edurelease.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：在开始与结束时间("yyyy-MM-dd HH:mm")之间选一个时间，确定后交给ResultHandler
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final ResultHandler mHandler;
    private final Calendar mStartTime;
    private final Calendar mEndTime;
    private final Dialog mDialog;
    private final NumberPicker mYearPv, mMonthPv, mDayPv, mHourPv, mMinutePv;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        mHandler = resultHandler;
        // A bound that does not parse falls back to the current time (see parse).
        mStartTime = parse(startDate);
        mEndTime = parse(endDate);

        View view = LayoutInflater.from(context).inflate(R.layout.custom_date_picker, null);
        mDialog = new Dialog(context, R.style.CustomDialog);
        mDialog.setContentView(view);
        mYearPv = (NumberPicker) view.findViewById(R.id.year_pv);
        mMonthPv = (NumberPicker) view.findViewById(R.id.month_pv);
        mDayPv = (NumberPicker) view.findViewById(R.id.day_pv);
        mHourPv = (NumberPicker) view.findViewById(R.id.hour_pv);
        mMinutePv = (NumberPicker) view.findViewById(R.id.minute_pv);
        // The year wheel spans only the years of the two bounds. Month, hour and minute take their
        // full ranges, so a time outside the bounds within those years is only caught by clamp
        // when the user selects.
        mYearPv.setMinValue(mStartTime.get(Calendar.YEAR));
        mYearPv.setMaxValue(mEndTime.get(Calendar.YEAR));
        mMonthPv.setMinValue(1);
        mMonthPv.setMaxValue(12);
        // Only the day minimum is set here. The maximum comes from updateDays, which show calls
        // before it sets the day.
        mDayPv.setMinValue(1);
        mHourPv.setMinValue(0);
        mHourPv.setMaxValue(23);
        mMinutePv.setMinValue(0);
        mMinutePv.setMaxValue(59);

        // 年、月变了，日的上限跟着变
        NumberPicker.OnValueChangeListener monthListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        mYearPv.setOnValueChangedListener(monthListener);
        mMonthPv.setOnValueChangedListener(monthListener);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() drops the current seconds and milliseconds. The bounds also parse with
                // zero seconds, so the picked time compares with them minute by minute.
                Calendar selected = Calendar.getInstance();
                selected.clear();
                // Calendar months are 0-based, so the wheel's 1 to 12 is shifted down by one.
                selected.set(mYearPv.getValue(), mMonthPv.getValue() - 1, mDayPv.getValue(),
                        mHourPv.getValue(), mMinutePv.getValue());
                // Clamping here catches wheel combinations the ranges allow. For example, when the
                // start lies in March of the first year, a January pick in that year comes back as
                // the start time itself.
                mHandler.handle(mFormat.format(clamp(selected).getTime()));
                mDialog.dismiss();
            }
        });
    }

    /**
     * 打开选择框，停在time(超出范围时停在最近的一端)
     */
    public void show(String time) {
        // Clamped first, so the wheels open on a time inside the range even when the given time
        // lies outside it.
        Calendar calendar = clamp(parse(time));
        mYearPv.setValue(calendar.get(Calendar.YEAR));
        mMonthPv.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day maximum must match the new month before the day is set. Otherwise a 31 would be
        // limited by the maximum of the previously shown month.
        updateDays();
        mDayPv.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        mHourPv.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        mMinutePv.setValue(calendar.get(Calendar.MINUTE));
        mDialog.show();
    }

    /**
     * 是否显示时和分
     */
    public void showSpecificTime(boolean show) {
        // GONE takes the hour and minute wheels out of the layout, but the select button still
        // reads their values.
        mHourPv.setVisibility(show ? View.VISIBLE : View.GONE);
        mMinutePv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否允许循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        mYearPv.setWrapSelectorWheel(isLoop);
        mMonthPv.setWrapSelectorWheel(isLoop);
        mDayPv.setWrapSelectorWheel(isLoop);
        mHourPv.setWrapSelectorWheel(isLoop);
        mMinutePv.setWrapSelectorWheel(isLoop);
    }

    /**
     * Gives the day wheel the length of the picked month. For example, February gives 29 in a leap
     * year and 28 in other years. clear() keeps leftover day and time fields out of the
     * calculation.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYearPv.getValue(), mMonthPv.getValue() - 1, 1);
        mDayPv.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns the bound Calendar object itself when the argument lies outside the range; otherwise
     * it returns the argument.
     */
    private Calendar clamp(Calendar calendar) {
        if (calendar.before(mStartTime)) {
            return mStartTime;
        }
        return calendar.after(mEndTime) ? mEndTime : calendar;
    }

    /**
     * On a ParseException the stack trace is printed, and the returned calendar keeps the current
     * time.
     */
    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}

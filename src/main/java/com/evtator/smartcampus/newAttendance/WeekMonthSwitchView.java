/*
 * Compound view that lets the user pick a week or a month and step backward or forward through
 * either. Every change recomputes a start and end date, updates the label, and passes the pair to
 * the registered listener. Week mode tracks the range in startTime, stopTime and startEndDate, and
 * month mode tracks startMonth. init runs inside the constructor, before any listener can be set,
 * so the first week range is never reported.
 */
package com.evtator.smartcampus.newAttendance;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  周月切换控件
 */
public class WeekMonthSwitchView extends RelativeLayout implements View.OnClickListener{

    private Context mContext;

    /**
     * Decides whether the arrows move by seven days or by one month.
     */
    private boolean isWeek = true;

    private TextView weekBtn,monthBtn;
    private ImageView arrowLeft, arrowRight;
    private TextView dateText;
    /**
     * startTime anchors week stepping, and startMonth anchors month stepping.
     */
    private String startTime, stopTime, startMonth = TimeUtils.getCurrentDate2();
    /**
     * Only setWeekData refills this list, so in month mode it still holds the last week.
     * getStartEndDate returns this same list, so callers see its later changes.
     */
    private List<String> startEndDate = new ArrayList<>();
    private OnDateChangedListener mOnDateChangedListener = null;

    public interface OnDateChangedListener {
        void onDateChanged(String startDate, String endDate);
    }

    public void setOnDateChangedListener(OnDateChangedListener l) {
        mOnDateChangedListener = l;
    }

    public WeekMonthSwitchView(Context context) {
        super(context);
        init(context);
    }

    public WeekMonthSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekMonthSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.week_month_swith_view, this, true);

        weekBtn = (TextView) findViewById(R.id.week_btn);
        monthBtn = (TextView) findViewById(R.id.month_btn);
        weekBtn.setOnClickListener(this);
        monthBtn.setOnClickListener(this);

        // The week button starts selected; its text colors come from the layout until one of the
        // buttons is clicked.
        weekBtn.setSelected(true);

        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.date_text);

        //初始化本周的数据
        setWeekData(TimeUtils.getCurrentDate2());

    }

    private void onSelectWeekType(){
        isWeek = true;

        // Switching to week always jumps back to the current week rather than keeping an earlier
        // position.
        setWeekData(TimeUtils.getCurrentDate2());

        weekBtn.setSelected(true);
        weekBtn.setTextColor(Color.WHITE);
        monthBtn.setSelected(false);
        monthBtn.setTextColor(getResources().getColor(com.evtator.smartband.R.color.blue2));
    }

    private void onSelectMonthType(){
        isWeek = false;
        // Switching to month always resets to the current month.
        startMonth = TimeUtils.getCurrentDate2();
        setMonth(startMonth);

        monthBtn.setSelected(true);
        monthBtn.setTextColor(Color.WHITE);
        weekBtn.setSelected(false);
        weekBtn.setTextColor(getResources().getColor(com.evtator.smartband.R.color.blue2));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_btn:
                onSelectWeekType();
                break;
            case R.id.month_btn:
                onSelectMonthType();
                break;
            case R.id.arrow_left:
                if (isWeek) {
                    // The previous week is found by moving startTime back seven days with the same
                    // pattern the arrows use.
                    setWeekData(TimeUtils.getAfterDate(startTime, -7, "yyyy.MM.dd"));
                } else {
                    setMonthData(startMonth, -1);
                }
                break;
            case R.id.arrow_right:
                if (isWeek) {
                    setWeekData(TimeUtils.getAfterDate(startTime, 7, "yyyy.MM.dd"));
                } else {
                    setMonthData(startMonth, 1);
                }
                break;
        }
    }

    public List<String> getStartEndDate(){
        return startEndDate;
    }

    /**
     * 设置时间为某周
     * @param date
     */
    private void setWeekData(String date) {
        // Cleared and refilled in place, so the list returned by getStartEndDate stays the same
        // object.
        startEndDate.clear();

        Map<String, String> weekDate = TimeUtils.getDayWeek(date);
        startTime = weekDate.get("startTime");

        stopTime = weekDate.get("stopTime");
        startEndDate.add(startTime);
        startEndDate.add(stopTime);
        // Drops the first five characters; for a date in the "yyyy.MM.dd" pattern the arrows use,
        // that leaves month and day.
        String startlabels = startTime.substring(5, startTime.length());
        String stoplabels = stopTime.substring(5, stopTime.length());
        dateText.setText(startlabels + "-" + stoplabels);

        if (mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(startTime, stopTime);
        }

    }

    /**
     * 设置时间为某月
     * @param date
     */
    private void setMonth(String date) {
        // Characters 0–3 are read as the year and 5–6 as the month, so the date must carry digits
        // there; for example "03" at positions 5–6 gives month 3.
        dateText.setText(date.substring(0, 7));

        if (mOnDateChangedListener != null) {
            // The first and last days are computed only when a listener exists, since they are
            // used only for the callback.
            String startlabels = TimeUtils.getBeginDayOfMonth(Integer.valueOf(date.substring(0,4)), Integer.valueOf(date.substring(5,7)));
            String stoplabels = TimeUtils.getLastDayOfMonth(Integer.valueOf(date.substring(0,4)), Integer.valueOf(date.substring(5,7)));
            mOnDateChangedListener.onDateChanged(startlabels, stoplabels);
        }
    }

    /**
     * Shifts the stored month by i and saves the result, so repeated arrow clicks build on one
     * another.
     */
    private void setMonthData(String da, int i) {
        startMonth = TimeUtils.getDayMonth(da, i);
        setMonth(startMonth);
    }

}

/*
 * Wraps a third-party CalendarView in a compound layout with a year-month title, previous and next
 * arrows, an expand/collapse toggle, and a content area that callers fill through addContentView.
 * initView runs from the constructor after inflation and wires every inner listener. Selections
 * keep the title current but reach the outer listener only when flagged as clicks. Month changes
 * are passed on as a zero-padded year-month string, and the arrow icon follows both the toggle and
 * view changes.
 */
package com.evtator.smartcampus.classInspection.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.evtator.edurelease.R;

import java.util.Map;

public class InspectorCalendarView extends LinearLayout {

    private Context mContext;
    private TextView calendarTitleView;
    /**
     * Outer listener, fed by the inner one set in initView; while null, selections only update
     * this view.
     */
    CalendarView.OnCalendarSelectListener mOnCalendarSelectListener;
    private RelativeLayout mContentLayout;

    private CalendarLayout mCalendarLayout;
    private CalendarView mCalendarView;
    /**
     * Last selection reported by the inner listener, clicked or not.
     */
    private Calendar mCalendar;

    /**
     * Last clicked day in yyyyMMdd form, with month and day padded to two digits.
     */
    private String mCurDate = null;

    /**
     * Kept between calls so setCalendarRange can change one bound and reuse the other.
     */
    private Calendar minCalendar, maxCalendar;

    public InspectorCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Inflated before initView because initView looks up the children of this layout.
        inflate(context, R.layout.class_inspection_calender, this);

        initView();
    }

    public void addContentView(View view) {
        // The added view fills the whole content area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContentLayout.addView(view, params);
    }

    public void setCalendarRange(String minDate, String maxDate) {
        // A null or empty argument keeps the earlier bound; the first call must supply both,
        // because setRange reads both bounds.
        if (minDate != null && !minDate.isEmpty()) {
            minCalendar = new Calendar(minDate);
        }
        if (maxDate != null && !maxDate.isEmpty()) {
            maxCalendar = new Calendar(maxDate);
        }
        mCalendarView.setRange(minCalendar.getYear(), minCalendar.getMonth(), minCalendar.getDay(),
                maxCalendar.getYear(), maxCalendar.getMonth(), maxCalendar.getDay());
    }

    public void scrollToCurrent() {
        mCalendarView.scrollToCurrent(true);
    }

    public void setOnCalendarSelectListener(CalendarView.OnCalendarSelectListener l) {
        // Only stored here; the forwarding listener on the inner calendar is set in initView.
        mOnCalendarSelectListener = l;
    }

    private void initView() {
        mCalendarView = (CalendarView) findViewById(R.id.calendar_View);
        mCalendarView.setSelectedColor(mContext.getResources().getColor(R.color.blue1), Color.WHITE, Color.GRAY);

        calendarTitleView = (TextView) findViewById(R.id.calendar_title);
        findViewById(R.id.left_arrow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToPre(true);
            }
        });
        findViewById(R.id.right_arrow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToNext(true);
            }
        });
        // The title starts at the library's current year and month and is rewritten on each
        // selection and month change.
        calendarTitleView.setText(mCalendarView.getCurYear() +
                getContext().getResources().getString(R.string.year) +
                mCalendarView.getCurMonth()+
                getContext().getResources().getString(R.string.month));

        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                if (mOnCalendarSelectListener != null) {
                    mOnCalendarSelectListener.onCalendarOutOfRange(calendar);
                }
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                mCalendar = calendar;
                calendarTitleView.setText(calendar.getYear() + mContext.getResources().getString(R.string.year)+
                        calendar.getMonth() + mContext.getResources().getString(R.string.month));
                // Selections reported with isClick false only update mCalendar and the title; they
                // never reach the outer listener.
                if(isClick)
                {
                    // Month and day under 10 get a leading zero, so month 3 and day 5 add 0305
                    // after the year.
                    String curDate = mCalendar.getYear()+""+(mCalendar.getMonth()<10?"0"+mCalendar.getMonth():mCalendar.getMonth())
                            +""+(mCalendar.getDay()<10?"0"+mCalendar.getDay():mCalendar.getDay());
                    mCurDate = curDate;
                    if (mOnCalendarSelectListener != null) {
                        mOnCalendarSelectListener.onCalendarSelect(calendar, isClick);
                    }
                }
            }
        });

        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                calendarTitleView.setText(year + mContext.getResources().getString(R.string.year)+
                        month + mContext.getResources().getString(R.string.month));
                if (mMonthChangeListener != null) {
                    // Passed on as year, dash and two-digit month, so month 7 ends in -07.
                    mMonthChangeListener.onMonthChange(String.format("%4d-%02d", year, month));
                }
            }
        });
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        final ImageView arrowImageView = (ImageView) findViewById(R.id.arrow_down);
        arrowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the layout's actual state rather than the icon, so repeated
                // taps always alternate between shrink and expand.
                if(mCalendarLayout.isExpand()){
                    mCalendarLayout.shrink();
                    arrowImageView.setImageResource(R.drawable.ic_arrow_down);
                }else{
                    mCalendarLayout.expand();
                    arrowImageView.setImageResource(R.drawable.ic_arrow_up);
                }
            }
        });

        mCalendarView.setOnViewChangeListener(new CalendarView.OnViewChangeListener() {
            @Override
            public void onViewChange(boolean isMonthView) {
                // Keeps the arrow in step whenever the view changes, including changes not made
                // through the toggle.
                if (isMonthView) {
                    arrowImageView.setImageResource(R.drawable.ic_arrow_up);
                } else {
                    arrowImageView.setImageResource(R.drawable.ic_arrow_down);
                }
            }
        });

        mContentLayout = (RelativeLayout)findViewById(R.id.content);
    }

    public Calendar getCalendar(){
        // Reads the inner calendar's selection directly rather than mCalendar.
        return mCalendarView.getSelectedCalendar();
    }

    public void setSchemeDate(Map<String, Calendar> map){
        // The map goes to the inner calendar as given.
        mCalendarView.setSchemeDate(map);
    }

    public interface MonthChangeListener {
        public void onMonthChange(String yearMonth);
    }

    /**
     * Null until set, in which case month changes only update the title.
     */
    private MonthChangeListener mMonthChangeListener = null;

    public void setMonthChangeListener(MonthChangeListener l) {
        mMonthChangeListener = l;
    }
}

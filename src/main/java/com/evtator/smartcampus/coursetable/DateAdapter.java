/*
 * Shows a five-cell week strip in an Android adapter view, where each cell holds a weekday label
 * and the month/day of that weekday in the week of a given date. The constructor sizes the date
 * array and then calls setDate, which must run before any view is drawn. setDate fills the date
 * texts and records the given day's cell index, which getView highlights and getCurIndex returns.
 * Views are recycled through a Holder kept as each view's tag.
 */
package com.evtator.smartcampus.coursetable;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.Calendar;
import java.util.Date;

public class DateAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        // The five labels set the cell count, and mDateArray is also sized to five, so both arrays
        // share the same position index.
        return mWeekArray.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teacher_course_calendar, null);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_calendar);
            holder.tvWeekNumber = (TextView) convertView.findViewById(R.id.tv_week);
            holder.mWeekRoot = (LinearLayout) convertView.findViewById(R.id.week_root);
            convertView.setTag(holder);
        } else {
            // A recycled view brings back its Holder, so findViewById runs only once per inflated
            // view.
            holder = (Holder) convertView.getTag();
        }
        holder.tvWeekNumber.setText(mWeekArray[position]);
        holder.tvNumber.setText(mDateArray[position]);
        // A weekend date gives index 5 or 6, which matches no cell, so then no cell is
        // highlighted.
        if (mSelIndex == position) {
            holder.tvNumber.setSelected(true);
            holder.mWeekRoot.setBackgroundColor(Color.parseColor("#6fc0de"));

        } else {
            holder.tvNumber.setSelected(false);
            holder.mWeekRoot.setBackgroundColor(Color.TRANSPARENT);

        }
        return convertView;
    }

    class Holder {
        TextView tvNumber;
        TextView tvWeekNumber;
        LinearLayout mWeekRoot;
    }

    private String[] mWeekArray = {"周一", "周二", "周三", "周四", "周五"};
    private String[] mDateArray;

    public void setDate(Date dateNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateNow);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday; Monday maps to index 0
        if (week == 1) {
            mSelIndex = 6;
        } else {
            // Monday (2) maps to 0, and so on up to Saturday (7), which maps to 5.
            mSelIndex = week - 2;
        }

        for (int i = 0; i < mDateArray.length; i++) {
            // Each offset is measured from the selected day. For a Wednesday, mSelIndex is 2, so
            // i=0 moves back two days to Monday and i=4 moves forward two days to Friday. For a
            // Sunday, index 6 moves back six days to the Monday before.
            calendar.add(Calendar.DAY_OF_YEAR, i - mSelIndex);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            mDateArray[i] = month + "/" + day;
            // add changes the calendar in place, so it is reset here to keep each offset counted
            // from dateNow instead of adding up.
            calendar.setTime(dateNow);
        }

    }

    private int mSelIndex;
    private Context mContext = null;

    public DateAdapter(Context context, Date dateNow) {
        mDateArray = new String[5];
        mContext = context;
        setDate(dateNow);
    }

    /**
     * The value ranges over 0–6, and values above 4 mean a weekend day.
     */
    public int getCurIndex() {
        return mSelIndex;
    }
}

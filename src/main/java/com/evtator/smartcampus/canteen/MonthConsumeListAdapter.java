/*
 * Binds purchase rows from a cursor into list items showing month and day, a meal label derived
 * from the hour, and the price as a decimal amount. Each row is inflated in newView and filled in
 * bindView by looking up columns by name.
 */
package com.evtator.smartcampus.canteen;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.Locale;

public class MonthConsumeListAdapter extends CursorAdapter {

    MonthConsumeListActivity mcla;

    public MonthConsumeListAdapter(MonthConsumeListActivity activity, Cursor c) {
        super(activity, c, false);
        this.mcla = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_month_consume, parent, false);
        return rootView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv_month = (TextView) view.findViewById(R.id.tv_month);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);

        int pay = cursor.getInt(cursor.getColumnIndex("pay"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int price = cursor.getInt(cursor.getColumnIndex("price"));
        String time = cursor.getString(cursor.getColumnIndex("time"));


        // time must hold at least 13 characters in a yyyy-MM-dd HH layout: characters 5 to 9 give
        // MM-dd and 11 to 12 give the hour; a shorter string makes substring throw.
        String date = time.substring(5, 10);
        String consume_time = "";
        int hour = Integer.valueOf(time.substring(11, 13));
        // Hours 0 to 10 map to breakfast, 11 to 14 to lunch, and 15 or later to dinner, so hour 14
        // gives lunch.
        consume_time = hour < 11 ? "早餐" : hour < 15 ? "午餐" : "晚餐";
        // price is in hundredths: 1234 becomes 12.34 and 5 becomes 0.05.
        String amount = String.format(Locale.CHINA, "%d.%02d", price / 100, price % 100);

        tv_month.setText(date);
        tv_time.setText(consume_time);
        tv_balance.setText(amount);
    }
}

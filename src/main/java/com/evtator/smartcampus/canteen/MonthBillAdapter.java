/*
 * Binds the month rows from MealMonthConsumeBean's cursor to item_month_bill views for the list in
 * CanteenMainActivity.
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

public class MonthBillAdapter extends CursorAdapter {
	CanteenMainActivity activity;
	
	public MonthBillAdapter(CanteenMainActivity context, Cursor c) {
		// false turns off automatic requery, since the cursor is a fixed MatrixCursor built from
		// one response.
		super(context, c, false);
		this.activity = context;
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater i = LayoutInflater.from(context);
		View view = i.inflate(R.layout.item_month_bill, parent, false);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		TextView tv_month = (TextView) view.findViewById(R.id.tv_month);
		TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		
		tv_month.setText(cursor.getString(cursor.getColumnIndex("text")));
		
		tv_balance.setText(cursor.getString(cursor.getColumnIndex("info")));
		
		// The raw month is stored as the row's tag, which CanteenMainActivity.onDetailItemClick
		// reads back to open that month's details.
		view.setTag(cursor.getString(cursor.getColumnIndex("month")));
	}
}

/*
 * Opens a Holo date picker dialog for picking a year and month only.
 */
package com.evtator.smartcampus.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

public class DatePickerUtil {

	/**
	 * 只选年月的对话框
	 * @param month 从0开始的月份
	 */
	public static void showMonthSelectDialog(Context context, int year, int month, DatePickerDialog.OnDateSetListener listener) {
		// The day is fixed at 1, so the listener always receives the first of the chosen month.
		// The Holo dialog theme gives the spinner layout that has a separate day field.
		DatePickerDialog dialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, 1);
		DatePicker picker = dialog.getDatePicker();
		// The platform's "day" view id is looked up at runtime. If either the id or the view is
		// not found, the day field simply stays visible.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View day = dayId != 0 ? picker.findViewById(dayId) : null;
		if (day != null) {
			day.setVisibility(View.GONE);
		}
		dialog.show();
	}
}

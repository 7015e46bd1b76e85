/*
 * Shows a dialog with a date picker and a 24-hour time picker, both initialised from a given
 * `Calendar` and optionally bounded by minimum and maximum dates. On OK, a new `Calendar` built
 * from the pickers goes to the caller's listener; cancel just closes the dialog. In strict mode,
 * any time change that puts the picked moment before now resets the time picker to the current
 * hour and minute.
 */
package com.evtator.inforelease.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evtator.inforelease.R;

import java.util.Calendar;

public class DateTimePickerHelper {
	/*
	 * 日期时间选择器控件显示帮助类
	 */
	/*
	 * 检查控件中Date和Time是否在当前系统时间的后面 return > 0 在后面
	 */
	private static int isDateAfter(DatePicker date, TimePicker time) {
		// `cal` starts as now and only year through minute are replaced, so seconds and
		// milliseconds stay from now. A pick of today at 09:00, made at 10:30, compares negative.
		Calendar cal = Calendar.getInstance();
		Calendar calCur = Calendar.getInstance();

		cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth(),
				time.getCurrentHour(), time.getCurrentMinute());
		return cal.compareTo(calCur);
	}

	public interface OnClickListener {
		public void onClick(Calendar calendar);
	}

	public static void showDateTimePicker(final Context context,
			Calendar calendar, long minDate, long maxDate,
			final OnClickListener listener) {
		// The short form always uses strict checking.
		showDateTimePicker(context, calendar, minDate, maxDate, listener, true);
	}

	/*
	 * isAstrict 是否必现严格检测 true 不选择过期时间
	 */
	public static void showDateTimePicker(final Context context,
			Calendar calendar, long minDate, long maxDate,
			final OnClickListener listener, final boolean isAstrict) {

		View view = View.inflate(context, R.layout.date_time_picker, null);
		// 因为涉及到内部类要访问,所以需要加final修饰.
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.new_act_date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.new_act_time_picker);
		datePicker.setCalendarViewShown(false);
		// set min and max
		if (minDate > 0)
			datePicker.setMinDate(minDate);
		if (maxDate > 0)
			datePicker.setMaxDate(maxDate);

		// No date listener is given, so changing only the date never triggers the past-time reset;
		// only time changes do.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		timePicker.setIs24HourView(true);

		// 当时间变化时,检测时间是否有效.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				if (isDateAfter(datePicker, timePicker) < 0 && isAstrict) {
					Calendar calendarTemp = Calendar.getInstance();
					// 如果是错误时间, 则动态重置为当前系统时间.
					timePicker.setCurrentHour(calendarTemp
							.get(Calendar.HOUR_OF_DAY));
					timePicker.setCurrentMinute(calendarTemp
							.get(Calendar.MINUTE));
				}
			}
		});
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(view);

		// 设置点击监听
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						// Only year through minute are set, so the result carries the seconds and
						// milliseconds of the moment OK was pressed.
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute());
						if (null != listener) {
							listener.onClick(calendar);
						}
					}
				});

		// 取消按钮
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
}

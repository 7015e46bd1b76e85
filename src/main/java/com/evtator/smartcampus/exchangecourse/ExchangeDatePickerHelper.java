/*
 * Shows a date-only picker dialog for choosing the start or end date of a course exchange or a
 * course modification, and returns the chosen day through an OnClickListener. The timeType
 * constant picks the title, the prompt and the confirm button label. The dialog cannot be
 * dismissed with a back press, so it ends through confirm, which calls onClick, or through cancel,
 * which calls ExchangeDatePickerFinish.
 */
package com.evtator.smartcampus.exchangecourse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.Calendar;

public class ExchangeDatePickerHelper {
    /**
     * The four timeType values accepted by showDatePicker.
     */
    public static final int EXCHANGE_COURSE_BEGIN_TIME = 1;
    public static final int EXCHANGE_COURSE_END_TIME = 2;
    public static final int MODIFY_COURSE_BEGIN_TIME = 3;
    public static final int MODIFY_COURSE_END_TIME = 4;

    public static void showDatePicker(Context context, Calendar cal, long dmin, long dmax, OnClickListener ocl,int timeType){

        View dateView = View.inflate(context, R.layout.date_picker_exchange, null);
        final DatePicker datePicker = (DatePicker) dateView.findViewById(com.evtator.smartband.R.id.new_act_date_picker);
        TextView tipView = (TextView)dateView.findViewById(R.id.new_act_tip);
        TextView titleView = (TextView)dateView.findViewById(R.id.new_act_title);
        if(timeType == EXCHANGE_COURSE_BEGIN_TIME){
            titleView.setText("确认换课");
            tipView.setText("本次换课起始日期：");
        }else if(timeType == EXCHANGE_COURSE_END_TIME){
            titleView.setText("确认换课");
            tipView.setText("本次换课截止日期：");
        }else if(timeType == MODIFY_COURSE_BEGIN_TIME){
            titleView.setText("自定义调课设置");
            tipView.setText("本次调课起始日期：");
        }else if(timeType == MODIFY_COURSE_END_TIME){
            titleView.setText("自定义调课设置");
            tipView.setText("本次调课截止日期：");
        }
        datePicker.setCalendarViewShown(false);
        // The cal argument only seeds the initial day, and the result is built from a fresh
        // Calendar.
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

        // A non-positive dmin means no lower bound.
        if(dmin > 0){
            datePicker.setMinDate(dmin);
        }

        long now = System.currentTimeMillis();
        // dmax is applied only when it lies in the future, so a bound that has already passed is
        // ignored and the picker keeps its default maximum.
        if(dmax > 0 && dmax > now){
            datePicker.setMaxDate(dmax);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(dateView);
        int timeId = 0;
        if(timeType == EXCHANGE_COURSE_BEGIN_TIME){
            timeId = R.string.commit;
        } else if(timeType == EXCHANGE_COURSE_END_TIME){
            timeId = R.string.exchange_dialog_confirm;
        } else if(timeType == MODIFY_COURSE_BEGIN_TIME){
            timeId = R.string.commit;
        }else if(timeType == MODIFY_COURSE_END_TIME){
            timeId = R.string.class_change_dialog_confirm;
        }
        builder.setPositiveButton(timeId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar cal = Calendar.getInstance();
                // Sets the year, the zero-based month, the day, hour 0 and minute 0. Seconds and
                // milliseconds keep their current-time values from getInstance.
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
                if (ocl != null) {
                    ocl.onClick(cal);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports completion without a date, so the caller can tell it apart from a
                // confirmed choice.
                if (ocl != null) {
                    ocl.ExchangeDatePickerFinish();
                }
            }
        });
        builder.show();

    }

    public interface OnClickListener {
        void onClick(Calendar cal);
        void ExchangeDatePickerFinish();
    }
}

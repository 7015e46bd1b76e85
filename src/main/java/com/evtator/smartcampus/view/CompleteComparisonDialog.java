/*
 * Dialog that shows an evaluation start date and lets the user pick the expected finish date
 * before confirming or cancelling. Tapping the date text opens a DatePickerDialog seeded from
 * finishTime and limited to dates from dateStr up to now; the chosen date is written to the public
 * finishTime field as yyyy-MM-dd and shown. The right button runs the listener given to the
 * constructor and the left one runs mLeftListener when set; each calls its listener before
 * dismiss, so the listener can read finishTime.
 */
package com.evtator.smartcampus.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evtator.smartband.R;
import com.evtator.smartcampus.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CompleteComparisonDialog extends Dialog {
	
	private TextView leftBtn;
	private TextView rightBtn;
	private TextView dialog_title;
	private TextView remark_edit_view;
	
	private Context mContext;
	
	private View.OnClickListener mOnListener = null;
	private View.OnClickListener mLeftListener = null;
	private String dateStr = "";//评比开始日期
	public  String finishTime = "";//评比预计完成日期
	
	public CompleteComparisonDialog(@NonNull Context context,String dateStr,String finishTime, View.OnClickListener listener) {
		super(context, R.style.CustomDialog);
		mContext = context;
		mOnListener = listener;
		this.dateStr = dateStr;
		this.finishTime = finishTime;
		
		// A touch outside the dialog does not close it.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.evtator.edurelease.R.layout.complete_comparison_dialog_layout);

		leftBtn = (TextView) findViewById(R.id.left_btn);
		rightBtn = (TextView) findViewById(R.id.right_btn);
		dialog_title = (TextView) findViewById(R.id.textview1);
		remark_edit_view = (TextView) findViewById(com.evtator.edurelease.R.id.remark_edit_view);
		remark_edit_view.setText(finishTime);
		dialog_title.setText("评比开始日期："+dateStr);
		
		remark_edit_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = TimeUtils.stringToCalendar(finishTime);
				showDatePicker(calendar);
				
			}
		});
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLeftListener != null){
					mLeftListener.onClick(v);
				}
				dismiss();
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnListener != null) {
					mOnListener.onClick(v);
				}
				dismiss();
			}
		});
		
	}
	
	/**
	   * 时间对话框
	   */
	  private void showDatePicker(Calendar calendar) {
	    DatePickerDialog  dialog = new DatePickerDialog(mContext,
	        new DatePickerDialog.OnDateSetListener() {
	          @Override
	          public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
	        	  // DatePicker months are 0-based like Calendar's, so they pass straight to
	        	  // cal.set; only the date is formatted, so the time of day left in cal has no
	        	  // effect.
	        	  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		          Calendar cal = Calendar.getInstance();   
		          cal.set(year, month, dayOfMonth);  
		          finishTime = sdf.format(cal.getTime());
		          remark_edit_view.setText(finishTime);
	          }
	        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), 
	           calendar.get(Calendar.DAY_OF_MONTH));
	    // Dates after the current moment cannot be picked, and the minimum set below keeps the
	    // finish on or after the start date in dateStr.
	    dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
	    /**
	     * 设置最小时间为dateStr表示的日期
	     */
	    Date d = TimeUtils.string2Date(dateStr,"yyyy-MM-dd");
	    long minTimeLong = TimeUtils.date2Millis(d);    
	    dialog.getDatePicker().setMinDate(minTimeLong);
	    dialog.show();
	  }
	

}

/*
 * Lists one student's canteen purchases for one month, with the month's total, and lets the user
 * pick another month. The year-month string comes from the intent or saved state. initView shows
 * it on the month button and calls get_consume_list, which fetches the records through Net.
 * update_month_consume then fills in the total and the list. Picking a different month in the
 * dialog updates mMonth, relabels the button and fetches again.
 */
package com.evtator.smartcampus.canteen;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PLog;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.DatePickerUtil;
import com.evtator.widgets.Toast;

import java.util.Locale;

import org.json.JSONObject;

public class MonthConsumeListActivity extends Activity {

	ListView lv_consume_detail;
	TextView tv_balance;
	Button b_month;
	
	int mStudentId;
	int mSelIndex;
	/**
	 * Month as year-month text; when null or empty the request is made without a month.
	 */
	String mMonth;
	
	MealConsumeListBean mclb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mStudentId = savedInstanceState.getInt("student_id");
			mSelIndex = savedInstanceState.getInt("sel_index");
			mMonth = savedInstanceState.getString("month",null);
		} else {
			mStudentId = getIntent().getIntExtra("student_id", -1);
			mSelIndex = getIntent().getIntExtra("sel_index", 0);
			mMonth = getIntent().getStringExtra("month");
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_month_detail_bill);
		Ext.fullScreen(this, false);
		
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("student_id", mStudentId);
		outState.putInt("sel_index", mSelIndex);
		outState.putString("month", mMonth);
	}

	void initView() 
	{
		lv_consume_detail = (ListView) findViewById(R.id.lv_consume_detail);
		tv_balance = (TextView)findViewById(R.id.tv_total_fee);
		b_month = (Button) findViewById(R.id.b_month);
		String month_text = String.format(Locale.CHINA, "%s ▼", mMonth);
		b_month.setText(month_text);
		b_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMonthButtonClick(v);
			}
		});
		
		get_consume_list();
	}
	
	void onMonthButtonClick(View view) {
		// Without a month there is nothing to preset the picker with, so the dialog does not open.
		if (mMonth == null) return;
		String[] temp = mMonth.split("-");
		// The month is passed zero-based as DatePicker expects, so a month part of "05" opens at
		// 4; onDateSet adds the 1 back.
		showMonthDialog(Integer.valueOf(temp[0]), Integer.valueOf(temp[1])-1);
	}
	
	void setSelectMonth(int year, int month) {
		PLog.v("%d, %d", year, month);
		
		// Pads to four and two digits, so month 3 becomes "03"; if the result equals mMonth, the
		// reload is skipped.
		String selMonth = String.format(Locale.CHINA, "%04d-%02d", year, month);
		if (mMonth != null && mMonth.equals(selMonth)) return;
		
		mMonth = selMonth;		
		String month_text = String.format(Locale.CHINA, "%s ▼", mMonth);
		b_month.setText(month_text);
		
		get_consume_list();
	}
	
	private void showMonthDialog(final int year, final int month) {
		DatePickerUtil.showMonthSelectDialog(this, year, month, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				setSelectMonth(year, month + 1);
			}
		});
	}
	
	void update_month_consume() 
	{
		// The total is in hundredths, split by integer division and remainder, so 1234 shows as
		// "消费 ￥12.34".
		String text = String.format("消费 ￥%d.%02d", mclb.totalFee/100,mclb.totalFee%100);
		tv_balance.setText(text);
		MatrixCursor cursor = mclb.getCursor();
		MonthConsumeListAdapter mad = new MonthConsumeListAdapter(this,cursor);
		lv_consume_detail.setAdapter(mad);
	}
	
	void get_consume_list() {
		String reqUrl;
		// An empty month is treated like a missing one and uses the request without a month.
		if (mMonth != null && !mMonth.isEmpty()) {
			reqUrl = SmartCampusUrlUtils.getMealConsumeList(mStudentId, mMonth);
		} else {
			reqUrl = SmartCampusUrlUtils.getMealConsumeList(mStudentId);
		}
		
		Net.instance().getJson(reqUrl, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				mclb = new MealConsumeListBean(response);
				update_month_consume();
			}

			@Override
			public void onError(String msg) {
				reportToast(msg);
			}
			
		});
	}
	
	/**
	 * Messages are dropped once the activity is finishing or destroyed, because the reply can
	 * arrive after the user has left.
	 */
	public void reportToast(String msg) {
		if (checkActivityFinish())
			return;
		Toast.makeText(getApplicationContext(), msg, 1500).show();
	}
	
	public boolean checkActivityFinish() {
		if (isFinishing()) {
			return true;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isDestroyed()) {
				return true;
			}
		}
		return false;
	}
	
	public void onBackButtonClick(View view) {
		finish();
	}
}

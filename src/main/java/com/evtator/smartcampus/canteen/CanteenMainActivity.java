/*
 * Shows a student's canteen card: the card balance and a list of monthly spending totals loaded
 * from the server. Tapping a month opens its detail list, and the button opens a recharge screen.
 * The student id and the index into SmartCampusApplication.mStudentDatas come from intent extras
 * or saved state, and are passed unchanged to every screen opened from here. initView binds the
 * views and calls getMealMonthConsume, which fetches JSON through Net. The JSON is wrapped in
 * MealMonthConsumeBean, and update_month_bill shows it through a MonthBillAdapter.
 */
package com.evtator.smartcampus.canteen;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.StudentHelper;
import com.evtator.widgets.Toast;

import java.util.Locale;

import org.json.JSONObject;

public class CanteenMainActivity extends Activity {

	TextView tv_name;
	TextView tv_balance;
	Button tv_recharge;
	TextView tv_bill_caption;
	ImageView iv_avatar;
	
	ListView lv_adapter;
	/**
	 * Latest monthly summary from the server; null until the first successful response, and
	 * replaced by each later one.
	 */
	MealMonthConsumeBean mmcb;
	
	int mStudentId;
	int mSelIndex;
	/**
	 * Read in initView to choose what the recharge button does: false labels it as the recharge
	 * record and opens RechargeListActivity, true opens CanteenRechargeActivity.
	 */
	boolean hasOnlineRecharge=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state takes priority over the intent so a recreated activity keeps the same
		// student; without intent extras the id falls back to -1 and the index to 0.
		if (savedInstanceState != null) {
			mStudentId = savedInstanceState.getInt("student_id");
			mSelIndex = savedInstanceState.getInt("sel_index");
		} else {
			mStudentId = getIntent().getIntExtra("student_id", -1);
			mSelIndex = getIntent().getIntExtra("sel_index", 0);
		}

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_canteen_main);
		Ext.fullScreen(this, false);
		
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("student_id", mStudentId);
		outState.putInt("sel_index", mSelIndex);
	}
	
	void initView() 
	{
		lv_adapter = (ListView) findViewById(R.id.lv_adapter);
		lv_adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onDetailItemClick(view,position,id);
			}
		});
		
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		iv_avatar = (ImageView) findViewById(R.id.iv_student_avatar);
		tv_bill_caption = (TextView) findViewById(R.id.tv_bill_caption);
		tv_bill_caption.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		tv_recharge = (Button) findViewById(R.id.tv_charge_button);
		if (hasOnlineRecharge) {
			tv_recharge.setText("充值");
			tv_recharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRechargeButtonClick(v);
				}
			});
		} else {
			tv_recharge.setText("充值记录");
			tv_recharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRechargeListButtonClick(v);
				}
			});
		}

		// Without the shared student list there is nothing to look up, so the name, avatar and
		// bill request are all skipped.
		if (SmartCampusApplication.mStudentDatas == null) return;
		StudentBean stu = SmartCampusApplication.mStudentDatas.get(mSelIndex);
		
		StudentHelper.loadProfile(stu, iv_avatar, com.evtator.smartband.R.drawable.default_student, this);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(stu.empName);
		
		getMealMonthConsume();
	}
	
	void onDetailItemClick(View view,int position,long id) {
		Intent it = new Intent(this,MonthConsumeListActivity.class);
		it.putExtra("student_id", mStudentId);
		it.putExtra("sel_index", mSelIndex);
		// The tag is the raw month text that MonthBillAdapter.bindView stored on each row, so the
		// detail screen opens on the tapped month.
		it.putExtra("month", (String)view.getTag());
		startActivity(it);
	}
	
	void getMealMonthConsume() {
		String reqUrl = SmartCampusUrlUtils.getMealMonthConsume(mStudentId);
		Net.instance().getJson(reqUrl, new Net.JsonListener() {

			@Override
			public void onSuccess(JSONObject response) {
				mmcb = new MealMonthConsumeBean(response);
				update_month_bill();
			}

			@Override
			public void onError(String msg) {
				reportToast(msg);
			}
			
		});
	}
	
	/**
	 * Messages are dropped once the activity is finishing or destroyed, because the network reply
	 * can arrive after the user has left.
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

		// isDestroyed is only consulted on Lollipop and later; older versions rely on isFinishing
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (isDestroyed()) {
				return true;
			}
		}
		return false;
	}
	
	void update_month_bill() 
	{
		// Each response builds a new adapter over a fresh cursor, replacing whatever list was
		// shown.
		MatrixCursor cursor = mmcb.getCursor();
		MonthBillAdapter mad = new MonthBillAdapter(this,cursor);
		lv_adapter.setAdapter(mad);
		
		// The balance arrives in hundredths: 12345 becomes "123.45" after dividing by 100 and
		// formatting with two decimals.
		String balance = String.format(Locale.CHINA, "%.02f", (double)mmcb.balance/100);
		tv_balance.setText(balance);
	}
	
	public void onBackButtonClick(View view) {
		finish();
	}
	
	public void onRechargeButtonClick(View view) 
	{	
		Intent intent = new Intent(this, CanteenRechargeActivity.class);
	
		intent.putExtra("student_id", mStudentId);
		intent.putExtra("sel_index", mSelIndex);
		startActivity(intent);
	}
	
	public void onRechargeListButtonClick(View view) 
	{	
		Intent intent = new Intent(this, RechargeListActivity.class);
 
		intent.putExtra("student_id", mStudentId);
		intent.putExtra("sel_index", mSelIndex);
		startActivity(intent);
	}
}

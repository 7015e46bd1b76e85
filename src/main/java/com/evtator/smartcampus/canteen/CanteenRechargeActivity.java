/*
 * Lets the user choose a preset or typed recharge amount and a payment method, asks the server for
 * a pay order, then starts the matching payment path inherited from PayBaseActivity. Tapping a
 * preset copies its amount into the editable amount field. payAction reads only that field, so
 * typed text replaces any preset. The two pay items set mPayType. getRechargeRequest builds the
 * order URL from the student id, pay type and amount, then dispatches on the type when the order
 * succeeds.
 */
package com.evtator.smartcampus.canteen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.smartcampus.communicine.setting.PaySelItem;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.pay.PayBaseActivity;
import com.evtator.smartcampus.view.EvtatorAutoGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 饭卡充值
 */
public class CanteenRechargeActivity extends PayBaseActivity implements View.OnClickListener {
	/**
	 * Pay type codes, both sent in the order URL and used to pick the success path in
	 * getRechargeRequest.
	 */
	public static final int PAY_NONE   = 0;
	public static final int PAY_BY_WX  = 1;
	public static final int PAY_BY_ALIA = 2;
	
	/**
	 * Preset amounts as {key, amount} rows; the value group's items are built in this order, so a
	 * tapped index selects the same row.
	 */
	static Object[][] columnValues = {{1,100},{2,300},{3,500},{4,700}};
	
	int mSelIndex;
	
	protected int mStudentId = -1;
	private EvtatorAutoGroup mRechargeValueGroup = null;
	private PaySelItem mWeixPayItem = null;
	private PaySelItem mAliPayItem = null;
	
	private EditText mValueTv = null;
	
	private View mContentView = null;
	
	/**
	 * Stays PAY_NONE until one of the two pay items is tapped.
	 */
	int mPayType = PAY_NONE;
	int mRateIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canteen_recharge);
		initTitleBar("账户充值");
		
		setTitleNextBtnClickListener("充值记录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecordButtonClicked(v);
			}
		}, true);
		
		setTitleNextBtnShow();
		
		// Intent extras are read first and then overwritten by saved state when the activity is
		// recreated.
		if(this.getIntent() != null) {
			mStudentId = this.getIntent().getIntExtra("student_id", -1);
			mSelIndex = this.getIntent().getIntExtra("sel_index", 0);
		}
		
		if(savedInstanceState != null) {
			mStudentId = savedInstanceState.getInt("student_id");
			mSelIndex = savedInstanceState.getInt("sel_index");
		}

		initView();
		initRechargeValueGroup();
		// Index 0 fills the amount field with the first preset, so 100 is shown as "100.00" on
		// entry.
		updatePaySelIndex(0);
	}
	
	void onRecordButtonClicked(View view) {
		Intent intent = new Intent(this, RechargeListActivity.class);
		intent.putExtra("student_id", mStudentId);
		intent.putExtra("sel_index", mSelIndex);
		startActivity(intent);
	}
	
	private void updatePaySelIndex(int index) {
		// An index outside the preset table leaves both the field and mRateIndex unchanged.
		if (index<0 || index>= columnValues.length) {
			return;
		}
		mRateIndex = index;
		// The amount is stored as an Integer inside Object, so it is unboxed to int before
		// widening; index 1 yields 300 and the field shows "300.00".
		updateShowMoney((double)((int)columnValues[index][1]));
	}
	
	private void updateShowMoney(double mFee) {
		mValueTv.setText(String.format(Locale.CHINA, "%.2f", mFee));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("student_id", mStudentId);
		outState.putInt("sel_index", mSelIndex);
	}
	
	private void payAction() {
		
		// The text is typed by the user; empty or non-numeric input is rejected with a message
		// here.
		double totalFee;
		try {
			totalFee = Double.valueOf(mValueTv.getText().toString());
		} catch (NumberFormatException e) {
			reportToast("请输入正确的充值金额");
			return;
		}
        
        // Only a positive amount needs a pay method; anything at or below 0.00001 counts as zero.
        if (totalFee > 0.00001 && mPayType!=PAY_BY_WX && mPayType!=PAY_BY_ALIA) {
    		reportToast("请选择支付方式");
    		return;
        }
        
        int payType = PAY_NONE;
        // Amounts counted as zero, such as 0, are sent with PAY_NONE; for other amounts any
        // mPayType other than PAY_BY_WX is sent as PAY_BY_ALIA.
        if (totalFee > 0.00001) {
        	payType = mPayType==PAY_BY_WX ? PAY_BY_WX : PAY_BY_ALIA;
        }
	
		getRechargeRequest(totalFee, payType);
	}
	
	private void initView() {
		mContentView = findViewById(com.example.tpns.R.id.content);
		
		Button payBtn = (Button) findViewById(R.id.payBtn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payAction();
			}
		});
		
		mRechargeValueGroup = (EvtatorAutoGroup) findViewById(R.id.recharge_value_value_group);
		mValueTv =(EditText)findViewById(R.id.et_recharge_amount);
		mValueTv.setText("");
		mWeixPayItem = (PaySelItem)findViewById(R.id.weixinPayItem);
		mWeixPayItem.updateInfo(R.drawable.icon_pay_weixin, "微信支付");
		
		mAliPayItem = (PaySelItem)findViewById(R.id.aliPayItem);
		mAliPayItem.updateInfo(R.drawable.icon_pay_alipay, "支付宝支付");
	
		mWeixPayItem.setClickable(true);
		mWeixPayItem.setOnClickListener(this);
		
		mAliPayItem.setClickable(true);
		mAliPayItem.setOnClickListener(this);
	}
	
	private void initRechargeValueGroup() {
		ArrayList<String> valueList = new ArrayList<String>();
        for (Object[] values : columnValues) {
        	// Labels are the amounts alone, giving "100", "300", "500" and "700".
        	valueList.add(String.valueOf(values[1]));
        }
        
		mRechargeValueGroup.initItems(valueList, 
									DensityUtil.dip2px(this, 13),
									DensityUtil.dip2px(this, 40), 
									DensityUtil.dip2px(this, 17),
									DensityUtil.dip2px(this, 17), 
									R.drawable.radio_select_button_bg,
									getResources().getColorStateList(R.color.radiobutton_textcolor2),15,0);
		
		mRechargeValueGroup.setOnItemClickListener(new EvtatorAutoGroup.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int index) {
				updatePaySelIndex(index);
			}
		});
	}
	
	@Override
	public void showPayResult(int payResult, String outTradeNo) {
		super.showPayResult(payResult, outTradeNo);
	}
	
	void getRechargeRequest(double amount, int pay) {
		// The amount is sent in Double's text form, so 300 goes out as "300.0".
		String reqUrl = SmartCampusUrlUtils.getRechargeUrl(String.valueOf(mStudentId),pay,String.valueOf(amount));
		
		getPayOrder(reqUrl,new PayBaseActivity.Callback(){
			@Override
			public void success(Object body) {
				// pay is the argument captured at request time, so the payment path follows the
				// type the order was created with even if the user switches method meanwhile;
				// PAY_NONE reports result 1 directly.
				if (pay ==PAY_BY_WX)
					getWxPayFromSDK();
				else if (pay == PAY_BY_ALIA)
					startPayAlia();
				else
					showPayResult(1, "");
			}
			@Override
			public void failed(String msg) {
				showMessageDialog("支付失败:"+msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Selection is exclusive: marking one item selected clears the other, and clicks from any
		// other view change nothing.
		if (v == mWeixPayItem)
		{
			mPayType = PAY_BY_WX;
			mWeixPayItem.setSelected(true);
			mAliPayItem.setSelected(false);
			
		}
		else if (v == mAliPayItem)
		{
			mPayType = PAY_BY_ALIA;
			mWeixPayItem.setSelected(false);
			mAliPayItem.setSelected(true);
		}
	}
}

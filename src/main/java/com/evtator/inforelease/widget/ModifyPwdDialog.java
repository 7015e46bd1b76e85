/*
 * Dialog for entering a phone number, a verification code and a new password twice. initView finds
 * the views and runs from onCreate on the first show. For that reason the getters, updatePhone and
 * hidePwdSetting need the dialog shown first. The code button trims and checks the phone number,
 * then hands the countdown button to LoginHelper to request a code. Confirm trims the phone and
 * calls the listener, which reads the fields through the getters. Only the cancel button closes
 * the dialog, because setCancelable(false) blocks back and outside taps.
 */
package com.evtator.inforelease.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.inforelease.R;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.utils.UtilHelper;
import com.evtator.widgets.Toast;

public class ModifyPwdDialog extends Dialog {
	private EditText mPhontEt = null;
	private EditText mVertifyEt = null;
	private EditText mNewPwdEt = null;
	private EditText mConfirmNewPwdEt = null;
	private CountdownButton mGetVertifyBtn = null;
	/**
	 * Receives the confirm tap; checking the field values is left to the listener.
	 */
	private ModifyPwdDialogListener mListener = null;
	private TextView mTitleTv = null;
	
	public interface ModifyPwdDialogListener {
		public abstract void confirm();
	}

	public ModifyPwdDialog(Context context) {
		super(context, R.style.modify_pwd_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_pwd);
		setCancelable(false);
		initView();
	}

	public void updatePhone(String phone, boolean isPhoneEnabled) {
		mPhontEt.setText(phone);
		mPhontEt.setEnabled(isPhoneEnabled);
	}

	private boolean checkVertifyValid(String vertifyNum) {
		if (!checkGetVertify()) {
			return false;
		}
		// A null, empty or whitespace-only code fails with a toast. Because checkGetVertify
		// returns true, this is the only check that can fail.
		if (vertifyNum == null || vertifyNum.trim().length() <= 0) {
			Toast.makeText(getContext(), R.string.vertify_num_is_empty, 1500).show();
			return false;
		}
		return true;
	}
	
	public void getVertifyNum(String phone) {
		LoginHelper.getVertifyNum(getContext(), phone, mGetVertifyBtn);
	}

	public String getPhone() {
		return mPhontEt.getText().toString();
	}

	public String getVerCode() {
		return mVertifyEt.getText().toString();
	}

	public String getPwd() {
		return mNewPwdEt.getText().toString();
	}

	/**
	 * Hides both password rows, leaving only the phone and code fields.
	 */
	public void hidePwdSetting() {
		findViewById(R.id.newpwd_ll).setVisibility(View.GONE);
		findViewById(R.id.confirmnewpwd_ll).setVisibility(View.GONE);
	}

	public String getConfirmPwd() {
		return mConfirmNewPwdEt.getText().toString();
	}

	public void setModifyPwdDialogListener(ModifyPwdDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Before onCreate the title view is null, so the call is ignored.
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.titletv);
		mPhontEt = (EditText) findViewById(R.id.phone_edit);
		mPhontEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Losing focus trims the number and checks it; the result is not acted on
					// here.
					mPhontEt.setText(mPhontEt.getText().toString().trim());
					UtilHelper.checkPhoneValid(mPhontEt.getText().toString(), getContext());
				}
			}
		});
		mVertifyEt = (EditText) findViewById(R.id.et_vertify);
		mVertifyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mVertifyEt.setText(mVertifyEt.getText().toString().trim());
					checkVertifyValid(mVertifyEt.getText().toString());
				} else {
					// Gaining focus runs checkGetVertify, which returns true.
					checkGetVertify();
				}
			}
		});
		mNewPwdEt = (EditText) findViewById(R.id.newpwd);
		mConfirmNewPwdEt = (EditText) findViewById(R.id.confirmnewpwd);
		mGetVertifyBtn = (CountdownButton) findViewById(R.id.btn_get_vertify);
		// Labels for the countdown button's idle and counting states.
		mGetVertifyBtn.setBeforeText(getContext().getResources().getString(R.string.get_vertify_num));
		mGetVertifyBtn.setAfterText(getContext().getResources().getString(R.string.second));
		mGetVertifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhontEt.setText(mPhontEt.getText().toString().trim());
				if (UtilHelper.checkPhoneValid(mPhontEt.getText().toString(), getContext())) {
					// Only a valid number sends the request, and focus moves to the code field for
					// the code that arrives.
					mVertifyEt.requestFocus();
					getVertifyNum(mPhontEt.getText().toString());
				}
			}
		});
		TextView cancelTv = (TextView) findViewById(R.id.btn_cancel);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView confirmTv = (TextView) findViewById(R.id.btn_confirm);
		confirmTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhontEt.setText(mPhontEt.getText().toString().trim());
				// The dialog stays open, so the listener decides whether to dismiss it.
				if (mListener != null) {
					mListener.confirm();
				}
			}
		});

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full-size attributes are set first. setLayout then narrows the width to the screen width
		// minus 2 * dip2px(13) and wraps the height, so a 1080-pixel screen with dip2px giving 39
		// yields 1002.
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setLayout(
				getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(getContext(), 13) * 2,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * Returns true unconditionally, so its callers always go on past it.
	 */
	private boolean checkGetVertify() {
		return true;
	}
}

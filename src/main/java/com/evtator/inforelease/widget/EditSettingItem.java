/*
 * Builds a settings row from the `edit_setting_item` layout: a name label and a text field,
 * inflated into this `RelativeLayout` by every constructor. Callers can reach the field, cap its
 * length, hide the bottom divider, set the outer margins and change the label text.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.inforelease.R;

public class EditSettingItem extends RelativeLayout {
	private TextView mTvName = null;
	private EditText mEditText = null;
	private boolean mIsOn = false;

	public EditSettingItem(Context context) {
		super(context);
		initView(context);
	}

	public EditSettingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EditSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public EditText getEditText() {
		return mEditText;
	}

	public void setMaxLength(int maxLength) {

		// This replaces any filters already on the field with just this length limit.
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		mEditText.setFilters(filters);
	}

	public void hideBottomLine() {
		View bottomLine = this.findViewById(R.id.bottom_line);
		bottomLine.setVisibility(View.GONE);
	}

	public void updateLeftAndRightSpace(int leftSpace, int rightSpace) {
		// The cast assumes the label and field sit directly in a `RelativeLayout`. Margins are in
		// pixels: start margin on the label, end margin on the field.
		LayoutParams params = (LayoutParams) mTvName.getLayoutParams();
		if (params != null) {
			params.setMarginStart(leftSpace);
			mTvName.setLayoutParams(params);
		}

		params = (LayoutParams) mEditText.getLayoutParams();
		if (params != null) {
			params.setMarginEnd(rightSpace);
			mEditText.setLayoutParams(params);
		}
	}

	private void initView(Context context) {
		// Inflating with this view as root attaches the layout's contents as children, so the
		// lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.edit_setting_item, this);
		mTvName = (TextView) findViewById(R.id.name);
		mEditText = (EditText) findViewById(R.id.edittext);
	}

	public void updateName(String name) {
		mTvName.setText(name);
	}

	public void updateName(Spanned name) {
		mTvName.setText(name);
	}

}

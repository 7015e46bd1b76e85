/*
 * A compound input control: an EditText between a left and a right label, styled from XML
 * attributes and exposing simple text accessors. The constructor inflates multiple_edittext into
 * this LinearLayout and looks up the three children. It applies one colour and one pixel text size
 * to all three, then sizes the edit box from the width and height attributes.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class MultipleEditText extends LinearLayout {
	private EditText mEditext = null;
	private TextView mLeftTv = null;
	private TextView mRightTv = null;
	public MultipleEditText(Context context, AttributeSet attrs){
		super(context, attrs);		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MultipleEditText);
		// Attributes are read by their index within the MultipleEditText styleable. Unset values
		// fall back to black, 16 px text, 120 px width and 80 px height.
		int textColor = typedArray.getColor(2, Color.BLACK);
		int textSize = typedArray.getDimensionPixelSize(3, 16);
		float editWidht = typedArray.getDimension(1, 120.f);
		float editHeght = typedArray.getDimension(0, 80.f);
		
		LayoutInflater.from(context).inflate(R.layout.multiple_edittext, this);
		
		mEditext = (EditText)findViewById(com.evtator.smartband.R.id.editText);
		mLeftTv = (TextView)findViewById(R.id.leftTextView);
		mRightTv = (TextView)findViewById(R.id.rightTextView);
		
		mEditext.setTextColor(textColor);
		mLeftTv.setTextColor(textColor);
		mRightTv.setTextColor(textColor);
		// The size read from getDimensionPixelSize is in pixels, so it is applied as pixels.
		mEditext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mLeftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		// The layout params come from the inflated layout, and the float dimensions are truncated
		// to ints, so 120.7 px becomes 120.
		ViewGroup.LayoutParams params = mEditext.getLayoutParams();
		params.height = (int) editHeght;
		params.width = (int) editWidht;	
		mEditext.setLayoutParams(params);
	}
	
	void setEditText(String text){
		mEditext.setText(text);
	}
	
	String getEditText(){
		return mEditext.getText().toString();
	}
	
	void setInputType(int type){
		mEditext.setInputType(type);
	}
	
	/**
	 * The number input type picks a numeric keyboard, and the digits key listener then rejects any
	 * character outside 0–9, such as signs or decimal points.
	 */
	void setOnlyAcceptNumber(){
		mEditext.setInputType(InputType.TYPE_CLASS_NUMBER);		
		mEditext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	}
	
	void setPrefixString(String prefixString){
		mLeftTv.setText(prefixString);
	}
	
	void setSuffixString(String suffixString){
		mRightTv.setText(suffixString);
	}
	
}

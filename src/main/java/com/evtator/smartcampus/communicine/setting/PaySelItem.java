/*
 * Builds a compound row for picking a payment option by inflating pay_sel_item into itself. The
 * row holds an icon and a label set by updateInfo, plus a radio image whose selected state stands
 * for the choice. Each of the three constructors inflates the layout, so the child views exist
 * before any other method runs.
 */
package com.evtator.smartcampus.communicine.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class PaySelItem extends RelativeLayout
{
	private TextView mNameTv = null;
	private ImageView mCheckButton = null;
	private ImageView mIconIv = null;
	private boolean mIsOn = false;
	public PaySelItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
		
	}
	
	public PaySelItem(Context context)
	{
		super(context);
		initView(context);
		
	}
	public PaySelItem(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		initView(context);
	}
	
	private void initView(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.pay_sel_item, this);
		mNameTv = (TextView) findViewById(R.id.pay_tv);
		mCheckButton = (ImageView) findViewById(R.id.radio_button);
		
		mIconIv =  (ImageView) findViewById(R.id.pay_image);
	}
	
	public void updateInfo(int resid,String name)
	{
		mIconIv.setImageResource(resid);
		mNameTv.setText(name);
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		// Only the radio image is marked, not the row itself, and getSelected reads that same
		// image's state back.
		mCheckButton.setSelected(selected);
	}
	
	public boolean getSelected()
	{
		return mCheckButton.isSelected();
	}
}

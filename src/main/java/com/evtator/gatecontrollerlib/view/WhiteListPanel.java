/*
 * Panel that inflates panel_whitelist into itself and lets callers swap its background and icon
 * resources and set its two text lines. Every constructor runs initView, which caches the four
 * child views the setters use.
 */
package com.evtator.gatecontrollerlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.R;

public class WhiteListPanel extends RelativeLayout{
	
	public WhiteListPanel(Context context) {
		super(context);
		initView();
	}
	
	public WhiteListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}	
	
	public WhiteListPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}	
	
	/**
	 * These initializers run right after super() and before initView in the constructor body, so
	 * the looked-up views are not reset to null.
	 */
	private View mPanel=null;
	private ImageView mCenterIcon=null;
	private TextView   mTextView1=null,mTextView2=null;
	
	private void initView()
	{
	    LayoutInflater.from(getContext()).inflate(R.layout.panel_whitelist, this, true);	
	    mPanel=findViewById(R.id.panel);
	    mCenterIcon=(ImageView)findViewById(R.id.icon);
	    mTextView1=(TextView)findViewById(R.id.textview1);
	    mTextView2=(TextView)findViewById(R.id.textview2);
	}
	
	/**
	 * Both arguments are resource ids; bg goes on the inner panel view, not on this layout.
	 */
	public void updateImage(int bg,int icon)
	{
		mPanel.setBackgroundResource(bg);
		mCenterIcon.setImageResource(icon);
	}
	
	public void updateText(String text1,String text2)
	{
		mTextView1.setText(text1);
		mTextView2.setText(text2);
	}
	

}

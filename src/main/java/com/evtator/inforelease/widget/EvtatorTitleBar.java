/*
 * Title bar that inflates one of three layouts into itself by spinner position type, then looks up
 * the back, right and center titles, right image, right container and spinner in whatever was
 * inflated. The type comes from the constructor argument or the SpinnerPosition styled attribute,
 * defaulting to SPINNER_RIGHT (1); 2 selects the center layout and 3 the left one. Any other value
 * inflates nothing and leaves every view null. Each setter null-checks its view, so calls for a
 * view the chosen layout lacks are silently ignored.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.inforelease.R;

public class EvtatorTitleBar extends RelativeLayout {
	private Context mContext = null;
	public int SPINNER_RIGHT = 1;
	public int SPINNER_CENTER = 2;
	/**
	 * Used as-is by the context-only constructor, which therefore gets the right-spinner layout.
	 */
	private int mSpinnerType = 1;

	private TextView mBackTitleView = null;
	private TextView mRightTitleView = null;
	private TextView mCenterTitleView = null;
	private EvtatorSpinner mSpinner = null;

    private ImageView mRightImageView;
    private RelativeLayout mRightRl;
	public EvtatorTitleBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EvtatorTitleBar(Context context,int tag) {
		super(context);
		mContext = context;
		mSpinnerType = tag;
		init();
	}

	public EvtatorTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray aTypedArray = mContext.obtainStyledAttributes(attrs,R.styleable.EvtatorTitleBar);
		// Instance field initialisers have already run by this point, so SPINNER_RIGHT is 1 here.
		mSpinnerType = aTypedArray.getInt(R.styleable.EvtatorTitleBar_SpinnerPosition, SPINNER_RIGHT);
		init();
	}

	private void init() {
		if (mSpinnerType == SPINNER_CENTER) {
			LayoutInflater.from(mContext).inflate(R.layout.evtator_titlebar_center_spinner, this, true);
		}else if (mSpinnerType == SPINNER_RIGHT) {
			LayoutInflater.from(mContext).inflate(R.layout.evtator_titlebar_spinner, this, true);
		}else if (mSpinnerType == 3) {
			LayoutInflater.from(mContext).inflate(R.layout.evtator_titlebar_left_spinner, this, true);
		}

		mBackTitleView = (TextView)findViewById(R.id.backTitleView);
        mRightTitleView = (TextView) findViewById(R.id.rightTitleView);
        mCenterTitleView = (TextView) findViewById(R.id.centerTitleView);
		mRightImageView = (ImageView) findViewById(R.id.statistics);
		mRightRl = (RelativeLayout) findViewById(R.id.right_rl);

		if (mBackTitleView != null) {
			mBackTitleView.setClickable(true);
		}
		if (mRightTitleView != null) {
			mRightTitleView.setClickable(true);
		}
		// Cast to EvtatorSpinner, so the class_spinner view in each layout has to be of that type.
		mSpinner = (EvtatorSpinner)findViewById(R.id.class_spinner);
	}

	public EvtatorSpinner getSpinner() {
		return mSpinner;
	}

	public void setSpinnerWidth(int width) {
		if (mSpinner != null) {
			ViewGroup.LayoutParams lp = mSpinner.getLayoutParams();
			// The spinner is a child of the inflated layout, so it already carries layout params
			// from its parent.
			lp.width = width;
			mSpinner.setLayoutParams(lp);
		}
	}

	public void setCenterTitle(String title){
		if (mCenterTitleView != null) {
			mCenterTitleView.setText(title);
		}
	}

	public void hideSpinnerView(){
		if (mSpinner != null) {
			// INVISIBLE keeps the spinner's space in the layout, so neighbouring views do not
			// shift.
			mSpinner.setVisibility(View.INVISIBLE);
		}
	}

	public void hideBackTitleView() {
		if (mBackTitleView != null) {
			mBackTitleView.setVisibility(View.INVISIBLE);
		}
	}

	public void setBackTitleView(String title, OnClickListener listener) {
		if (mBackTitleView != null) {
			mBackTitleView.setText(title);
			mBackTitleView.setOnClickListener(listener);
		}
	}

	public void setRightTitleView(String title, OnClickListener listener) {
		if (mRightTitleView != null) {
			// Forces the view visible again, undoing an earlier hide through
			// setRightTitleView(int) or setRightImageView.
			mRightTitleView.setVisibility(View.VISIBLE);
			mRightTitleView.setText(title);
			mRightTitleView.setOnClickListener(listener);
		}
	}

	public void setRightTitleView(int visible) {
		if (mRightTitleView != null) {
			mRightTitleView.setVisibility(visible);
		}
	}

	public void setRightImageView(OnClickListener listener) {
		if (mRightImageView != null) {
			mRightImageView.setVisibility(View.VISIBLE);
			mRightImageView.setOnClickListener(listener);
		}
	}
	/**
	 * Text is a drawable resource id; the right title is set GONE so the image takes over its
	 * place and space.
	 */
	public void setRightImageView(int Text,OnClickListener listener) {
		if (mRightImageView != null) {
			mRightImageView.setImageResource(Text);
			mRightImageView.setVisibility(View.VISIBLE);
			mRightImageView.setOnClickListener(listener);
			if (mRightTitleView != null) {
				mRightTitleView.setVisibility(View.GONE);
			}
		}
	}
	public void setRightRl(int visible) {
		if (mRightRl != null) {
			mRightRl.setVisibility(visible);
		}
	}
}

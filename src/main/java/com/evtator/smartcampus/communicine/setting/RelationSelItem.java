/*
 * Compound row for a relation choice: inflates a layout with a name label, a check image and an
 * edit field for free text, and shows either the label or the edit field. Selection is mirrored
 * onto the root view and the check image, and getSelected reads it back from the image.
 */
package com.evtator.smartcampus.communicine.setting;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class RelationSelItem extends RelativeLayout {

	private TextView mNameTv = null;
	private ImageView mCheckButton = null;
	EditText mEditText = null;
	
	private boolean mIsOn = false;
	
	public RelationSelItem(Context context) {
		super(context);
		initView(context);
	}
	
	public RelationSelItem(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}
	
	public RelationSelItem(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initView(context);
	}

	/**
	 * Does nothing when bgResId is not positive, so the height is only applied together with a
	 * background.
	 */
	public void updateBgAndHeight(int bgResId, int height) {
		if(bgResId > 0) {
			findViewById(R.id.root).setBackgroundResource(bgResId);
			ViewGroup.LayoutParams lp = findViewById(R.id.root).getLayoutParams();
			lp.height = height;
			findViewById(R.id.root).setLayoutParams(lp);
		}
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.relation_sel_item, this);
		
		mNameTv = (TextView)findViewById(R.id.name);
		mCheckButton = (ImageView)findViewById(R.id.radio_button);
		// Stays non-clickable only until setOnCheckListener attaches a listener, since
		// setOnClickListener makes a view clickable again.
		mCheckButton.setClickable(false);

		mEditText = findViewById(R.id.otherEditText);

	}

	public void setMaxLength(int maxLength){
	    // Replaces every filter on the edit field with this one length limit.
	    InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
	    mEditText.setFilters(filters);
    }

	/**
	 * The hint goes on both views so it shows in whichever one is visible.
	 */
	public void updateHint(String name, int color) {
		mNameTv.setHintTextColor(color);
		mNameTv.setHint(name);
		mEditText.setHint(name);
	}

	/**
	 * Setting a name always switches to label mode.
	 */
	public void updateName(String name, int color) {
		mEditText.setVisibility(View.GONE);
		mNameTv.setVisibility(View.VISIBLE);

		mNameTv.setTextColor(color);
		mNameTv.setText(name);
    }
	
	/**
	 * Returns the label text, not typed text; getEditText reads the field.
	 */
	public String getName() {
		return mNameTv.getText().toString();
    }
	
	public void setEditShow(boolean show) {
		if(show){
			mEditText.setVisibility(View.VISIBLE);
			mNameTv.setVisibility(View.GONE);
		}else{
			mEditText.setVisibility(View.GONE);
			mNameTv.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnCheckListener(OnClickListener listener) {
		mCheckButton.setOnClickListener(listener);
    }
	
	public void setEditText(String text) {
		mEditText.setText(text);
    }
	
	public String getEditText() {
		return mEditText.getText().toString();
    }
	
	/**
	 * Does not call super, so this view's own selected state is unchanged; only the root and the
	 * check image change.
	 */
	@Override  
    public void setSelected(boolean selected) {
		findViewById(R.id.root).setSelected(selected);
		mCheckButton.setSelected(selected);
    }  
      
    public boolean getSelected() {  
        return mCheckButton.isSelected();
    }
}

/*
 * A compound view that pairs a check box with a title label and serves as one option in a group.
 * Its title and position come from styled attributes. Once checked it stops taking clicks, so only
 * setData(false) from outside can clear it. It reports only changes to checked, with its position,
 * to the registered listener.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

/**
 *
 * 复选框
 */
public class CheckBoxItemView extends RelativeLayout {

	private TextView text;
	private CheckBox checkbox;
	private Context mContext;
	/**
	 * Position reported to the listener: styled attribute index 1, or 0 when that attribute is
	 * missing or the view is built without attributes.
	 */
	private int item_position;
	private OnCheckedChangeListener mListener = null;

	public CheckBoxItemView(Context context) {
		super(context);
		init(context, null);
	}

	public CheckBoxItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CheckBoxItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(final Context context, AttributeSet attrs) {
		String title = "";
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CheckBoxItemView, 0, 0);
			// Styleable index 0 holds the title and index 1 the position.
			title = a.getString(0);
			item_position=a.getInteger(1, 0);

			a.recycle();
		}

		this.mContext =context;
		LayoutInflater.from(context).inflate(R.layout.check_box_item_view_layout, this);
		checkbox = (CheckBox) findViewById(com.example.tpns.R.id.checkbox);
		text = (TextView)findViewById(com.example.tpns.R.id.text);
		text.setText(title);
		// Tapping the label toggles the box; the box's own change listener then sets the clickable
		// state as well.
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkbox.setChecked(!checkbox.isChecked());
				if(checkbox.isChecked()){
					text.setClickable(false);
					checkbox.setClickable(false);
				}else{
					text.setClickable(true);
					checkbox.setClickable(true);
				}
			}
		});
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking is not reported, so the listener sees only selections and clearing
				// other boxes with setData(false) does not call back.
				if (mListener != null&&isChecked) {
					mListener.onCheckedChanged(isChecked,item_position);
				}
				// A checked box disables clicks on both views; clearing it turns them back on.
				if(checkbox.isChecked()){
					text.setClickable(false);
					checkbox.setClickable(false);
				}else{
					text.setClickable(true);
					checkbox.setClickable(true);
				}
			}
		});
	}

	/**
	 * Goes through the change listener above, so checking a box here also notifies mListener.
	 */
	public void setData(boolean is_check) {
		checkbox.setChecked(is_check);}


	/**
	 * Disables both views and applies grey styling; setData can still change the state afterwards.
	 */
	public void setCannotEdit(){
		text.setClickable(false);
		text.setTextColor(mContext.getResources().getColor(R.color.text4));
		checkbox.setClickable(false);
		checkbox.setBackgroundResource(R.drawable.checkbox_selector_5);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked, int position);
	}
}

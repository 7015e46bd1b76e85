/*
 * A selectable tile used for the in/out choices: a centred label filling the layout, plus a small
 * indicator image in the bottom-right corner. Its selected state switches the background drawable
 * and shows or hides the indicator. Callers read and change the choice only through isSelected and
 * setSelected.
 */
package com.evtator.gatecontrollerlib.personcert;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.R;
import com.evtator.inforelease.util.DensityUtil;

public class TypeButton extends RelativeLayout {
    private TextView mTextView = null;
    private ImageView mFocusView = null;

    public TypeButton(Context context) {
        super(context);
        initView();
    }

    public TypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Builds the children in code for every constructor. The indicator must exist before
     * setSelected(false) at the end, because the override uses it.
     */
    private void initView() {
        Context context = getContext();

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.parseColor("#333333"));
        // The size is in sp, the default unit of setTextSize(float).
        mTextView.setTextSize(14);
        mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                             RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(mTextView, params);

        mFocusView = new ImageView(context);
        mFocusView.setImageResource(R.mipmap.screen_type_sel);
        // A 20 dp square converted to pixels for this device.
        params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 20),
                                                 DensityUtil.dip2px(context, 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(mFocusView,params);
        // Hidden at first; setSelected(false) below also applies the matching unselected
        // background.
        mFocusView.setVisibility(View.INVISIBLE);

        setSelected(false);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calls the superclass first, so isSelected, which ScreenPopupWindow reads in
        // getTypeIndex, agrees with the look.
        super.setSelected(selected);
        if (selected) {
            setBackgroundResource(R.drawable.type_sel_btn);
            mFocusView.setVisibility(View.VISIBLE);
        } else {
            setBackgroundResource(R.drawable.type_normal_btn);
            mFocusView.setVisibility(View.INVISIBLE);
        }
    }
}

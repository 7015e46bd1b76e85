/*
 * A settings row with a text label and an image button that shows an on or off picture. The row's
 * state lives in a single flag, and setSwitchState updates both the flag and the button image.
 * Callers choose either the built-in toggle or their own click handling.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.inforelease.R;

public class SwitchSettingItem extends RelativeLayout {

    private TextView mTvName = null;
    private ImageButton mSwitchBtn = null;

    /**
     * Starts false, but only setSwitchState changes the button image, so the flag and the picture
     * are in step only after that first call.
     */
    private boolean mIsOn = false;

    private void initView(Context context) {
        // Inflating with this as the root makes the views children of this layout, and must run
        // before any method touches mTvName or mSwitchBtn.
        LayoutInflater.from(context).inflate(R.layout.switch_setting_item, this);
        mTvName = findViewById(R.id.name);
        mSwitchBtn = findViewById(R.id.switchBtn);
    }

    public SwitchSettingItem(Context context) {
        super(context);
        initView(context);
    }

    public SwitchSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwitchSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void updateName(String name) {
        mTvName.setText(name);
    }

    public boolean getSwitchState() {
        return mIsOn;
    }

    public void setSwitchState(boolean isOn) {
        mIsOn = isOn;
        if (mIsOn) {
            mSwitchBtn.setImageResource(R.drawable.switch_on);
        } else {
            mSwitchBtn.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Each click flips the flag through setSwitchState, so the image follows, for example off to
     * on. This replaces any listener set earlier, since the button keeps just one.
     */
    public void setDefaultSwitchClickListener() {
        setOnSwitchClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean state = getSwitchState();
                setSwitchState(!state);
            }
        });
    }

    /**
     * A custom listener does not toggle anything by itself, so it must call setSwitchState to
     * change the state.
     */
    public void setOnSwitchClickListener(View.OnClickListener listener) {
        mSwitchBtn.setOnClickListener(listener);
    }

    public void hideBottomLine() {
        View bottomLine = findViewById(R.id.bottom_line);
        // GONE also frees the line's space, unlike INVISIBLE.
        bottomLine.setVisibility(View.GONE);
    }

    public void updateLeftAndRightSpace(int start_horizoalSpaceBesideOriginalPos, int end_horizoalSpaceBesideOriginalPos) {
        // The cast holds because the views were inflated into this RelativeLayout. Margins are in
        // pixels, and setting the params again makes the new margin take effect.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvName.getLayoutParams();
        if(layoutParams != null){
            layoutParams.setMarginStart(start_horizoalSpaceBesideOriginalPos);
            mTvName.setLayoutParams(layoutParams);
        }

        layoutParams = (RelativeLayout.LayoutParams) mSwitchBtn.getLayoutParams();
        if(layoutParams != null){
            layoutParams.setMarginEnd(end_horizoalSpaceBesideOriginalPos);
            mSwitchBtn.setLayoutParams(layoutParams);
        }
    }




}

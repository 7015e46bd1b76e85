/*
 * A counter widget that inflates minus and plus buttons around a text field and keeps an integer
 * value between minValue and maxValue. Both buttons start disabled. setValue supplies the bounds
 * and the start value, shows the value and enables the buttons that can still move it, so it must
 * run before the widget can be used. Each click changes the value by one, updates the text,
 * recomputes both buttons and then calls the optional ValueChangedListener.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class NumAddSubView extends RelativeLayout{
    private ImageButton mMinusBtn = null;
    private ImageButton mPlustBtn = null;
    private TextView mValueTv = null;
    private ValueChangedListener mValueChangedListener = null;

    //min and max value
    private int minValue = 0;
    private int maxValue = 10;
    /**
     * Initial value before setValue runs; init never writes it to the text view.
     */
    private int value = 2;

    public interface ValueChangedListener{
        public void valueChanged(int newValue);
    }

    public NumAddSubView(Context context) {
        super(context);
        init(context, null);
    }

    public NumAddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NumAddSubView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        inflate(context, R.layout.layout_numaddsubview, this);
        mMinusBtn = findViewById(R.id.minusBtn);
        mPlustBtn = findViewById(R.id.plusBtn);
        mValueTv = findViewById(R.id.valueText);

        // These buttons stay off until setValue or a click calls resetBtnState.
        mMinusBtn.setEnabled(false);
        mPlustBtn.setEnabled(false);

        mMinusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus is enabled only while value > minValue, so a click cannot go below the
                // bound; e.g. min 0, value 1 becomes 0 and minus turns off.
                value--;
                mValueTv.setText(String.valueOf(value));
                resetBtnState();
                if(mValueChangedListener != null){
                    mValueChangedListener.valueChanged(value);
                }
            }
        });

        mPlustBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                value++;
                mValueTv.setText(String.valueOf(value));
                resetBtnState();
                if(mValueChangedListener != null){
                    mValueChangedListener.valueChanged(value);
                }
            }
        });
    }

    public void setValueChangedListener(ValueChangedListener listener){
        mValueChangedListener = listener;
    }

    /**
     * Disables minus at or below minValue and plus at or above maxValue; e.g. min 0, max 10, value
     * 10 leaves only minus on.
     */
    private void resetBtnState(){
        if(value <= minValue){
            mMinusBtn.setEnabled(false);
        }else{
            mMinusBtn.setEnabled(true);
        }

        if(value >= maxValue){
            mPlustBtn.setEnabled(false);
        }else{
            mPlustBtn.setEnabled(true);
        }
    }

    public int getValue(){
        return value;
    }

    /**
     * Clamps val into the new range: with min 1 and max 5, val 9 becomes 5 and val -2 becomes 1;
     * the listener is not called.
     */
    public void setValue(int min, int max, int val)
    {
            minValue = min;
            maxValue = max;
            if (val < minValue)
                    value = minValue;
            else if (val > maxValue)
                    value = maxValue;
            else
                    value = val;

            mValueTv.setText(String.valueOf(value));
            resetBtnState();
    }
}

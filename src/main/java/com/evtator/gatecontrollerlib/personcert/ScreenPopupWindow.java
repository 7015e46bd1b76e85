/*
 * Drop-down filter panel for the certification list. It offers two date fields that open a
 * DatePickerDialog, two toggle TypeButtons for in and out, and reset and confirm buttons. The
 * panel keeps its own copy of the bounds and derives the type from the buttons' selected states
 * only when it reports back. Confirm and reset both pass the current bounds and type to the
 * ConfirmListener and then dismiss. While shown it dims the host window, which is why the context
 * must be an Activity.
 */
package com.evtator.gatecontrollerlib.personcert;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.R;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.widgets.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * TYPE_SEL_ALL means both buttons are selected and TYPE_SEL_NONE means neither; getTypeIndex
     * and setTypeButton convert between these codes and the button states.
     */
    public static final int TYPE_SEL_NONE = 0;
    public static final int TYPE_SEL_IN = 1;
    public static final int TYPE_SEL_OUT = 2;
    public static final int TYPE_SEL_ALL = 3;

    private TextView mBeginTimeTv = null;
    private TextView mEndTimeTv = null;
    private TypeButton mInTypeButton = null;
    private TypeButton mOutTypeButton = null;
    private Button mResetBtn = null;
    private Button mConfirmBtn = null;

    private Context mContext = null;
    private ConfirmListener mListener = null;
    /**
     * Bounds picked in the dialog; null means unset. They are only passed on when confirm or reset
     * is pressed.
     */
    private Calendar mBeginCal = null;
    private Calendar mEndCal = null;

    public interface ConfirmListener {
        public void filter(Calendar beginCal, Calendar endCal, int selectType);
    }

    public ScreenPopupWindow(Context context) {
        mContext = context;
        // Inflated with no parent because the popup window supplies its own container.
        View view = LayoutInflater.from(context).inflate(R.layout.popview_screen_layout,null);
        mBeginTimeTv = (TextView) view.findViewById(R.id.begin_time_tv);
        mBeginTimeTv.setOnClickListener(this);
        mEndTimeTv = (TextView) view.findViewById(R.id.end_time_tv);
        mEndTimeTv.setOnClickListener(this);
        mInTypeButton = (TypeButton) view.findViewById(R.id.in_type_btn);
        mOutTypeButton = (TypeButton) view.findViewById(R.id.out_type_btn);

        mInTypeButton.setText("入内");
        mInTypeButton.setClickable(true);
        mInTypeButton.setOnClickListener(this);

        mOutTypeButton.setText("外出");
        mOutTypeButton.setClickable(true);
        mOutTypeButton.setOnClickListener(this);

        mResetBtn = (Button) view.findViewById(R.id.resetBtn);
        mResetBtn.setOnClickListener(this);
        mConfirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        mConfirmBtn.setOnClickListener(this);

        setContentView(view);
        // Spans the screen width at a fixed height of 167 dp.
        setWidth(DensityUtil.getScreenW(context));
        setHeight(DensityUtil.dip2px(mContext, 167));
        // Focusable and outside-touchable, with a background drawable set, so a touch outside the
        // panel dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        // Starts with both dates showing their placeholders and neither type selected.
        reset();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // Dims the host window to 40% opacity while the panel is open; dismiss restores it to
        // fully opaque.
        bgAlpha(mContext,0.4f);
    }

    @Override
    public void dismiss() {
        bgAlpha(mContext,1f);
        super.dismiss();
    }

    /**
     * Loads the activity's applied filter into the controls: a null bound shows the grey
     * placeholder, and the type code is turned back into button states.
     */
    public void setData(Calendar beginCal, Calendar endCal, int selectType) {
        mBeginCal = beginCal;
        mEndCal = endCal;

        if (mBeginCal != null) {
            setDateTime(mBeginTimeTv, mBeginCal);
        } else {
            mBeginTimeTv.setText("起始时间");
            mBeginTimeTv.setTextColor(Color.parseColor("#999999"));
        }

        if (mEndCal != null) {
            setDateTime(mEndTimeTv, mEndCal);
        } else {
            mEndTimeTv.setText("结束时间");
            mEndTimeTv.setTextColor(Color.parseColor("#999999"));
        }
        setTypeButton(selectType);
    }

    public void setConfirmListener(ConfirmListener listener) {
        mListener = listener;
    }

    public static void bgAlpha(Context context, float value) {
        // Casts to Activity, so any other kind of context fails here; the alpha applies to the
        // whole window.
        WindowManager.LayoutParams params =((Activity)context).getWindow().getAttributes();
        params.alpha = value;
        ((Activity)context).getWindow().setAttributes(params);
    }

    /**
     * Clears only the panel state; the reset branch of onClick also reports the cleared filter to
     * the listener.
     */
    public void reset() {
        mBeginCal = null;
        mEndCal = null;
        mBeginTimeTv.setText("起始时间");
        mBeginTimeTv.setTextColor(Color.parseColor("#999999"));
        mEndTimeTv.setText("结束时间");
        mEndTimeTv.setTextColor(Color.parseColor("#999999"));
        setTypeButton(TYPE_SEL_NONE);
    }

    /**
     * Example: both buttons selected give TYPE_SEL_ALL (3), only in gives TYPE_SEL_IN (1), and
     * neither gives TYPE_SEL_NONE (0).
     */
    public int getTypeIndex() {
        int typeIndex = TYPE_SEL_NONE;
        boolean isInSel = mInTypeButton.isSelected();
        boolean isOutSel = mOutTypeButton.isSelected();
        if (isInSel && isOutSel) {
            typeIndex = TYPE_SEL_ALL;
        } else if (isInSel) {
            typeIndex = TYPE_SEL_IN;
        } else if (isOutSel) {
            typeIndex = TYPE_SEL_OUT;
        }
        return typeIndex;
    }

    @Override
    public void onClick(View v) {
        if(v == mInTypeButton) {
            // The type buttons only toggle; nothing is reported until confirm or reset.
            v.setSelected(!v.isSelected());
        } else if(v == mOutTypeButton) {
            v.setSelected(!v.isSelected());
        } else if(v == mBeginTimeTv) {
            showDatePicker(mBeginTimeTv);
        } else if(v == mEndTimeTv) {
            showDatePicker(mEndTimeTv);
        } else if(v == mResetBtn) {
            // Reset clears the panel and immediately applies the empty date and type filter, with
            // no confirm needed.
            reset();
            if(mListener != null) {
                mListener.filter(mBeginCal, mEndCal, getTypeIndex());
            }
            dismiss();
        } else if(v == mConfirmBtn) {
            if(mListener != null) {
                mListener.filter(mBeginCal, mEndCal, getTypeIndex());
            }
            dismiss();
        }
    }

    private void setDateTime(TextView tv, Calendar cal) {
        if (cal != null) {
            SimpleDateFormat format = new SimpleDateFormat(TimeUtils.FORMAT_yyyy_MM_dd);
            String date = format.format(cal.getTime());
            tv.setText(date);
            // The darker colour marks a chosen date, in contrast to the grey used for
            // placeholders.
            tv.setTextColor(Color.parseColor("#333333"));
        }
    }

    private void showDatePicker(final TextView textview) {
        String timeStr = textview.getText().toString();
        // The dialog opens on the date currently shown, or on today when parsing the text yields
        // null.
        Calendar cal = TimeUtils.getFormatCalendar(timeStr, TimeUtils.FORMAT_yyyy_MM_dd);
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // the time of day stays at the current clock time.
                cal.set(year, monthOfYear, dayOfMonth);
                // A pick that would put the begin after the end, or the end before the begin, is
                // rejected with a toast. The field and its bound are then left unchanged.
                if (textview == mBeginTimeTv) {
                    boolean isBefore = TimeUtils.isDateBefore(mEndCal, cal);
                    if (isBefore) {
                        Toast.makeText(mContext, "起始时间不能晚于结束时间",1500).show();
                        return;
                    }
                } else {
                    boolean isBefore = TimeUtils.isDateBefore(cal, mBeginCal);
                    if (isBefore) {
                        Toast.makeText(mContext, "结束时间不能早于开始时间",1500).show();
                        return;
                    }
                }
                setDateTime(textview, cal);
                if(textview == mBeginTimeTv) {
                    mBeginCal = cal;
                } else if(textview == mEndTimeTv) {
                    mEndCal = cal;
                }
            }
        }, cal.get(Calendar.YEAR),
           cal.get(Calendar.MONTH),
           cal.get(Calendar.DAY_OF_MONTH));

        // No date after the current moment can be picked.
        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.show();
    }

    /**
     * Codes other than the four constants leave both buttons as they are.
     */
    private void setTypeButton(int selectType){
        if (selectType == TYPE_SEL_NONE) {
            mInTypeButton.setSelected(false);
            mOutTypeButton.setSelected(false);
        } else if (selectType == TYPE_SEL_IN) {
            mInTypeButton.setSelected(true);
            mOutTypeButton.setSelected(false);
        } else if (selectType == TYPE_SEL_OUT) {
            mInTypeButton.setSelected(false);
            mOutTypeButton.setSelected(true);
        } else if (selectType == TYPE_SEL_ALL) {
            mInTypeButton.setSelected(true);
            mOutTypeButton.setSelected(true);
        }
    }

}

/*
 * Shows a dialog with an optional title, a text field and two buttons, and hands the entered text
 * to an OnBtnClickListener. The constructors only store the title, button labels, hint, initial
 * text or must-fill flag; onCreate inflates the layout and applies each non-null value. The left
 * button just closes the dialog, while the right one checks the text and reports it. The listener
 * is read at click time, but setEtCoustomLength touches the text field and so needs onCreate to
 * have run first.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartband.R;

public class CommonEditDialog extends Dialog {
    private OnBtnClickListener mOnBtnClickListener;
    private TextView leftBtn,titleText;
    private TextView rightBtn;
    private EditText content_et;

    private String mTitle = null;
    private String mLeftText = null;
    private String mRightText = null;
    private String mContextHin = null;
    private String mContextStr;
    private boolean mIsMust = false; //是否必须输入,true必须填一个,false可以不填

    public CommonEditDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonEditDialog(@NonNull Context context,String title,String leftText,String rightText,String contextHin) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mLeftText = leftText;
        mRightText = rightText;
        mContextHin = contextHin;
    }

    public CommonEditDialog(@NonNull Context context,String title,String leftText,String rightText,String contextHin,String contextStr) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mLeftText = leftText;
        mRightText = rightText;
        mContextHin = contextHin;
        mContextStr = contextStr;
    }

    /**
     *
     * @param isMust =true时,当输入内容为空就要toast提示
     */
    public CommonEditDialog(@NonNull Context context, boolean isMust) {
        super(context, R.style.CustomDialog);
        mIsMust = isMust;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evtator.edurelease.R.layout.dialog_edit_layout);
        setCanceledOnTouchOutside(true);
        titleText = findViewById(com.example.tpns.R.id.title);
        leftBtn = findViewById(R.id.left_btn);
        rightBtn = findViewById(R.id.right_btn);
        content_et = findViewById(com.evtator.edurelease.R.id.content_et);

        if (mTitle != null){
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(mTitle);
        }

        if (mContextStr != null && !mContextStr.isEmpty()){
            content_et.setText(mContextStr);
            // Moves the cursor to the end of the prefilled text, so typing appends to it rather
            // than inserting at the start.
            content_et.setSelection(mContextStr.length());
        }

        if (mLeftText != null){
            leftBtn.setText(mLeftText);
        }
        if (mRightText != null){
            rightBtn.setText(mRightText);
        }
        if (mContextHin != null){
            content_et.setHint(mContextHin);
        }
        // This later call overrides the true set above, so touches outside the dialog do not close
        // it.
        setCanceledOnTouchOutside(false);
        content_et.setFocusable(true);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonEditDialog.this.dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the right button does nothing and the dialog stays open.
                if (mOnBtnClickListener!=null){
                    String s = String.valueOf(content_et.getText());
                    // Blank input, including whitespace only such as "  ", is handled in one of
                    // two ways. If input is required, a toast refuses it and the dialog stays
                    // open; otherwise null is reported and the dialog closes. Non-blank text is
                    // passed on untrimmed.
                    if (s == null || s.trim().isEmpty()){
                        if (mIsMust){
                            ToastUtils.showShortToast("输入内容不能为空");
                        }else {
                            mOnBtnClickListener.onBtnClick(null);
                            CommonEditDialog.this.dismiss();
                        }
                    }else {
                        mOnBtnClickListener.onBtnClick(s);
                        CommonEditDialog.this.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Caps the input at length characters; for example, 20 stops typing after the 20th character.
     * A value of zero or less leaves the filters unchanged. A valid length replaces any filters
     * already on the field.
     */
    public void setEtCoustomLength(int length){
        if (length>0){
            content_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        }
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        mOnBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener{
        void onBtnClick(String content);
    }
}

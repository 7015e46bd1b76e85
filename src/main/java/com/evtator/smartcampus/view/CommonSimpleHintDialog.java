/*
 * Shows a single-button hint dialog whose title and button label are supplied at construction. The
 * views are looked up and filled in onCreate, so the texts stored by the constructor must already
 * be set before the dialog is first shown. Tapping the button dismisses the dialog first and then
 * forwards the click to the optional listener.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtator.smartband.R;

public class CommonSimpleHintDialog extends Dialog {
    private TextView leftBtn;
    private TextView dialog_title;
    private String mTitle = "";
    private String mLeftText = "";
    private View.OnClickListener mOnListener = null;

    /**
     * Leaves the title and label empty and sets no listener, so the button only dismisses the
     * dialog.
     */
    public CommonSimpleHintDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonSimpleHintDialog(@NonNull Context context,
                                  String title,
                                  String leftText,
                                  View.OnClickListener onClickListener) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mLeftText = leftText;
        mOnListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evtator.edurelease.R.layout.dialog_common_simple_hint_layout);
        // Only touches outside the dialog are blocked from closing it here.
        setCanceledOnTouchOutside(false);

        leftBtn = (TextView) findViewById(com.evtator.edurelease.R.id.left_btn);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        leftBtn.setText(mLeftText);
        dialog_title.setText(mTitle);
    
        leftBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Dismissing before the callback lets the listener open another dialog or finish
                // the screen without this one still showing. The view passed on is the button
                // itself.
                dismiss();
                if (mOnListener != null) {
                    mOnListener.onClick(view);
                }
            }
        });
    }
}

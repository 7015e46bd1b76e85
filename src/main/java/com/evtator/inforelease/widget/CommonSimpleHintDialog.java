/*
 * A non-cancelable hint dialog with a title and one button. The constructor stores the title,
 * button text and an optional listener, and onCreate applies them to the inflated views. A click
 * dismisses the dialog first and then calls the listener if one is set.
 */
package com.evtator.inforelease.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtator.inforelease.R;

public class CommonSimpleHintDialog extends Dialog {
    private String mTitle = "";
    private String mLeftText = "";
    private View.OnClickListener mOnListener = null;
    private TextView leftBtn = null;
    private TextView dialog_title = null;
    /**
     * This constructor leaves the title and button text as empty strings and sets no listener, so
     * the button only closes the dialog.
     */
    public CommonSimpleHintDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonSimpleHintDialog(@NonNull Context context,String mTitle,String mLeftText,View.OnClickListener mOnListener) {
        super(context, R.style.CustomDialog);
        this.mTitle = mTitle;
        this.mLeftText = mLeftText;
        this.mOnListener = mOnListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_simple_hint_layout);
        this.setCanceledOnTouchOutside(false);
        leftBtn = (TextView) findViewById(R.id.left_btn);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        leftBtn.setText(mLeftText);
        dialog_title.setText(mTitle);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike CommonPermissionDialog, this dialog is dismissed before the listener
                // runs, so the callback sees it already closing.
                dismiss();
                if(mOnListener != null){
                    mOnListener.onClick(v);
                }
            }
        });
    }
}

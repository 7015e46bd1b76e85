/*
 * A non-cancelable message dialog with two buttons. The constructor stores the message text and
 * two optional click listeners. onCreate inflates the layout, shows the text and wires both
 * buttons. Each button calls its listener, if one was given, and then dismisses the dialog, so a
 * null listener turns that button into a plain close button.
 */
package com.evtator.inforelease.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtator.inforelease.R;

public class CommonPermissionDialog  extends Dialog{

    private Context mContext;
    private View.OnClickListener mRightListener = null;
    private View.OnClickListener mLeftListener = null;
    private String contentStr = "";
    private TextView leftBtn = null;
    private TextView rightBtn = null;
    private TextView dialog_content = null;
    public CommonPermissionDialog(@NonNull Context context,String content,View.OnClickListener mLeftListener,View.OnClickListener mRightListener) {
        super(context, R.style.CustomDialog);
        mContext = context;
        this.mLeftListener = mLeftListener;
        this.mRightListener = mRightListener;
        // The text is kept until onCreate because the TextView does not exist before the layout is
        // inflated.
        contentStr = content;
        // Touching outside the dialog does not close it, so only the two buttons dismiss it (the
        // back key is not blocked here).
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_permission_dialog_layout);
        leftBtn = (TextView) findViewById(R.id.left_btn);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        dialog_content = (TextView) findViewById(R.id.textview1);
        dialog_content.setText(contentStr);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLeftListener != null){
                    // The listener runs before dismiss, so inside the callback the dialog is still
                    // showing.
                    mLeftListener.onClick(v);
                }
                dismiss();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRightListener != null){
                    mRightListener.onClick(v);
                }
                dismiss();
            }
        });
    }
}

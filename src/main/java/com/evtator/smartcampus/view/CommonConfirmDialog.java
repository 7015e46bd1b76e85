/*
 * Shows a confirmation dialog with one message and two buttons, which outside taps cannot dismiss.
 * The message and the right-button callback come from the constructor and are bound in onCreate.
 * Each button runs its callback, if there is one, and then closes the dialog.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evtator.smartband.R;

public class CommonConfirmDialog extends Dialog{

    private View.OnClickListener mOnListener = null;
    /**
     * Nothing in this class assigns this field, so the left button only dismisses the dialog.
     */
    private View.OnClickListener mLeftListener = null;

    private Context mContext = null;
    private TextView leftBtn;
    private TextView rightBtn;
    private TextView dialog_content;
    /**
     * Defaults to empty text. The constructor replaces it, and onCreate copies it into the message
     * view.
     */
    private String contentStr = "";

    public CommonConfirmDialog(@NonNull Context context,String contentStr,View.OnClickListener clickListener) {
        super(context, R.style.CustomDialog);
        mContext = context;
        mOnListener = clickListener;
        this.contentStr = contentStr;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evtator.edurelease.R.layout.common_confirm_dialog_layout);
        leftBtn = findViewById(R.id.left_btn);
        rightBtn = findViewById(R.id.right_btn);
        dialog_content = findViewById(R.id.textview1);
        dialog_content.setText(contentStr);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, and the dialog closes afterwards whether or not a
                // callback was given.
                if(mLeftListener != null){
                    mLeftListener.onClick(v);
                }
                CommonConfirmDialog.this.dismiss();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnListener != null){
                    mOnListener.onClick(v);
                }
                CommonConfirmDialog.this.dismiss();
            }
        });
    }
}

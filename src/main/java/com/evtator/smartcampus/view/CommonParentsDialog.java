/*
 * Hosts a caller-supplied view inside a dialog frame that outside taps cannot cancel. onCreate
 * inflates the frame and adds the view to its container, so the view must not already have a
 * parent.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtator.smartband.R;

public class CommonParentsDialog extends Dialog {
    /**
     * Stays null when the one-argument constructor is used.
     */
    private View childView;

    public CommonParentsDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonParentsDialog(@NonNull Context context,View view) {
        super(context, R.style.CustomDialog);
        childView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evtator.edurelease.R.layout.dialog_common_parents_layout);
        setCanceledOnTouchOutside(false);
        RelativeLayout rl = findViewById(R.id.rl);
        rl.addView(childView);
    }
}

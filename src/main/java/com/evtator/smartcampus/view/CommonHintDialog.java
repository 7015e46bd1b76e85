/*
 * Wraps a caller-supplied view in a dialog. onCreate inflates a common frame and adds the view to
 * its container, and the constructor flag chooses whether a tap outside the dialog cancels it.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtator.smartband.R;

public class CommonHintDialog extends Dialog {

    private View childView;
    /**
     * Defaults to true, so the two shorter constructors allow cancelling with an outside tap.
     */
    private boolean isCanceled = true;
    public CommonHintDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    public CommonHintDialog(@NonNull Context context,View view) {
        super(context, R.style.CustomDialog);
        childView = view;
    }

    /**
     *
     * @param isCanceled true 点击外部可取消
     */
    public CommonHintDialog(@NonNull Context context, View view, boolean isCanceled) {
        super(context, R.style.CustomDialog);
        childView = view;
        this.isCanceled = isCanceled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.evtator.edurelease.R.layout.dialog_common_hint_layout);
        if (isCanceled){
            setCanceledOnTouchOutside(true);
        }else {
            setCanceledOnTouchOutside(false);
        }
        RelativeLayout rl = findViewById(R.id.rl);
        // Because the view is attached here, it must not already have a parent; ViewGroup.addView
        // refuses such a child.
        rl.addView(childView);
    }
}

/*
 * Shows a two-button confirmation dialog and reports the choice through a ConfirmCallback: the
 * cancel button reports false, the ensure button reports true, and either button then closes the
 * dialog.
 */
package com.evtator.smartband.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtator.smartband.R;
import com.evtator.smartband.interfaces.ConfirmCallback;

public class ConfirmDialog extends DialogFragment {

    private Context mcontext;
    private ConfirmCallback confirmCallback;

    public ConfirmDialog() {
    }

    /**
     * Only this constructor supplies the callback; a dialog built through the empty constructor
     * still closes on either button but reports nothing.
     */
    @SuppressLint("ValidFragment")
    public ConfirmDialog(Context context, ConfirmCallback callback) {
        confirmCallback = callback;
        mcontext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.student_choose_bg));
        View root = inflater.inflate(R.layout.confirm_dialog, null, false);
        // The callback runs before dismiss, so the listener gets the answer while the dialog is
        // still showing; with no callback the button only closes the dialog.
        root.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmCallback != null){
                    confirmCallback.confirm(false);
                }
                dismiss();
            }
        });
        root.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmCallback != null){
                    confirmCallback.confirm(true);
                }
                dismiss();
            }
        });
        return root;
    }
}

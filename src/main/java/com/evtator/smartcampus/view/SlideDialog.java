/*
 * Builds all of its content in code inside the constructor: one centered row per string and then a
 * cancel row, in a vertical layout, with the window pinned to the bottom and spanning the full
 * width. Both kinds of row dismiss the dialog before calling the listener. The clicks read
 * mListener when they happen, so the listener can be set at any time before the dialog is shown.
 */
package com.evtator.smartcampus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A list of choices that slides up from the bottom of the screen, with a cancel row under it. A
 * tap on a choice closes it and hands the choice and its index to the listener.
 */
public class SlideDialog extends Dialog {

    public interface OnSelectListener {
        void onAgree(String buttonName, int index);

        void onCancel();
    }

    private OnSelectListener mListener;

    /**
     * isCancelable lets a touch outside the list close it; isBackCancelable lets the back key.
     */
    public SlideDialog(Context context, final List<String> list, boolean isCancelable, boolean isBackCancelable) {
        super(context);
        // Must run before setContentView, which is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(isCancelable);
        // Called after setCanceledOnTouchOutside, so false here also stops a touch outside from
        // closing the dialog, whatever isCancelable says.
        setCancelable(isBackCancelable);
        // 14 dp in pixels: at density 3 this is 42 px of padding.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so each listener keeps its own row's index.
            final int index = i;
            content.addView(row(context, list.get(i), pad, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        // Passes the text and its index; list is read at tap time, so the caller's
                        // list should not change while the dialog is open.
                        mListener.onAgree(list.get(index), index);
                    }
                }
            }));
        }
        // This row calls dismiss and then onCancel; closing with the back key or a touch outside
        // calls neither callback.
        content.addView(row(context, "取消", pad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        }));
        setContentView(content);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Set after setContentView, which makes the window as wide as the screen and as tall as
        // its rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView row(Context context, String text, int pad, View.OnClickListener listener) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        // With one argument the size is in sp.
        row.setTextSize(16);
        row.setTextColor(0xFF333333);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(listener);
        return row;
    }

    public void setOnSelectClickListener(OnSelectListener listener) {
        mListener = listener;
    }
}

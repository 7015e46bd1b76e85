package com.evtator.inforelease.util;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable part of a text that calls the given listener when tapped.
 */
public class MyClickSpan extends ClickableSpan {

    private View.OnClickListener mListener;

    public MyClickSpan(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(widget);
        }
    }
}

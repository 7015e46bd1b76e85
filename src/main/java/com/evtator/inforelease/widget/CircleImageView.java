/*
 * Adds no behaviour of its own: each of the three constructors passes its arguments straight to
 * the matching constructor of the de.hdodenhof library view. Attributes and drawing are therefore
 * that view's own.
 */
package com.evtator.inforelease.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A picture cut to a circle (the served de.hdodenhof view).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

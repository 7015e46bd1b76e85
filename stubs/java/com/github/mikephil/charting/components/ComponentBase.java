/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (no registry
 * serves MPAndroidChart): a part of a chart that can be switched off, with its text style.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    boolean mEnabled = true;
    int mTextColor = Color.BLACK;
    float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // The size is stored unclamped here, while MPAndroidChart limits it to between 6 and 24
        // dp.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}

/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.ILineDataSet (no
 * registry serves MPAndroidChart): what a line chart reads of one line's points and style.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    /** Whether the line is drawn as smooth curves between the points. */
    boolean isCubic();

    DashPathEffect getDashPathEffect();

    DashPathEffect getDashPathEffectHighlight();
}

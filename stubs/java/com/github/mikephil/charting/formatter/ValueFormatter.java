/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (no registry
 * serves MPAndroidChart): turns an axis position or a value into its label.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class ValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.#");

    public String getFormattedValue(float value) {
        // The library's ValueFormatter returns String.valueOf(value) instead.
        return mFormat.format(value);
    }
}

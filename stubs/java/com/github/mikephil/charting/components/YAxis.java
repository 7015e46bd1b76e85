/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (no registry serves
 * MPAndroidChart): a vertical axis, at the chart's left or right.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}

/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (no registry serves
 * MPAndroidChart). The app only switches it off, so this stand-in draws no legend.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

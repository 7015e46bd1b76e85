/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (no registry
 * serves MPAndroidChart). The app only switches it off, so this stand-in draws no description.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}

/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.components;

/** The x axis; its range comes straight from the data unless fixed. */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    protected XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}

/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** Styling shared by the legend, the description and the axes; only stored. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected Typeface mTypeface;
    protected int mTextColor;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}

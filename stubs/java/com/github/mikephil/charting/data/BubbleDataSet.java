/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

/** A set of dots in one color; the flags are only stored. */
public class BubbleDataSet extends DataSet<BubbleEntry> implements IBubbleDataSet {
    private boolean mDrawIcons = true;
    private boolean mHighlightEnabled = true;
    private boolean mNormalizeSize = true;

    public BubbleDataSet(List<BubbleEntry> values, String label) {
        super(values, label);
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setNormalizeSizeEnabled(boolean normalize) {
        mNormalizeSize = normalize;
    }
}

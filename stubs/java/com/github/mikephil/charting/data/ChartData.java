/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * The data sets of a chart and their x and y ranges, per y axis. The ranges are recomputed by
 * notifyDataChanged, not on each addEntry.
 */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    protected float mXMin;
    protected float mXMax;
    protected float mLeftAxisMin;
    protected float mLeftAxisMax;
    protected float mRightAxisMin;
    protected float mRightAxisMax;
    protected int mValueTextColor;
    protected float mValueTextSize;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        calcMinMax();
    }

    public void notifyDataChanged() {
        calcMinMax();
    }

    protected void calcMinMax() {
        mXMin = mLeftAxisMin = mRightAxisMin = Float.MAX_VALUE;
        mXMax = mLeftAxisMax = mRightAxisMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                    mLeftAxisMin = Math.min(mLeftAxisMin, e.getY());
                    mLeftAxisMax = Math.max(mLeftAxisMax, e.getY());
                } else {
                    mRightAxisMin = Math.min(mRightAxisMin, e.getY());
                    mRightAxisMax = Math.max(mRightAxisMax, e.getY());
                }
            }
        }
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    /**
     * An axis without data sets gives Float.MAX_VALUE here; the library falls back to the other
     * axis's minimum.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMin : mRightAxisMin;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftAxisMax : mRightAxisMax;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** The number of entries over all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * A bad dataSetIndex throws from List.get here; the library logs an error and adds nothing.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addEntry(Entry e, int dataSetIndex) {
        ((IDataSet) mDataSets.get(dataSetIndex)).addEntry(e);
    }

    /**
     * Only stored here; the library sets this color on each data set.
     */
    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }
}

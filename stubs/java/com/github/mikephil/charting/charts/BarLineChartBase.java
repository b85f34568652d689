/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A chart with an x axis and a left and a right y axis. notifyDataSetChanged sets the axis ranges
 * from the data (ends fixed with setAxisMinimum/setAxisMaximum stay). onDraw maps the visible x
 * window and each set's y axis onto the view less the viewport offsets; no axes, labels, grid,
 * legend or description are drawn, and touch, drag, scale and animation settings are only stored.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    protected YAxis mAxisRight = new YAxis();
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected boolean mTouchEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mDrawGridBackground = false;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mPinchZoom = false;

    protected float mOffsetLeft = 0f;
    protected float mOffsetTop = 0f;
    protected float mOffsetRight = 0f;
    protected float mOffsetBottom = 0f;
    /** At most this many x units are shown at once. */
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;
    /** The x wanted at the left edge; onDraw keeps the window inside the x axis range. */
    protected float mViewLeftX = -Float.MAX_VALUE;
    /** The x window of the current onDraw. */
    protected float mLowestVisibleX;
    protected float mVisibleXRange;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Takes the axis ranges from the data's min and max, as last computed by its notifyDataChanged. */
    public void notifyDataSetChanged() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
    }

    /** Puts xValue at the left edge, or as far left as the data allows, and redraws. */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float xMin = mXAxis.getAxisMinimum();
        float xMax = mXAxis.getAxisMaximum();
        mVisibleXRange = Math.min(mVisibleXRangeMaximum, xMax - xMin);
        mLowestVisibleX = Math.max(xMin, Math.min(mViewLeftX, xMax - mVisibleXRange));
        canvas.save();
        canvas.clipRect(mOffsetLeft, mOffsetTop, getWidth() - mOffsetRight, getHeight() - mOffsetBottom);
        drawData(canvas);
        canvas.restore();
    }

    protected abstract void drawData(Canvas canvas);

    protected float getPixelX(float x) {
        return mOffsetLeft + (x - mLowestVisibleX) / mVisibleXRange * (getWidth() - mOffsetLeft - mOffsetRight);
    }

    protected float getPixelY(float y, YAxis.AxisDependency axisDependency) {
        YAxis axis = axisDependency == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        float fraction = (y - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum());
        return getHeight() - mOffsetBottom - fraction * (getHeight() - mOffsetTop - mOffsetBottom);
    }

    /** Draws each line set as straight segments; the line width is in dp. */
    protected void drawLines(Canvas canvas, LineData lineData) {
        mRenderPaint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : lineData.getDataSets()) {
            if (set.getEntryCount() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = getPixelX(e.getX());
                float y = getPixelY(e.getY(), set.getAxisDependency());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            canvas.drawPath(path, mRenderPaint);
        }
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    /** There is no animation: the data is shown at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }
}

/*
 * Stand-in for MPAndroidChart v3 (com.github.mikephil.charting), which no registry here serves:
 * only the members this project calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

/** Draws its line data and bubble data in the draw order, later kinds on top. */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder {
        LINE, BUBBLE
    }

    private DrawOrder[] mDrawOrder = new DrawOrder[]{DrawOrder.LINE, DrawOrder.BUBBLE};

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (DrawOrder order : mDrawOrder) {
            if (order == DrawOrder.LINE && mData.getLineData() != null) {
                drawLines(canvas, mData.getLineData());
            } else if (order == DrawOrder.BUBBLE && mData.getBubbleData() != null) {
                drawBubbles(canvas, mData.getBubbleData());
            }
        }
    }

    /** Draws each bubble entry as a filled circle whose diameter is its size in x-axis units. */
    private void drawBubbles(Canvas canvas, BubbleData bubbleData) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        float pixelsPerX = getPixelX(1f) - getPixelX(0f);
        for (IBubbleDataSet set : bubbleData.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BubbleEntry e = set.getEntryForIndex(i);
                canvas.drawCircle(getPixelX(e.getX()), getPixelY(e.getY(), set.getAxisDependency()),
                        e.getSize() * pixelsPerX / 2f, mRenderPaint);
            }
        }
    }
}

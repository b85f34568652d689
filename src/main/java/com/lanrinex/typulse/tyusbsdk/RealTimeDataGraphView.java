/*
 * Plots live multi-channel waveforms in three stacked CombinedCharts, each holding ten line data
 * sets plus ten matching bubble data sets. addLinePoint is called once per sample. It records the
 * sample time in timeArray, takes one value per wave from fixed positions in the sample, lifts
 * each value into its own vertical band and scrolls to the newest point. addBubblePoint later
 * marks period start and end times by finding them in timeArray, whose index equals the x index of
 * the line entries. It can therefore only mark times already passed to addLinePoint.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RealTimeDataGraphView extends LinearLayout {
    /**
     * The chart count of 3 is tied to the fixed dataArray offsets in addLinePoint and the
     * periodTimes pairs in addBubblePoint.
     */
    private final CombinedChart [] charts = new CombinedChart[3];
    private float minTrueY = -40f;
    private float maxTrueY = 40f;
    /**
     * Visible window width in entries; addBubblePoint also searches only the last maxX + 20 = 155
     * recorded times.
     */
    private int maxX = 135;
    private int lineSize = 10; // 点波形数量
    /**
     * With the default 0 the wave bands touch with no gap, and each band is maxTrueY - minTrueY =
     * 80 high.
     */
    private float intervalY = 0f; // 点线Y轴间隔
    // 各波形数据最小值-最大值 来自设备真实返回数据
    private float maxRealY = 0f;
    private float minRealY = 0f;
    // 波形数据表
    private List<List<Float>> chartsData = new ArrayList<>();
    /**
     * Holds one time string per addLinePoint call; addBubblePoint parses these with
     * Integer.parseInt, so they must be decimal integers.
     */
    private List<String> timeArray = new ArrayList<>(); // Time array for X Axis

    public RealTimeDataGraphView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout and returns this view, so the layout
        // must provide chart1, chart2 and chart3.
        View rootView = inflater.inflate(R.layout.realtime_data_graph_view, this);
        charts[0] = rootView.findViewById(R.id.chart1);
        charts[1] = rootView.findViewById(R.id.chart2);
        charts[2] = rootView.findViewById(R.id.chart3);
        for (int i = 0; i < charts.length; i++) {
            setupChart(charts[i]);
        }
    }

    /**
     * Ten colors; setupChart walks them backwards, so wave 0 uses the last color and wave 9 the
     * first.
     */
    private final int[] colors = {
            Color.rgb(217, 102, 67),
            Color.rgb(20, 144, 121),
            Color.rgb(55, 99, 73),
            Color.rgb(102, 199, 238),
            Color.rgb(238, 105, 105),
            Color.rgb(39, 109, 151),
            Color.rgb(102, 142, 238),
            Color.rgb(177, 102, 238),
            Color.rgb(238, 110, 213),
            Color.rgb(0, 141, 180),
    };

    /**
     * Setup frame and single chart
     *
     * @param chart CombinedChart
     */
    private void setupChart(CombinedChart chart) {
        // Description disabled
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // Bubbles are drawn after the lines so markers sit on top of the curves.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.BUBBLE
        });
        chart.setBackgroundColor(Color.TRANSPARENT);
        // Fixed offsets of 10 px left and right and none top and bottom, so the plot uses the full
        // height.
        chart.setViewPortOffsets(10f, 0f, 10f, 0f);
        CombinedData data = new CombinedData();

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        // Each line set index is one wave slot; the sets start empty and addLinePoint fills them.
        for (int i = 0; i < lineSize; i++) {
            ArrayList<Entry> values = new ArrayList<>();
            LineDataSet d = new LineDataSet(values, "");
            d.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            // For i = 0 this picks colors[9] and for i = 3 colors[6]; the modulo keeps the index
            // in range if lineSize exceeds ten.
            int color = colors[colors.length - 1 - i % (colors.length)];
            d.setDrawValues(false);
            d.setCircleColor(Color.rgb(235, 51, 32));
            d.setCircleHoleColor(Color.rgb(235, 51, 32));
            d.setCircleRadius(1.5f);
            // Circles are off, so the circle colors above only show if this is switched on.
            d.setDrawCircles(false);
            d.setColor(color);
            d.setLineWidth(1f);
            lineDataSets.add(d);
        }
        LineData lineData = new LineData(lineDataSets);
        data.setData(lineData);

        ArrayList<IBubbleDataSet> bubbleDataSets = new ArrayList<>();
        // Bubble set i pairs with line set i, so a marker for wave i lands in the same band as its
        // curve.
        for (int i = 0; i < lineSize; i++) {
            ArrayList<BubbleEntry> values = new ArrayList<>();
            BubbleDataSet set = new BubbleDataSet(values, "");
            set.setColor(Color.rgb(235, 51, 32));
            set.setDrawValues(false);
            set.setDrawIcons(false);
            set.setHighlightEnabled(false);
            // Without normalizing, the size 3 given in each BubbleEntry is not scaled against the
            // largest bubble.
            set.setNormalizeSizeEnabled(false);
            bubbleDataSets.add(set);
        }
        BubbleData bubbleData = new BubbleData(bubbleDataSets);
        data.setData(bubbleData);

        chart.setData(data);

        // get the legend
        Legend l = chart.getLegend();
        l.setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisLeft().setSpaceTop(40f);
        chart.getAxisLeft().setSpaceBottom(40f);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);
        // With the defaults the axis spans 0 to (40 - (-40) + 0) * 10 = 800, that is ten bands of
        // 80, one per wave.
        chart.getAxisLeft().setAxisMaximum((maxTrueY - minTrueY + intervalY) * (lineSize));
        chart.getAxisLeft().setAxisMinimum(0);
        chart.animateX(1000);
    }

    // Realtime data
    public void addLinePoint(RealTimeDataItem realTimeData) {
        // The time is stored first and in step with the line entries, so timeArray index j matches
        // entry x = j of every set.
        timeArray.add(realTimeData.time);
        List<Float> columnData = new ArrayList<>();
        for (int x = 0; x < charts.length; x++) {
            CombinedChart chart = charts[x];
            CombinedData data = chart.getData();
            if (data != null) {
                LineData lineData = data.getLineData();
                for (int i = 0; i < lineData.getDataSets().size(); i++) {
                    ILineDataSet set = lineData.getDataSetByIndex(i);
                    // x代表第几个chart i代表第几个波形
                    int realTimeDataIndex = 0;
                    // Wave i of chart 0 reads index 1, 4, ..., 28, chart 1 reads 33 to 60, and
                    // chart 2 reads 65 to 92. dataArray therefore needs at least 93 values or get
                    // throws.
                    if (x == 0) { // For first chart
                        realTimeDataIndex = 1 + i * 3;
                    } else if (x == 1) { // For second chart
                        realTimeDataIndex = 33 + i * 3;
                    } else if (x == 2) { // For third chart
                        realTimeDataIndex = 65 + i * 3;
                    }
                    float realTimeDataPoint = realTimeData.dataArray.get(realTimeDataIndex);
                    if (realTimeDataPoint > maxRealY) {
                        maxRealY = realTimeDataPoint;
                    }
                    if (realTimeDataPoint < minRealY) {
                        minRealY = realTimeDataPoint;
                    }
                    columnData.add(realTimeDataPoint);
                    // x is the set's current entry count, so points are spaced one per call. With
                    // the defaults the value is shifted by 40 + 80 * i, so a sample of -5 for wave
                    // 2 is plotted at -5 + 40 + 160 = 195, inside its band 160 to 240.
                    lineData.addEntry(new Entry(set.getEntryCount(),
                            (float)(realTimeDataPoint + (maxTrueY - minTrueY) * 0.5 + (intervalY * 0.5) + i * (maxTrueY - minTrueY + intervalY * 0.5))), i);
                }
                // Both notifications are needed so the chart recomputes its data ranges before the
                // visible range and view position are set.
                data.notifyDataChanged();
                chart.notifyDataSetChanged();
                // limit the number of visible entries
                chart.setVisibleXRangeMaximum(maxX);
                // move to the latest entry
                chart.moveViewToX(data.getLineData().getEntryCount());
            }
        }
        chartsData.add(columnData);
    }

    /**
     * periodTimes must hold at least six values, and every stored time string must parse as an
     * integer or NumberFormatException is thrown. Old bubbles are never removed, so repeating a
     * time adds a duplicate marker. No notify or invalidate is called here, so new bubbles appear
     * on the next refresh, such as the next addLinePoint.
     */
    public void addBubblePoint(List<Integer> periodTimes) {
        // Stream and Collectors.joining need API 24, so older devices skip only this log line.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            LogUtil.d("RealTimeDataGraphView","周期描点" + periodTimes.stream().map(String::valueOf).collect(Collectors.joining(",")));
        }
        for (int x = 0; x < charts.length; x++) {
            CombinedChart chart = charts[x];
            CombinedData data = chart.getData();
            if (data != null) {
                BubbleData bubbleData = data.getBubbleData();
                LineData lineData = data.getLineData();
                for (int i = 0; i < bubbleData.getDataSets().size(); i++) {
                    // periodTimes holds one start/end pair per chart (0-1, 2-3, 4-5), so it needs
                    // at least 6 values. A time of 0 or less means no marker. The same pair is
                    // applied to every wave of that chart.
                    int startBubbleTime = periodTimes.get(x * 2);
                    int endBubbleTime = periodTimes.get(x * 2 + 1);
                    if (startBubbleTime > 0) {
                        int startBubbleIndex = -1;
                        // Only the last maxX + 20 times are searched: with 400 stored times the
                        // search starts at 245, and with 100 it starts at 0. Older times get no
                        // marker.
                        int startJIndex = (timeArray.size() - (maxX + 20)) < 0 ? 0 : (timeArray.size() - (maxX + 20));
                        for (int j = startJIndex; j < timeArray.size(); j++) {
                            int targetTime = Integer.parseInt(timeArray.get(j));
                            // If a time was recorded twice, the first match in the window wins.
                            if (startBubbleTime == targetTime) {
                                startBubbleIndex = j;
                                break;
                            }
                        }
                        if (startBubbleIndex > 0) {
                            // The bubble's y is the already shifted value of wave i at that index,
                            // so it sits on the drawn curve, with size 3.
                            bubbleData.addEntry(new BubbleEntry(startBubbleIndex, lineData.getDataSetByIndex(i).getEntryForIndex(startBubbleIndex).getY(), 3), i);
                        }
                    }
                    if (endBubbleTime > 0) {
                        int endBubbleIndex = -1;
                        // Uses the same search window as the start time.
                        int endJIndex = (timeArray.size() - (maxX + 20)) < 0 ? 0 : (timeArray.size() - (maxX + 20));
                        for (int j = endJIndex; j < timeArray.size(); j++) {
                            int targetTime = Integer.parseInt(timeArray.get(j));
                            if (endBubbleTime == targetTime) {
                                endBubbleIndex = j;
                                break;
                            }
                        }
                        if (endBubbleIndex > 0) {
                            bubbleData.addEntry(new BubbleEntry(endBubbleIndex, lineData.getDataSetByIndex(i).getEntryForIndex(endBubbleIndex).getY(), 3), i);
                        }
                    }
                }
            }
        }
    }

    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };
}

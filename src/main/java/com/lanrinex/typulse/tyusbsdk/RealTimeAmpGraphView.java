/*
 * Wraps a LineChart inflated from a layout and plots three live series, cun, guan and chi, each
 * backed by its own growing entry list. init sets the chart's look once: drag off, legend and
 * description hidden, right axis hidden, x fixed from 0 to 100 and left y from 0 to 200. Each
 * addData call appends one point to every series, hands the grown lists back to the chart's
 * datasets and redraws. It also raises the left axis maximum when a reading passes 200.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lanrinex.typulse.R;

import java.util.ArrayList;
import java.util.List;

public class RealTimeAmpGraphView extends RelativeLayout {
    private LineChart chart;
    /**
     * Point lists for the three series; addData appends to them and then refreshes the datasets
     * from them.
     */
    private ArrayList<Entry> cunValues;//左右寸
    private ArrayList<Entry> guanValues;//左右关
    private ArrayList<Entry> chiValues;//左右尺

    public RealTimeAmpGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout to this view, so the chart is then
        // found among its children.
        View realTimeAmpGraphView = LayoutInflater.from(context).inflate(R.layout.realtime_amp_graph_view, this);
        cunValues = new ArrayList<>();
        guanValues = new ArrayList<>();
        chiValues = new ArrayList<>();
        // 取得与XML绑定的控件
        chart = realTimeAmpGraphView.findViewById(R.id.lineChart);
        // 描述文用于在图表右下角进行说明。
        chart.getDescription().setEnabled(false);

        // 设置是否允许触摸
        chart.setTouchEnabled(true);
        // 摩擦系数（范围在0-1之间），数字越小，摩擦力越大。
        chart.setDragDecelerationFrictionCoef(0.9f);

        // 设置是否允许拖拽（手势）
        chart.setDragEnabled(false);
        // 是否允许通过手势缩放图表
        chart.setScaleEnabled(true);
        // 不绘制网格背景
        chart.setDrawGridBackground(false);
        // 设置拖动时不会产生高亮
        chart.setHighlightPerDragEnabled(false);
        // 允许双指同时缩放X轴和Y轴
        chart.setPinchZoom(true);
        // 背景
        chart.setBackgroundColor(Color.WHITE);
        //隐藏右Y轴
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        //折线图想要动画效果，用：
        chart.animateX(1500);

        /**
         * 得到底部图例
         */
        Legend l = chart.getLegend();
        // 隐藏图例
        l.setEnabled(false);


        // 得到X轴
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setTypeface(Typeface.DEFAULT_BOLD);
        xAxis.setTextColor(Color.parseColor("#555555"));
        // With five labels and granularity 25, the fixed 0–100 x axis reads 0, 25, 50, 75, 100;
        // xValue outside that range falls off the visible axis.
        xAxis.setAxisMaximum(100f);
        xAxis.setAxisMinimum(0f);
        // 设置垂直网络线，默认为true
        xAxis.setDrawGridLines(false);
        // 是否绘制轴线
        xAxis.setDrawAxisLine(true);
        // 设置绘制轴线颜色
        xAxis.setAxisLineColor(Color.parseColor("#f6f6f6"));
        // 设置轴线宽度
        xAxis.setAxisLineWidth(2f);
        // X轴位置底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 标签个数
        xAxis.setLabelCount(5);
        // 最小间隔
        xAxis.setGranularity(25f);

        // 得到左Y轴
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(10f);
        leftAxis.setTypeface(Typeface.DEFAULT_BOLD);
        leftAxis.setTextColor(Color.parseColor("#555555"));
        // With five labels and granularity 50, the left axis reads 0, 50, 100, 150, 200 until
        // addData raises its top.
        leftAxis.setAxisMaximum(200f);
        leftAxis.setAxisMinimum(0f);
        // 设置水平网络线，默认为true
        leftAxis.setDrawGridLines(true);
        //设置网络线宽度
        leftAxis.setGridLineWidth(2f);
        //设置网络线颜色
        leftAxis.setGridColor(Color.parseColor("#f6f6f6"));
        // 不绘制左Y轴轴线，默认为true
        leftAxis.setDrawAxisLine(false);
        // 启用最小间隔
        leftAxis.setGranularityEnabled(true);
        // 目标间隔线数
        leftAxis.setLabelCount(5);
        // y轴数值等间距
        leftAxis.setGranularity(50f);


        //第一个数据源，在这里就是“cun”数据
        //一组LineDataSet表示一条线
        LineDataSet leftCunSet = new LineDataSet(cunValues, "cun");
        // Series order matters: LineData below keeps cun, guan and chi at indices 0, 1 and 2, and
        // addData reads them back by those indices.
        leftCunSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        leftCunSet.setColor(Color.parseColor("#4f81bd"));
        //圆点颜色
        leftCunSet.setCircleColor(Color.parseColor("#4f81bd"));
        //线宽度
        leftCunSet.setLineWidth(2f);
        leftCunSet.setCircleRadius(3f);
        leftCunSet.setFillAlpha(65);
        leftCunSet.setFillColor(Color.parseColor("#4f81bd"));
        leftCunSet.setDrawCircleHole(false);//设置该圆点是否有与线的颜色一致的小圆点

        //第二个数据源，在这里就是"guan"数据
        LineDataSet rightGuanSet = new LineDataSet(guanValues, "guan");//以右y轴为标准
        rightGuanSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        rightGuanSet.setColor(Color.parseColor("#c0504d"));
        rightGuanSet.setCircleColor(Color.parseColor("#c0504d"));
        rightGuanSet.setLineWidth(2f);
        rightGuanSet.setCircleRadius(3f);
        rightGuanSet.setFillAlpha(65);
        rightGuanSet.setFillColor(Color.parseColor("#c0504d"));
        rightGuanSet.setDrawCircleHole(false);

       // 第三个数据源，在这里就是"chi"数据
        LineDataSet rightChiSet = new LineDataSet(chiValues, "chi");//以右y轴为标准
        rightChiSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        rightChiSet.setColor(Color.parseColor("#9bbb5a"));
        rightChiSet.setCircleColor(Color.parseColor("#9bbb5a"));
        rightChiSet.setLineWidth(2f);
        rightChiSet.setCircleRadius(3f);
        rightChiSet.setFillAlpha(65);
        rightChiSet.setFillColor(ColorTemplate.colorWithAlpha(Color.parseColor("#9bbb5a"), 200));
        rightChiSet.setDrawCircleHole(false);

        //一个LineDataSet就是一条线，所以这里需要传入三条线
        LineData data = new LineData(leftCunSet, rightGuanSet, rightChiSet);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(0f);

        // 设置数据
        chart.setData(data);
        // 刷新图表
        chart.invalidate();
    }

    /**
     * List entry 0 is ignored, and entries 1, 2 and 3 feed cun, guan and chi. xValue is the x
     * coordinate, and -1 marks a sample to skip. MPAndroidChart looks up line entries by x, so
     * successive calls should pass non-decreasing xValue.
     */
    public void addData(List<Integer> list, float xValue) {

        //至少四个值，yValue为x轴时间值
        if (list.size() < 4 || xValue == -1)
            return;

        //这里需要获取每一个数据
        cunValues.add(new Entry(xValue, list.get(1)));
        guanValues.add(new Entry(xValue, list.get(2)));
        chiValues.add(new Entry(xValue, list.get(3)));

        // Each dataset is fetched by its construction index and given its grown list again.
        // notifyDataChanged recomputes the data's bounds, and notifyDataSetChanged makes the chart
        // re-read them.
        if (null != chart.getData() && chart.getData().getDataSetCount() > 0) {
            // 获取数据1
            LineDataSet leftCunSet = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet rightGuanSet = (LineDataSet) chart.getData().getDataSetByIndex(1);
            LineDataSet rightChiSet = (LineDataSet) chart.getData().getDataSetByIndex(2);

            //保持原来的Entry数据源不改变，重新给LineDataSet赋值
            leftCunSet.setValues(cunValues);
            rightGuanSet.setValues(guanValues);
            rightChiSet.setValues(chiValues);
            //让带数据的线更新
            chart.getData().notifyDataChanged();
            //最后，只有调用了以上方法，才会显示数据
            chart.notifyDataSetChanged();
        }
        //当数值太大时，将Y轴最大值设置为数值的最大值
        if (list.get(1) > 200 || list.get(2) > 200 || list.get(3) > 200) {
            // Takes the largest of the three readings and makes it the new left axis top; for
            // example 180, 240, 210 gives 240. Calls whose readings are all at or under 200 leave
            // the maximum unchanged.
            int maxValue = list.get(1) > list.get(2) ? list.get(1) : list.get(2);
            maxValue = maxValue > list.get(3) ?  maxValue: list.get(3);
            chart.getAxisLeft().setAxisMaximum(maxValue);
        }
        // The chart is redrawn on every accepted call, whether or not the axis changed.
        chart.invalidate();

    }
}

/*
 * Checks four custom measuring views by inflating the real layouts into an AppCompatActivity and
 * forcing a 1080×1920 layout pass. Each test then feeds data and reads back private fields,
 * drawable levels, text and MPAndroidChart datasets.
 */
package com.lanrinex.typulse.tyusbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.lanrinex.typulse.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartViewsTest {

    /**
     * Measures and lays out the content root by hand at exactly 1080×1920 so views have real sizes
     * and coordinates before any data is added.
     */
    private AppCompatActivity screen(int layout) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(layout);
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return activity;
    }

    /**
     * getDeclaredField only sees fields declared on the runtime class itself, not inherited ones.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void pressureViewMovesThePointWithTimeAndClampsHighPressure() throws Exception {
        PressureViewNew view = screen(R.layout.activity_measure_step_flow).findViewById(R.id.pv);
        view.start();
        // One second of looper time passes after start, so by the first reading the pressure
        // point's x has moved past startX.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.addPressure(125);
        // point is fetched once and read again after the second addPressure, so the view must
        // update the same PointF in place. 125 is expected at the vertical midpoint within 1 px,
        // and 400 is pinned to endY.
        PointF point = (PointF) field(view, "pressurePoint");
        float startX = (float) field(view, "startX"), startY = (float) field(view, "startY"), endY = (float) field(view, "endY");
        assertTrue(point.x > startX);
        assertEquals((startY + endY) / 2, point.y, 1f);
        view.addPressure(400);
        assertEquals(endY, point.y, 0.01f);
    }

    @Test
    public void measureViewShowsProgressLevelAndIndicatorText() {
        RealTimeMeasureView view = screen(R.layout.activity_measure_flow).findViewById(R.id.rtmv);
        ImageView progress = view.findViewById(R.id.progressViewId);
        TextView indicator = view.findViewById(R.id.indicatiorTextId);
        view.setProgressValue(150);
        // Drawable levels run 0 to 10000: 150 gives 5000, while 600 stops at 10000 even though the
        // text shows 600.
        assertEquals(5000, progress.getDrawable().getLevel());
        assertEquals("150", indicator.getText().toString());
        view.setProgressValue(600);
        assertEquals(10000, progress.getDrawable().getLevel());
        assertEquals("600", indicator.getText().toString());
    }

    @Test
    public void dataGraphAddsOneEntryPerWaveAndBubblesAtMatchingTimes() {
        RealTimeDataGraphView view = screen(R.layout.activity_measure_flow).findViewById(R.id.rtdgv);
        // Five items labelled "100" to "104", each with 93 sine samples, give one line entry per
        // item, not per sample.
        for (int t = 0; t < 5; t++) {
            List<Float> values = new ArrayList<>();
            for (int i = 0; i < 93; i++) {
                values.add((float) Math.sin(t + i));
            }
            view.addLinePoint(new RealTimeDataItem(String.valueOf(100 + t), values));
        }
        CombinedChart chart = view.findViewById(R.id.chart2);
        assertEquals(5, chart.getData().getLineData().getDataSetByIndex(0).getEntryCount());
        // Zeros are skipped; the times 102 and 104 become two bubbles on chart2 only. The first
        // sits at x 2, the item labelled "102", and the second at the height of the line's entry
        // for "104".
        view.addBubblePoint(Arrays.asList(0, 0, 102, 104, 0, 0));
        assertEquals(0, view.<CombinedChart>findViewById(R.id.chart1).getData().getBubbleData().getEntryCount());
        assertEquals(2, chart.getData().getBubbleData().getDataSetByIndex(0).getEntryCount());
        assertEquals(2f, chart.getData().getBubbleData().getDataSetByIndex(0).getEntryForIndex(0).getX(), 0f);
        assertEquals(chart.getData().getLineData().getDataSetByIndex(0).getEntryForIndex(4).getY(),
                chart.getData().getBubbleData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0f);
    }

    @Test
    public void ampGraphKeepsThreeSeriesAndRaisesTheAxisPast200() {
        RealTimeAmpGraphView view = screen(R.layout.activity_measure_flow).findViewById(R.id.rtagv);
        LineChart chart = view.findViewById(R.id.lineChart);
        // The left axis top is 200 after the first call and then follows the largest value above
        // it: 250, then 420.
        view.addData(Arrays.asList(0, 100, 200, 150), 1f);
        assertEquals(200f, chart.getAxisLeft().getAxisMaximum(), 0f);
        view.addData(Arrays.asList(0, 250, 120, 150), 1.5f);
        assertEquals(250f, chart.getAxisLeft().getAxisMaximum(), 0f);
        view.addData(Arrays.asList(0, 120, 350, 90), -1f);
        view.addData(Arrays.asList(0, 120, 420, 90), 2f);
        // After four calls, series 1 holds three entries, and its third is 420, the index-2 value
        // of the last call.
        assertEquals(3, chart.getData().getDataSetByIndex(1).getEntryCount());
        assertEquals(420f, chart.getData().getDataSetByIndex(1).getEntryForIndex(2).getY(), 0f);
        assertEquals(420f, chart.getAxisLeft().getAxisMaximum(), 0f);
    }
}

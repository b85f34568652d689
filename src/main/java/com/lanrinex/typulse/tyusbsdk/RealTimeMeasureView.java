/*
 * Shows a pressure gauge and a measurement countdown. setProgressValue scales a value against a
 * full scale of 300, fills a clip drawable to match, and moves an indicator that shows the number.
 * startTimerCountDown runs a 100-second countdown, one at a time, and records its start for
 * getNowTime. The timer is cancelled when the view leaves the window.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrinex.typulse.R;

public class RealTimeMeasureView extends RelativeLayout {

    private ClipDrawable progressDrawable;
    private LinearLayout indicatorView;
    private TextView countDownTextView;
    private CountDownTimer countDownTimer;
    /**
     * Stays -1 until the first countdown starts; finishing does not reset it.
     */
    private long beginTime = -1;



    public RealTimeMeasureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.realtime_measure_view, this);
        ImageView progressImageView = rootView.findViewById(R.id.progressViewId);
        // The layout's image must be a ClipDrawable or this cast throws.
        progressDrawable = (ClipDrawable) progressImageView.getDrawable();
        indicatorView = findViewById(R.id.indicatorId);
        countDownTextView = findViewById(R.id.countDownTextId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setProgressValue(int value) {
        // Level runs from 0 to 10000: a value of 150 gives 0.5 and level 5000, while 450 is capped
        // to 1 and level 10000.
        float percent = (float)(value / 300.0);
        percent = percent > 1f ? 1f : percent;
        progressDrawable.setLevel((int)(percent * 10000));
        updateIndicatorView(percent, value);
    }

    private void updateIndicatorView(float percent, int value) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
        // The offset is -7 + 171 * percent in dp, converted to pixels: percent 0.5 gives 78.5 dp,
        // or 157 px at density 2.
        lp.bottomMargin = (int)((-7f + 171 * percent) *getContext().getResources().getDisplayMetrics().density);
        TextView valueView = indicatorView.findViewById(R.id.indicatiorTextId);
        valueView.setText(String.valueOf(value));
        indicatorView.setLayoutParams(lp);
    }

    public void startTimerCountDown() {
        // A running countdown is left as it is; once onFinish clears the field, a new call
        // restarts it and resets beginTime.
        if (countDownTimer != null) {
            return;
        }
        beginTime = System.currentTimeMillis();
        countDownTextView.setVisibility(View.VISIBLE);
        // A one-element array lets the anonymous timer change the count.
        final int[] remainingSeconds = {100};
        countDownTextView.setText(String.valueOf(remainingSeconds[0]) + "s");
        countDownTimer = new CountDownTimer( 101 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingSeconds[0] -= 1;
                countDownTextView.setText(String.valueOf(remainingSeconds[0]) + "s");
            }

            public void onFinish() {
                countDownTextView.setText("0s");
                // Clearing the field lets startTimerCountDown run again.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    public float getNowTime() {
        if (beginTime == -1) {
            return -1f;
        }
        long elapsedMillis = System.currentTimeMillis() - beginTime;
        // For example, 2500 ms elapsed gives 2.5 s.
        return (float)(elapsedMillis / 1000.0);
    }

}

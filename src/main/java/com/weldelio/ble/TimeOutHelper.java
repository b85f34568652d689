/*
 * Runs a timeout with progress reports on a Handler tied to the Looper of the thread that builds
 * this object. startTimer posts the timeout runnable after time ms and the progress runnable at
 * once; each progress run raises percent and reposts itself interval ms later. When the timeout
 * fires it calls stopTimer and then onTimeOut. unregister only drops the listener, so queued
 * runnables keep running.
 */
package com.weldelio.ble;

import android.os.Handler;

public class TimeOutHelper {


    private Handler timeOutHandler = new Handler();

    private int percent = 0;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    private void step() {
        // percent stops at 100, but progress keeps rescheduling until stopTimer.
        if (percent < 100) {
            percent += 1;
        }
        timeOutHandler.postDelayed(progress, interval);
    }

    private Runnable timer = new Runnable() {
        @Override
        public void run() {
            stopTimer();
            if (null != mITimeOut) {
                mITimeOut.onTimeOut();
            }
        }
    };

    private Runnable progress = new Runnable() {
        @Override
        public void run() {
            step();
            if (null != mITimeOut) {
                mITimeOut.step(percent);
            }
        }
    };

    private int interval = 1000;

    private ITimeOut mITimeOut;

    public void startTimer(ITimeOut timeOut, long time) {
        // One hundredth of the timeout, so percent nears 100 when timer fires: 30000 ms gives 300 ms
        // steps.
        interval = (int) (time / 100f);
        this.mITimeOut = timeOut;
        timeOutHandler.postDelayed(timer, time);
        // The first progress run comes at once and reports 1, so the 100th run, about 99 intervals
        // in, reports 100.
        timeOutHandler.post(progress);
    }

    public void unregister() {
        mITimeOut = null;
    }

    public void stopTimer() {
        percent = 0;
        // Passing null removes every pending post on this Handler, so both the timeout and the
        // progress chain stop.
        timeOutHandler.removeCallbacksAndMessages(null);
    }

    public interface ITimeOut {

        void onTimeOut();

        void step(int progress);
    }
}

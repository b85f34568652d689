package com.weldelio.ble;

import android.os.Handler;

public class TimeOutHelper {


    private Handler timeOutHandler = new Handler();

    private int pro = 0;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    private void step() {
        // pro stops at 100, but progress keeps rescheduling until stopTimer.
        if (pro < 100) {
            pro += 1;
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
                mITimeOut.step(pro);
            }
        }
    };

    private int interval = 1000;

    private ITimeOut mITimeOut;

    public void startTimer(ITimeOut timeOut, long time) {
        // One hundredth of the timeout, so pro nears 100 when timer fires: 30000 ms gives 300 ms
        // steps.
        interval = (int) (time / 100f);
        this.mITimeOut = timeOut;
        timeOutHandler.postDelayed(timer, time);
        timeOutHandler.post(progress);
    }

    public void unregister() {
        mITimeOut = null;
    }

    public void stopTimer() {
        pro = 0;
        // Clears timer and progress alike, since both are posted on this one handler.
        timeOutHandler.removeCallbacksAndMessages(null);
    }

    public interface ITimeOut {

        void onTimeOut();

        void step(int i);
    }
}

/*
 * Wraps Android's CountDownTimer so that a CallbackInterface receives each tick and the final
 * finish event, and the timer need not be subclassed each time it is used.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.os.CountDownTimer;

/**
 * 方便计时
 */
public class CountTimer extends CountDownTimer {
    CallbackInterface callbackInterface;

    public CountTimer(long millisInFuture, long countDownInterval, CallbackInterface callbackInterface) {
        super(millisInFuture, countDownInterval);
        this.callbackInterface = callbackInterface;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The listener may be null; the tick, and in onFinish the finish event, is then dropped.
        if (callbackInterface != null) {
            callbackInterface.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (callbackInterface != null) {
            callbackInterface.onFinish();
        }
    }
}

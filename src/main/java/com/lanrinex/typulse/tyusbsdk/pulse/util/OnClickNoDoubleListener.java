package com.lanrinex.typulse.tyusbsdk.pulse.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：距上次有效点击不足1秒的点击被丢弃
 */
public abstract class OnClickNoDoubleListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}

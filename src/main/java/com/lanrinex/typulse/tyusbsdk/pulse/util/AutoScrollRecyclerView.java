/*
 * Scrolls the list horizontally at a steady rate by reposting one task every 16 ms. openAutoScroll
 * sets the speed and direction and restarts the task. A speed of 0, or detaching from the window,
 * stops it.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动匀速滚动的列表
 */
public class AutoScrollRecyclerView extends RecyclerView {
    private static final long FRAME = 16;
    private int mSpeed;
    private boolean mReverse;
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mSpeed != 0) {
                // speed 为每秒滚动的像素
                int step = Math.max(1, (int) (mSpeed * FRAME / 1000));
                scrollBy(mReverse ? -step : step, 0);
                postDelayed(this, FRAME);
            }
        }
    };

    public AutoScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动滚动，speed 为 0 时停止；reverse 为 true 时反向滚动
     */
    public void openAutoScroll(int speed, boolean reverse) {
        mSpeed = speed;
        mReverse = reverse;
        // Removing first makes sure only one repeating chain runs after repeated calls.
        removeCallbacks(mScrollTask);
        if (speed != 0) {
            postDelayed(mScrollTask, FRAME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}

package com.lanrinex.typulse.tyusbsdk.pulse.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.lanrinex.typulse.tyusbsdk.pulse.util.scenery.ElectricFanLoadingRenderer;

/**
 * 显示加载动画的控件
 */
public class LoadingView extends View {
    private ElectricFanLoadingRenderer mRenderer;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingRenderer(ElectricFanLoadingRenderer renderer) {
        mRenderer = renderer;
        invalidate();
    }

    public void startAnimation() {
        if (mRenderer != null) {
            mRenderer.start(this::invalidate);
        }
    }

    public void stopAnimation() {
        if (mRenderer != null) {
            mRenderer.stop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRenderer != null) {
            mRenderer.draw(canvas, getWidth(), getHeight());
        }
    }
}

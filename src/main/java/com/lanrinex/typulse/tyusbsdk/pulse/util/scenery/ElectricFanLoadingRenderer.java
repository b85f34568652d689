package com.lanrinex.typulse.tyusbsdk.pulse.util.scenery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

/**
 * 加载动画：一个转动的扇叶（一段圆弧），由 LoadingView 绘制
 */
public class ElectricFanLoadingRenderer {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angle;

    private ElectricFanLoadingRenderer(Context context) {
        paint.setColor(Color.rgb(0x7B, 0x5C, 0xD6));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * 0 表示只转一圈，ValueAnimator.INFINITE 一直转
     */
    public void setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
    }

    public void start(Runnable invalidate) {
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate.run();
        });
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }

    public void draw(Canvas canvas, int width, int height) {
        float inset = paint.getStrokeWidth();
        RectF bounds = new RectF(inset, inset, width - inset, height - inset);
        canvas.drawArc(bounds, angle, 90, false, paint);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ElectricFanLoadingRenderer build() {
            return new ElectricFanLoadingRenderer(context);
        }
    }
}

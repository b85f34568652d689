/*
 * Draws a pressure-versus-time chart on a canvas: eleven horizontal grid lines with pressure
 * labels up the left and time labels along the bottom, a dashed staircase band filled with a
 * drawable, and a polyline that follows readings with a pulsing dot at its tip. onSizeChanged must
 * run before anything is drawn or added, because it sets every coordinate, stroke width, dash
 * length and path from the view size. start() runs a countdown timer that moves the dot's x one
 * step every 200 ms. addPressure sets the dot's y and extends the polyline to it. Both only post
 * redraws, and onDraw paints from the shared pressurePoint, radius and paths.
 */
package com.lanrinex.typulse.tyusbsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.lanrinex.typulse.R;
import com.lanrinex.typulse.tyusbsdk.pulse.util.LogUtil;

/**
 *  Desc:新压脉线图控件
 *
 */

public class PressureViewNew extends View {

    /**
     * Bottom-left corner of the plot area in pixels; y grows downward, so startY is the larger y
     * value.
     */
    private float startX, startY;
    //x轴分为几份
    private int xCount = 10;
    private float stepX;
    /**
     * Top-right corner of the plot area; it bounds the grid, the labels and every clamped point.
     */
    private float endX,endY;
    /**
     * Number of horizontal grid lines, so the height splits into yCount - 1 = 10 rows.
     */
    private int yCount = 11;
    //粉紫色
    private int violet;
    private int violetLight;
    private int orange;
    private int yellow;
    private Paint mPressurePaint,mTextPaint, mVioletLightPaint, mPressureAreaPaint,mPressureLinePaint,mPressureDottedLinePaint,bigRoundPointPaint,smallRoundPointPaint ;
    private Path mVioletLightPath,mPressureAreaPath,mPressureLinePath;
    //纵轴步长
    private float stepY;
    /**
     * How far each step of the band's outer edge sits left of and above its inner edge.
     */
    private float areaWidth, areaHeight;
    /**
     * Small dot radius; the timer switches it between areaHeight/3 and areaHeight/2 to make the
     * dot pulse.
     */
    private float radius;
    private float mLineWidth;
    private PathEffect mEffect;

    private int textSize;

    private Drawable bgVioletLightDrawable;

    /**
     * Pressure labels, drawn from index 0 at the bottom axis up to the last one at the top.
     */
    private String[] pressure;
    private String pressureUnit;
    /**
     * Time labels, drawn right to left: index 0 at endX and the last one at startX.
     */
    private String[] times;
    private String measureTime;
    private String timeUnit;

    public PressureViewNew(Context context) {
        this(context, null);
    }

    public PressureViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressureViewNew(Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        violet = getResources().getColor(R.color.violet_2);
        violetLight = getResources().getColor(R.color.violet_light);
        orange = getResources().getColor(R.color.orange);
        yellow = getResources().getColor(R.color.yellow);
        mPressurePaint = new Paint();
        mPressurePaint.setAntiAlias(true);
        mPressurePaint.setColor(getResources().getColor(R.color.black));
        mPressurePaint.setTextAlign(Paint.Align.RIGHT);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.black));
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        mVioletLightPaint = new Paint();
        mVioletLightPaint.setAntiAlias(true);
        mVioletLightPaint.setColor(violetLight);
        mVioletLightPaint.setStyle(Paint.Style.STROKE);

        mPressureLinePaint = new Paint();
        mPressureLinePaint.setAntiAlias(true);
        mPressureLinePaint.setColor(violet);
        mPressureLinePaint.setStyle(Paint.Style.STROKE);

        mPressureDottedLinePaint = new Paint();
        mPressureDottedLinePaint.setAntiAlias(true);
        mPressureDottedLinePaint.setColor(violet);
        mPressureDottedLinePaint.setStyle(Paint.Style.STROKE);

        bigRoundPointPaint = new Paint();
        bigRoundPointPaint.setAntiAlias(true);
        bigRoundPointPaint.setColor(yellow);
        bigRoundPointPaint.setStyle(Paint.Style.STROKE);

        smallRoundPointPaint = new Paint();
        smallRoundPointPaint.setAntiAlias(true);
        smallRoundPointPaint.setColor(orange);
        smallRoundPointPaint.setStyle(Paint.Style.FILL);

        mPressureAreaPaint = new Paint();
        mPressureAreaPaint.setAntiAlias(true);
        mPressureAreaPaint.setColor(orange);
        mPressureAreaPaint.setStyle(Paint.Style.STROKE);

        mVioletLightPath = new Path();
        mPressureAreaPath = new Path();
        mPressureLinePath = new Path();

        pressure = getContext().getResources().getStringArray(R.array.pressure);
        pressureUnit = getContext().getResources().getString(R.string.pressure_unit);
        times = getContext().getResources().getStringArray(R.array.time);
        timeUnit = getContext().getResources().getString(R.string.time_unit);

        bgVioletLightDrawable = getResources().getDrawable(R.drawable.bg_trans_violet);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 1000 x 1000 view the plot spans x 118 to 967 and y 884 up to 28. That gives stepX
        // 84.9, stepY 85.6, line width 4, areaWidth 67, areaHeight 46 and radius 15.3.
        startX = w * 0.118f;
        startY = h * 0.884f;
        endX = w * 0.967f;
        endY = h * 0.028f;

        stepX = (endX-startX)/xCount;
        stepY = (startY-endY)/(yCount-1);

        //线的宽度
        mLineWidth = h * 0.004f;
        mVioletLightPaint.setStrokeWidth(mLineWidth);
        mPressureAreaPaint.setStrokeWidth(mLineWidth);

        bigRoundPointPaint.setStrokeWidth(mLineWidth);
        mPressureLinePaint.setStrokeWidth(mLineWidth);
        //矩形宽度
        areaWidth = h * 0.067f;
        areaHeight = h * 0.046f;
        //小圆半径，等于areaHeight/3
        radius = areaHeight / 3;
        LogUtil.w("PressureViewNew","半径:"+radius);

        //虚线
        mEffect = new DashPathEffect(new float[]{areaHeight / 2, areaHeight / 3}, 0);
        mPressureAreaPaint.setPathEffect(mEffect);
        mPressureDottedLinePaint.setPathEffect(mEffect);

        // 500 x steps span the width, matching the timer's 100000 / 200 = 500 ticks, and a value
        // of 250 reaches the top. In the 1000 px example each tick moves 1.698 px and each
        // pressure unit 3.424 px.
        pressureStepX = (endX-startX)/500;
        pressureStepY = (startY - endY)/250;
        LogUtil.w("PressureView","pressureStepX:"+pressureStepX);
        LogUtil.w("PressureView","pressureStepY:"+pressureStepY);
        LogUtil.w("PressureView","pressureStepY:"+stepY);

        // Labels are 30% of a grid row high, 25 px in the example.
        textSize = (int)(stepY*0.3);
        mTextPaint.setTextSize(textSize);
        mPressurePaint.setTextSize(textSize);

        // A new size redraws every path from scratch.
        mVioletLightPath.reset();
        mPressureAreaPath.reset();
        mPressureLinePath.reset();
        // Eleven lines, one every stepY from startY up to endY.
        for(int a=0;a<yCount;a++){
            mVioletLightPath.moveTo(startX,startY-stepY*a);
            mVioletLightPath.lineTo(endX,startY-stepY*a);
        }

        mPressureAreaPath.moveTo(startX+(stepX-areaWidth)/2, startY-mLineWidth);
        // The outline starts at the bottom of the first column. The upper run climbs one row per
        // column, each step shifted areaWidth left and areaHeight plus the line width up, and its
        // last step runs flat to endX.
        mPressureAreaPath.moveTo(startX+stepX, startY-mLineWidth);
        mPressureAreaPath.lineTo(startX+stepX-areaWidth, startY-mLineWidth);
        for (int a = 0; a < 9; a++) {
            mPressureAreaPath.lineTo(startX+stepX*(a+1)-areaWidth, startY - stepY * (a+1) - areaHeight - mLineWidth);
            if(a == 8){
                mPressureAreaPath.lineTo(startX+stepX*(a +2), startY - stepY * (a+1) - areaHeight - mLineWidth);
            }else{
                mPressureAreaPath.lineTo(startX+stepX*(a +2) - areaWidth, startY - stepY * (a+1) - areaHeight - mLineWidth);
            }
        }

        // The return run walks the same columns back down along the lower edge and ends at the
        // start point, so the outline closes. The b == 8 case adds the corner at endX before
        // descending.
        for (int b = 8; b > -1; b--) {
            //注意是倒数第二点!!!!
            if(b == 8){
                mPressureAreaPath.lineTo(startX + stepX * (b+2), startY - stepY * (b+1) - mLineWidth);
            }
            mPressureAreaPath.lineTo(startX + stepX * (b+1), startY - stepY * (b+1) - mLineWidth);
            mPressureAreaPath.lineTo(startX + stepX * (b+1), startY - stepY * b - mLineWidth);
        }

        // The polyline and the dot begin at the plot origin; a resize discards any readings
        // already added.
        mPressureLinePath.moveTo(startX,startY);

        LogUtil.w("PressureView", "x width:"+(endX-startX));
        LogUtil.w("PressureView", "start x:"+startX+",end x:"+endX);
        LogUtil.w("PressureView", "x step:"+(endX-startX)/500);
        pressurePoint.x = startX;
        pressurePoint.y = startY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画文字
        for (int m = 0; m < pressure.length; m++) {
            // Spreads the labels evenly from a baseline textSize/2 below startY to one textSize
            // below endY; at m = n - 1 the formula reduces exactly to endY + textSize.
            float textY = (startY + textSize / 2.0f) - (startY + textSize / 2.0f - endY - textSize) / (pressure.length - 1) * m;
            canvas.drawText(pressure[m], startX - textSize, textY, mPressurePaint);
        }
        for (int m = 0; m < times.length; m++) {
            float textX = endX - (endX - startX) / (times.length - 1) * m;
            // The paint is right-aligned, so each time label ends at its tick position.
            canvas.drawText(times[m], textX, startY + textSize * 1.3f, mPressurePaint);
        }

        canvas.drawText(pressureUnit, startX, endY + textSize, mTextPaint); // 绘制压力单位
        canvas.drawText(timeUnit, endX, startY - textSize * 0.4f, mPressurePaint);// 绘制x轴上时间单位

        //画小紫色点x轴投影的虚线
        canvas.drawLine(pressurePoint.x, startY, pressurePoint.x, endY, mPressureDottedLinePaint);

        //画虚线路径
        canvas.drawPath(mPressureAreaPath, mPressureAreaPaint);
        //虚线路径 内部填充
        drawFilledPath(canvas, mPressureAreaPath, bgVioletLightDrawable);
        //画浅紫色横线
        canvas.drawPath(mVioletLightPath, mVioletLightPaint);
        // The grid is drawn over the band's fill, and the reading line and the dots come last so
        // they sit on top.
        canvas.drawPath(mPressureLinePath, mPressureLinePaint);

        //画大圆,大圆半径比小圆大出线的一半
        canvas.drawCircle(pressurePoint.x, pressurePoint.y, radius+mLineWidth/2.0f, bigRoundPointPaint);

        //画小圆
        canvas.drawCircle(pressurePoint.x, pressurePoint.y, radius, smallRoundPointPaint);

    }

    /**
     *  画路径填充(填充路径 {@link Path} 所涵盖的区域)
     */
    protected void drawFilledPath(final Canvas c, final Path filledPath, Drawable fillDrawable) {
        // Clipping to the path means the drawable, stretched over the whole plot rectangle, shows
        // only inside the band. restoreToCount drops the clip so later draws are not cut.
        int save = c.save();
        c.clipPath(filledPath);
        fillDrawable.setBounds((int)startX,(int)endY,(int)endX,(int)startY);
        fillDrawable.draw(c);
        c.restoreToCount(save);
    }

    // 压力点坐标
    private PointF pressurePoint = new PointF();
    // 压力点步长
    private float pressureStepX,pressureStepY;
    // 步数
    private int steps = 0;

    /**
     * Ticks every 200 ms for at most 100 s, which is up to 500 ticks. Each tick advances the dot's
     * x by pressureStepX and clamps it at endX.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(100000, 200) {
        @Override
        public void onTick(long millisUntilFinished) {
            steps += 1;
            float nextX = startX + pressureStepX * steps;
            if (nextX > endX) {
                nextX = endX;
            }
            pressurePoint.x = nextX;

            //图标动画(小圆大小)
            if(steps%50==35&& steps <450){
                if(areaHeight!=0){
                    radius = areaHeight / 2;
                    postInvalidate();
                }
            }else if(steps%50==45&& steps <450){
                if(areaHeight!=0) {
                    radius = areaHeight / 3;
                    postInvalidate();
                }
            }
            postInvalidate();
        }

        @Override
        public void onFinish() {
        }
    };

    public void addPressure(float value) {
        // Maps the value upward from the axis and clamps it at the top. In the example a value of
        // 125 lands at 884 - 125 x 3.424 = 456, and anything over 250 pins to endY. The new
        // segment joins the previous reading to the dot's current x.
        float endPointY = startY - value * pressureStepY;
        if (endPointY <= endY) {
            endPointY = endY;
        }
        pressurePoint.y = endPointY;
        mPressureLinePath.lineTo(pressurePoint.x, pressurePoint.y);
        postInvalidate();
    }

    public void start() {
        // After finish() the timer is null, so start() then does nothing and the view cannot
        // resume.
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    public void finish() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}

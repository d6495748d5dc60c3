/*
 * Draws the circular countdown ring: a full background circle in the theme's circle color and, on
 * top, an arc in the current phase's color whose length is the remaining share of the current
 * segment. Sizes are derived from the screen height when the view is constructed. The owner keeps
 * the arc current by calling setTimer and invalidate on each update.
 */
package com.selroza.countdown;

import app.settings.IntervalTimer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

public class CountdownCircle extends View {
    final float ringRatio = 0.057125F;
    /**
     * Circle diameter as a fraction of screen height: 0.4 in portrait, 0.7 in landscape.
     */
    final float portraitRatio = 0.4f;
    final float landscapeRatio = 0.7f;
    /**
     * Degrees removed from every partial arc, leaving a gap at its end; minSweep keeps a tiny arc
     * visible near zero.
     */
    private final float gapDegrees = 8f;
    private final float minSweep = 0.02f;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private RectF arcBounds;

    IntervalTimer timer;
    ViewGroup.LayoutParams layoutParams;
    private int circleSize;
    /**
     * Canvas angles run clockwise from 3 o'clock, so 274° starts the arc just past 12 o'clock.
     */
    private float startAngle = 274f;
    private int strokeWidth;

    /**
     * With a 2000 px portrait screen the circle is 800 px and the stroke (int)(2000 × 0.02285) =
     * 45 px. The arc bounds are inset by half the stroke (22 after integer division), so the thick
     * ring stays inside the view.
     */
    private void initPaints(Context context){
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        if (MyApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.circleSize = (int) (screenHeight * this.portraitRatio);
            this.strokeWidth = (int) (screenHeight * 0.02285F);
        } else {
            this.circleSize = (int) (screenHeight * this.landscapeRatio);
            this.strokeWidth = (int) (screenHeight * 0.039987497F);
        }

        // Starts from the application's active timer until setTimer replaces it.
        this.timer = MyApplication.getActiveTimer();
        this.progressPaint = new Paint();
        this.progressPaint.setStrokeWidth(strokeWidth);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);

        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(AppUtils.getThemeColor(context, R.attr.circleBackground));
        this.backgroundPaint.setStrokeWidth(strokeWidth);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        this.arcBounds = new RectF(strokeWidth / 2, strokeWidth / 2, circleSize - strokeWidth / 2, circleSize - strokeWidth / 2);

    }
    /**
     * FINISHED and any other unlisted phase leave the paint's previous color.
     */
    private void updateProgressColor() {
        int colorRes;
        switch (timer.getCurrentPhase()) {
            case PREPARE:
                colorRes = R.color.colorPrepare;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;

            case WORK:
                colorRes = R.color.colorWork;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;

            case BREAK:
            case REST:
                colorRes = R.color.colorBreak;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;

            case WARMUP:
                colorRes = R.color.colorWarmup;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;

            case COOLDOWN:
                colorRes = R.color.colorCooldown;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;
        }
    }
    public void setTimer(IntervalTimer timer) {
        this.timer = timer;
    }
    public CountdownCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Forces the view to a circleSize square on every draw.
        this.layoutParams = this.getLayoutParams();
        this.layoutParams.height = circleSize;
        this.layoutParams.width = circleSize;
        this.requestLayout();

        // Draw background ring
        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);

        // Draw progress arc
        if (timer != null) {
            updateProgressColor();

            // A segment that has not started (remaining equals duration) draws a full circle from
            // the top with no gap. Otherwise, for example, 30 of 60 seconds left gives 180° minus
            // 8 = 172°, and a sweep that drops to 0.02° or below is held at 0.02°.
            if(timer.getRemainingTime() == timer.getCurrentDuration()) {
                canvas.drawArc(arcBounds, 270, 360,false, progressPaint);
            }else {

                float sweep = (float) timer.getRemainingTime() / (float) timer.getCurrentDuration() * 360f;
                sweep -= gapDegrees;
                if (sweep <= minSweep)
                    sweep = minSweep;
                canvas.drawArc(arcBounds, startAngle, sweep, false, progressPaint);
            }

        }


    }
}

package com.selroza.countdown;

import app.settings.IntervalTimer;
import app.util2.AppUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.selroza.R;

/**
 * Horizontal bar of the work time done so far out of the timer's total work time. A gap is cut at
 * every block boundary the timer marks (IntervalTimer.getMarks), so the bar reads as one block per
 * interval, or per set when sets are on.
 */
public class ProgressBar extends View {
    private IntervalTimer timer;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint markPaint;
    private final RectF bounds = new RectF();

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(AppUtils.getThemeColor(context, R.attr.circleBackground));
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorWork, null));
        markPaint = new Paint();
        markPaint.setColor(AppUtils.getThemeColor(context, android.R.attr.windowBackground));
    }

    public void setTimer(IntervalTimer timer) {
        this.timer = timer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;

        bounds.set(0, 0, width, height);
        canvas.drawRoundRect(bounds, radius, radius, trackPaint);

        // The track is always drawn; without a timer or with no work time it is all that shows,
        // and the division below is never by zero.
        if (timer == null || timer.getTotalWorkTime() <= 0) {
            return;
        }
        // E.g. 90 done of 360 gives 0.25, so a 400 px bar fills 100 px.
        float done = Math.max(0f, Math.min(1f, timer.getElapsedWorkTime() / (float) timer.getTotalWorkTime()));
        if (done > 0f) {
            // Rest and break show the same bar in the break colour.
            int colorRes = (timer.getCurrentPhase() == IntervalTimer.Phase.WORK) ? R.color.colorWork : R.color.colorBreak;
            progressPaint.setColor(ResourcesCompat.getColor(getResources(), colorRes, null));
            // Never narrower than the height, so a small start still draws a full round cap: 1% of
            // 400 is 4, drawn as 12 at height 12.
            bounds.set(0, 0, Math.max(height, width * done), height);
            canvas.drawRoundRect(bounds, radius, radius, progressPaint);
        }

        float gap = Math.max(1f, height / 3);
        if (timer.getMarks() != null) {
            for (Object mark : timer.getMarks()) {
                // Marks are in the unit of getTotalWorkTime: mark 120 of 360 on a bar 300 wide
                // cuts at x = 100. Elements must be Integer.
                float x = width * (Integer) mark / timer.getTotalWorkTime();
                canvas.drawRect(x - gap / 2, 0, x + gap / 2, height, markPaint);
            }
        }
    }
}

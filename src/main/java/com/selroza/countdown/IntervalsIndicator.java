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
 * One short bar for each interval of the current set. Intervals already done are filled, the one
 * being worked fills up with the time spent in it, and the ones still to come show only the track.
 */
public class IntervalsIndicator extends View {
    private IntervalTimer timer;
    private Paint trackPaint;
    private Paint donePaint;
    private final RectF bar = new RectF();

    public IntervalsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(AppUtils.getThemeColor(context, R.attr.circleBackground));
        donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        donePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.colorWork, null));
    }

    public void setTimer(IntervalTimer timer) {
        this.timer = timer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No intervals draws nothing; this also keeps a zero count out of the divisions below.
        if (timer == null || timer.getIntervals() <= 0) {
            return;
        }
        int count = timer.getIntervals();
        IntervalTimer.Phase phase = timer.getCurrentPhase();
        int round = timer.getRound();

        // A round counts as done once its work is over; cooldown and finish come after all of them.
        int done = round - 1;
        // E.g. round 3 of 5: in work two bars are full and the third fills; in rest or break three
        // are full; in cooldown or finished all five.
        if (phase == IntervalTimer.Phase.REST || phase == IntervalTimer.Phase.BREAK) {
            done = round;
        } else if (phase == IntervalTimer.Phase.COOLDOWN || phase == IntervalTimer.Phase.FINISHED) {
            done = count;
        }

        float height = getHeight();
        float radius = height / 2;
        // The gap is at most a quarter of a bar's share and at most the height: width 400, five
        // bars and height 8 give gap 8 and bars of (400 − 32) / 5 = 73.6.
        float gap = Math.min(height, getWidth() / (count * 4f));
        float barWidth = (getWidth() - gap * (count - 1)) / count;

        for (int i = 0; i < count; i++) {
            float left = i * (barWidth + gap);
            bar.set(left, 0, left + barWidth, height);
            canvas.drawRoundRect(bar, radius, radius, trackPaint);
            if (i < done) {
                canvas.drawRoundRect(bar, radius, radius, donePaint);
            } else if (i == round - 1 && phase == IntervalTimer.Phase.WORK && timer.getCurrentDuration() > 0) {
                float spent = timer.getElapsedInSegment() / (float) timer.getCurrentDuration();
                bar.right = left + barWidth * Math.max(0f, Math.min(1f, spent));
                canvas.drawRoundRect(bar, radius, radius, donePaint);
            }
        }
    }
}

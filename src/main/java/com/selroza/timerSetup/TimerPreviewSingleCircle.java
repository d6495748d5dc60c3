/*
 * Draws a small preview of one phase of the active interval timer: an outer ring showing that
 * phase's duration, with an inner circle offset to the lower right for the prepare time (warmup)
 * or the rest or set-gap time (work). init runs from the constructor and reads the screen size,
 * the active timer and theme colors. It scales every size from a 440-unit reference and builds the
 * paints and the two arc rectangles. onMeasure and onDraw both size the view from those values,
 * and onDraw colors by phase before drawing. The setters only store values and do not request a
 * redraw, so they must be called before the view draws.
 */
package com.selroza.timerSetup;

import app.settings.IntervalTimer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

/**
 * Small preview circle for one phase: the phase duration in an outer ring,
 * with an inner circle for the prepare or rest time.
 */
public class TimerPreviewSingleCircle extends View {
    /**
     * Captured once in init from MyApplication.getActiveTimer(), so a different timer made active
     * later is not shown by this view.
     */
    private IntervalTimer timer;
    private int viewWidth;
    private int circleSize;
    private int innerTop;
    private int innerLeft;
    private int innerSize;
    private int innerStroke;
    private int progressStroke;
    private int largeText;
    private int mediumText;
    private int smallText;
    private IntervalTimer.Phase phase = IntervalTimer.Phase.WORK;
    /**
     * When true in WORK, the inner circle shows the set-gap time instead of the rest time, and it
     * takes precedence over showZero.
     */
    private boolean showSetGap = false;
    /**
     * When true in WORK (and showSetGap is false), the inner value becomes 0, so no inner circle
     * is drawn and the work arc fills the whole ring.
     */
    private boolean showZero = false;
    /**
     * Zero selects the phase display; any other value draws just this number inside a full ring.
     */
    private int labelNumber = 0;
    private String displayText = "";
    /**
     * Inner-circle time for WORK, used both to decide whether the inner circle is drawn and as the
     * rest share of the work arc.
     */
    private int currentValue = 0;
    private Paint restPaint, textPaint, preparePaint;
    private Paint trackPaint, progressPaint;
    private Paint innerTrackPaint, innerFillPaint;
    private RectF outerRect, innerRect;
    private ViewGroup.LayoutParams params;
    private Typeface robotoTypeface, condensedTypeface;
    private float scale;

    /**
     * Base sizes are in units of a 440-unit-wide screen and are multiplied by scale; for
     * screenSize 880, scale is 2, the stroke becomes 10 px, circleSize 74 and viewWidth 98.
     */
    private final float baseStroke     = 5.0f;
    private final float baseLarge      = 16.0f;
    private final float baseMedium     = 12.0f;
    private final float baseSmall      = 11.0f;
    private final float baseWidth      = 49.0f;
    private final float baseSize       = 37.0f;
    private final float baseInnerScale = 0.9f;

    public void setLabelNumber(int number) { labelNumber = number; }
    public void setStatus(IntervalTimer.Phase phase) { this.phase = phase; }
    public void setLastInFirstRow(boolean visible) { showSetGap = visible; }
    public void setLastInSecondRow(boolean visible) { showZero = visible; }

    public TimerPreviewSingleCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float screenSize = AppUtils.getScreenSize(getContext());
        // Ratio of this screen's size to the 440-unit reference all base sizes assume.
        scale = screenSize / 440.0f;
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 5 * 1.3 + 0.5 =
        // 7.0 gives 7 instead of 6.
        progressStroke = (int) (baseStroke * scale + 0.5f);
        innerStroke    = (int) (4.5f * scale + 0.5f);
        largeText      = (int) (baseLarge * scale + 0.5f);
        mediumText     = (int) (baseMedium * scale + 0.5f);
        smallText      = (int) (baseSmall * scale + 0.5f);

        timer = MyApplication.getActiveTimer();
        robotoTypeface = AppUtils.getFont(R.font.roboto);
        condensedTypeface = AppUtils.getFont(R.font.roboto_condensed_regular);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(progressStroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);

        trackPaint = new Paint();
        trackPaint.setColor(AppUtils.getThemeColor(context, R.attr.circleBackground));
        trackPaint.setStrokeWidth(progressStroke);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        innerTrackPaint = new Paint();
        innerTrackPaint.setColor(AppUtils.getThemeColor(context, R.attr.circleBackground));
        innerTrackPaint.setStrokeWidth(innerStroke);
        innerTrackPaint.setStyle(Paint.Style.STROKE);
        innerTrackPaint.setStrokeCap(Paint.Cap.ROUND);

        innerFillPaint = new Paint();
        innerFillPaint.setColor(AppUtils.getThemeColor(context, android.R.attr.windowBackground));

        restPaint = new Paint();
        restPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), R.color.colorRest, null));
        restPaint.setTextSize(largeText);
        restPaint.setTextAlign(Paint.Align.CENTER);

        preparePaint = new Paint();
        preparePaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), R.color.colorPrepare, null));
        preparePaint.setTextSize(largeText);
        preparePaint.setTextAlign(Paint.Align.CENTER);

        // Unlike the strokes and text sizes, these casts truncate rather than round.
        viewWidth = (int) (baseWidth * scale);
        circleSize = (int) (baseSize * scale);
        // With circleSize 74, innerLeft is 29, innerTop 55 and innerSize 66, so the inner circle
        // overlaps the outer ring's lower right and extends below it.
        innerLeft = (int) (circleSize * 0.4f);
        innerTop = (int) (circleSize * 0.75f);
        innerSize = (int) (circleSize * baseInnerScale);

        // Insetting by half the stroke keeps the stroked ring inside the circleSize square, since
        // a stroke is centered on its path; with stroke 10 the inset is 5.
        outerRect = new RectF(
                progressStroke / 2,
                progressStroke / 2,
                circleSize - progressStroke / 2,
                circleSize - progressStroke / 2);
        // Same half-stroke inset, applied inside the inner circle's square at (innerLeft,
        // innerTop).
        innerRect = new RectF(
                innerLeft + innerStroke / 2,
                innerTop + innerStroke / 2,
                innerLeft + innerSize - innerStroke / 2,
                innerTop + innerSize - innerStroke / 2);
    }

    // Text of length 3 keeps the paint's current size and typeface.
    private void applyTextStyle(Paint paint, String text) {
        // Sizes by character count, so a 4-character string gets the medium Roboto size and a
        // 5-character one the small condensed face.
        if (text.length() <= 2) {
            paint.setTextSize(largeText);
            paint.setTypeface(robotoTypeface);
        } else if (text.length() == 4) {
            paint.setTextSize(mediumText);
            paint.setTypeface(robotoTypeface);
        } else if (text.length() >= 5) {
            paint.setTextSize(smallText);
            paint.setTypeface(condensedTypeface);
        }
    }

    /**
     * Sets only the outer progress arc and main text colors; a phase not in this switch leaves
     * them as set by the previous draw.
     */
    private void applyPhaseColor() {
        int colorRes = 0;
        switch (phase) {
            case WARMUP:
                colorRes = R.color.colorWarmup;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                textPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;
            case WORK:
                colorRes = R.color.colorWork;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                textPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;
            case COOLDOWN:
                colorRes = R.color.colorCooldown;
                progressPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                textPaint.setColor(ResourcesCompat.getColor(MyApplication.getAppContext().getResources(), colorRes, null));
                break;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Overwrites the width and height from the layout on every draw with the same values
        // onMeasure computes (98 by 125 at scale 2), then asks for a new layout pass.
        params = getLayoutParams();
        params.width = viewWidth;
        params.height = (circleSize / 2) + (innerSize / 2) + innerTop;
        requestLayout();

        applyPhaseColor();

        if (labelNumber == 0) {
            // Size and typeface are chosen from the phase duration string before any phase branch
            // draws it.
            applyTextStyle(textPaint, timer.formatPhaseDuration(phase));
            switch (phase) {
                case WARMUP:
                    // The warmup ring and duration are drawn only when the warmup time is nonzero
                    // and isCooldownEnabled() returns true.
                    if (timer.getWarmupTime() != 0 && timer.isCooldownEnabled()) {
                        // Subtracting the average of descent and ascent (ascent is negative)
                        // lowers the baseline by half the text height, so the text is vertically
                        // centered on the circle's middle.
                        canvas.drawText(timer.formatPhaseDuration(phase),
                                circleSize / 2,
                                circleSize / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
                                textPaint);
                        canvas.drawArc(outerRect, 0, 360, false, progressPaint);
                    }
                    // Drawn independently of the ring above, so a nonzero prepare time shows its
                    // inner circle even when the warmup ring is hidden.
                    if (timer.getPrepareTime() != 0) {
                        final String text = AppUtils.formatDuration(timer.getPrepareTime());
                        // The background-colored disc is painted first so it covers the part of
                        // the outer ring it overlaps, then the track ring and text go on top.
                        canvas.drawCircle(innerLeft + innerSize / 2, innerTop + innerSize / 2, innerSize / 2, innerFillPaint);
                        canvas.drawArc(innerRect, 0, 360, false, innerTrackPaint);
                        applyTextStyle(preparePaint, text);
                        canvas.drawText(text,
                                innerLeft + innerSize / 2,
                                innerTop + innerSize / 2 - ((preparePaint.descent() + preparePaint.ascent()) / 2),
                                preparePaint);
                    }
                    break;
                case WORK:
                    // The full gray track is drawn first so the shorter colored progress arc drawn
                    // later lies over it.
                    canvas.drawArc(outerRect, 0, 360, false, trackPaint);
                    canvas.drawText(timer.formatPhaseDuration(phase),
                            circleSize / 2,
                            circleSize / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
                            textPaint);

                    if (showSetGap) {
                        displayText = AppUtils.formatDuration(timer.getSetGapTime());
                        currentValue = timer.getSetGapTime();
                    } else {
                        if (showZero) {
                            displayText = "0";
                            currentValue = 0;
                        } else {
                            displayText = AppUtils.formatDuration(timer.getRestTime());
                            currentValue = timer.getRestTime();
                        }
                    }
                    // Sweep starts at 270 degrees (the top) and covers the work share of work plus
                    // inner time; work 30 and rest 10 give 30 / 40 * 360 = 270 degrees, and an
                    // inner time of 0 gives a full circle.
                    canvas.drawArc(outerRect, 270,
                            (timer.getWorkTime()
                                    / (float) (timer.getWorkTime() + currentValue))
                                    * 360, false,
                            progressPaint);

                    // The inner circle appears only for a nonzero inner time, so the "0" text
                    // chosen for showZero is never drawn.
                    if (currentValue != 0) {
                        canvas.drawCircle(innerLeft + innerSize / 2, innerTop + innerSize / 2, innerSize / 2, innerFillPaint);
                        canvas.drawArc(innerRect, 0, 360, false, innerTrackPaint);
                        applyTextStyle(restPaint, displayText);
                        canvas.drawText(displayText,
                                innerLeft + innerSize / 2,
                                innerTop + innerSize / 2 - ((restPaint.descent() + restPaint.ascent()) / 2),
                                restPaint);
                    }
                    break;
                case COOLDOWN:
                    // Same rule as warmup: shown only for a nonzero cooldown time with cooldown
                    // enabled.
                    if (timer.getCooldownTime() != 0 && timer.isCooldownEnabled()) {
                        canvas.drawText(timer.formatPhaseDuration(phase),
                                circleSize / 2,
                                circleSize / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
                                textPaint);
                        canvas.drawArc(outerRect, 0, 360, false, progressPaint);
                    }
                    break;
            }
        } else {
            // Only the size is reset here, so the typeface stays whatever the last applyTextStyle
            // call on textPaint left.
            textPaint.setTextSize(largeText);
            canvas.drawText(labelNumber + "",
                    circleSize / 2,
                    circleSize / 2 - ((textPaint.descent() + textPaint.ascent()) / 2),
                    textPaint);
            canvas.drawArc(outerRect, 0, 360, false, progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The constructor normally runs init, so this only runs it again if outerRect was never
        // built.
        if (outerRect == null) {
            init(getContext());
        }
        // Desired size matches what onDraw writes into the layout parameters: the ring's width,
        // and a height reaching the bottom of the inner circle.
        int desiredWidth = viewWidth;
        int desiredHeight = (circleSize / 2) + (innerSize / 2) + innerTop;

        int widthSize;
        int heightSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps the desired size at it, and UNSPECIFIED
        // keeps the desired size.
        if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            desiredWidth = Math.min(desiredWidth, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            desiredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            desiredHeight = Math.min(desiredHeight, heightSize);
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

}

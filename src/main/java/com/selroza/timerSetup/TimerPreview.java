/*
 * Compact diagram of the active timer: a warmup circle, up to four work circles with an ellipsis
 * beyond four intervals, a cooldown circle, and a button that shows the set count. Tapping the
 * button toggles an expanded view. That view copies the work row into a second row, moves cooldown
 * below it, sizes a connecting arrow and adds a vertical ellipsis for more than two sets. init
 * only wires up views and phases; visibility is set by refreshVisibility, which recomputes
 * everything from the timer and the expanded flag each time it runs.
 */
package com.selroza.timerSetup;

import app.settings.IntervalTimer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.Nullable;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

public class TimerPreview extends LinearLayout implements View.OnClickListener {

    private View rootView;

    /**
     * Captured once in init; later changes to this same timer object show up on the next refresh.
     */
    private IntervalTimer timer;

    private TimerPreviewSingleCircle work1Circle;
    private TimerPreviewSingleCircle work2Circle;
    private TimerPreviewSingleCircle work3Circle;
    private TimerPreviewSingleCircle work4Circle;

    private TimerPreviewSingleCircle work21Circle;
    private TimerPreviewSingleCircle work22Circle;
    private TimerPreviewSingleCircle work23Circle;
    private TimerPreviewSingleCircle work24Circle;

    private TimerPreviewSingleCircle warmupCircle;
    private TimerPreviewSingleCircle cooldownCircle;
    private TimerPreviewSingleCircle cooldown2Circle; // Cooldown shown when the sets are expanded

    private ImageView moreHorizontallyView;
    private ImageView moreHorizontally2View;
    private ImageView moreVerticallyView;
    
    private Space marginSpacer;

    private RelativeLayout arrowLayout;

    private ImageView arrowMidView;

    private Button expandButton;

    /**
     * Toggled by the expand button and forced back to false whenever the timer doesn't report
     * multiple sets.
     */
    private boolean expanded = false;

    private void init(Context context) {
        this.timer = MyApplication.getActiveTimer();
        this.rootView = inflate(context, R.layout.timer_preview, this);
        work1Circle = rootView.findViewById(R.id.timerPreviewCircleWork1);
        work2Circle = rootView.findViewById(R.id.timerPreviewCircleWork2);
        work3Circle = rootView.findViewById(R.id.timerPreviewCircleWork3);
        work4Circle = rootView.findViewById(R.id.timerPreviewCircleWork4);

        warmupCircle = rootView.findViewById(R.id.timerPreviewCircleWarmup);
        cooldownCircle = rootView.findViewById(R.id.timerPreviewCircleCooldown);
        moreHorizontallyView = rootView.findViewById(R.id.more_horizontally);
        expandButton = rootView.findViewById(R.id.expand_sets);

        work21Circle = rootView.findViewById(R.id.timerPreviewCircleWork21);
        work22Circle = rootView.findViewById(R.id.timerPreviewCircleWork22);
        work23Circle = rootView.findViewById(R.id.timerPreviewCircleWork23);
        work24Circle = rootView.findViewById(R.id.timerPreviewCircleWork24);
        cooldown2Circle = rootView.findViewById(R.id.timerPreviewCircleCooldown2);
        moreHorizontally2View = rootView.findViewById(R.id.more_horizontally2);
        moreVerticallyView = rootView.findViewById(R.id.more_vertically);
        marginSpacer = rootView.findViewById(R.id.marginSpacer3);
        arrowLayout = rootView.findViewById(R.id.arrow_layout);
        arrowMidView = rootView.findViewById(R.id.arrow_custom_mid);

        // Each circle's phase is fixed here once; refreshVisibility changes only visibility and
        // the row-end flags.
        work1Circle.setStatus(IntervalTimer.Phase.WORK);
        work2Circle.setStatus(IntervalTimer.Phase.WORK);
        work3Circle.setStatus(IntervalTimer.Phase.WORK);
        work4Circle.setStatus(IntervalTimer.Phase.WORK);

        warmupCircle.setStatus(IntervalTimer.Phase.WARMUP);
        cooldownCircle.setStatus(IntervalTimer.Phase.COOLDOWN);

        work21Circle.setStatus(IntervalTimer.Phase.WORK);
        work22Circle.setStatus(IntervalTimer.Phase.WORK);
        work23Circle.setStatus(IntervalTimer.Phase.WORK);
        work24Circle.setStatus(IntervalTimer.Phase.WORK);

        cooldown2Circle.setStatus(IntervalTimer.Phase.COOLDOWN);

        expandButton.setOnClickListener(this);
    }

    protected void refreshVisibility() {
        // Hide all
        work1Circle.setVisibility(View.GONE);
        work2Circle.setVisibility(View.GONE);
        work3Circle.setVisibility(View.GONE);
        work4Circle.setVisibility(View.GONE);

        // Resetting everything first makes the result depend only on the current count: going from
        // 5 intervals to 2 hides circles 3 and 4 and the ellipsis.
        moreHorizontallyView.setVisibility(View.GONE);

        // Show if in the range
        if (timer.getIntervals() >= 1) {
            work1Circle.setVisibility(View.VISIBLE);
        }
        if (timer.getIntervals() >= 2) {
            work2Circle.setVisibility(View.VISIBLE);
        }
        if (timer.getIntervals() >= 3) {
            work3Circle.setVisibility(View.VISIBLE);
        }
        if (timer.getIntervals() >= 4) {
            work4Circle.setVisibility(View.VISIBLE);
        }
        // Show "..." when intervals > max
        if (timer.getIntervals() >= 5) {
            moreHorizontallyView.setVisibility(View.VISIBLE);
        }

        // Update the count button's text
        if (timer.hasMultipleSets()) {
            expandButton.setVisibility(View.VISIBLE);
            // The label reads, for example, "x3" for three sets; the button is hidden when the
            // timer doesn't report multiple sets, so such a timer can't be expanded.
            expandButton.setText("x" + timer.getSets());
        }
        else {
            expandButton.setVisibility(View.GONE);
        }

        warmupCircle.setVisibility(View.VISIBLE);
        cooldownCircle.setVisibility(View.VISIBLE);

        // The flags are cleared, then exactly one circle per row is marked as the row end: the
        // circle at position min(intervals, 4). For example, 2 intervals marks circle 2 and 7
        // intervals marks circle 4; with zero intervals no circle is marked.
        work1Circle.setLastInFirstRow(false);
        work2Circle.setLastInFirstRow(false);
        work3Circle.setLastInFirstRow(false);
        work4Circle.setLastInFirstRow(false);

        work21Circle.setLastInSecondRow(false);
        work22Circle.setLastInSecondRow(false);
        work23Circle.setLastInSecondRow(false);
        work24Circle.setLastInSecondRow(false);

        if (timer.getIntervals() == 1) {
            work1Circle.setLastInFirstRow(true);
            work21Circle.setLastInSecondRow(true);
        }
        else if (timer.getIntervals() == 2) {
            work2Circle.setLastInFirstRow(true);
            work22Circle.setLastInSecondRow(true);
        }
        else if (timer.getIntervals() == 3) {
            work3Circle.setLastInFirstRow(true);
            work23Circle.setLastInSecondRow(true);
        }
        else if (timer.getIntervals() >= 4) {
            work4Circle.setLastInFirstRow(true);
            work24Circle.setLastInSecondRow(true);
        }

        // Collapsing here keeps the second row hidden if the timer stopped reporting multiple sets
        // while expanded.
        if (!timer.hasMultipleSets()) {
            expanded = false;
        }
        if (expanded) {
            expandButton.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_expand_less_white_24dp,
                    0
            );
            // Index 2 is the right-hand drawable just set; it is tinted with the theme text color
            // on each refresh because a fresh drawable is loaded every time.
            AppUtils.tintDrawable(
                    expandButton.getCompoundDrawables()[2],
                    AppUtils.getThemeColor(getContext(), R.attr.textColorPrimary)
            );
            // The second row copies the first row's visibility, so it shows the same number of
            // work circles and the same ellipsis.
            work21Circle.setVisibility(work1Circle.getVisibility());
            work22Circle.setVisibility(work2Circle.getVisibility());
            work23Circle.setVisibility(work3Circle.getVisibility());
            work24Circle.setVisibility(work4Circle.getVisibility());
            moreHorizontally2View.setVisibility(moreHorizontallyView.getVisibility());

            arrowLayout.setVisibility(View.VISIBLE);
            int count = 0;
            int dif = 0;
            // count is the number of visible work circles, capped at 4, and dif adds 24dp so the
            // arrow reaches past the ellipsis when there are more intervals.
            if (timer.getIntervals() >= 5) {
                count = 4;
                dif = (int) AppUtils.dpToPx(getContext(), 24);
            }
            else {
                count = timer.getIntervals();
            }
            // The arrow spans the gaps between visible circles, using the first circle's laid-out
            // width minus 5dp for each gap. Example at density 3 with 100px circles: 3 intervals
            // give 2 × 85 = 170px, and 7 intervals give 72 + 3 × 85 = 327px.
            arrowMidView.getLayoutParams().width = dif + (count - 1) * (work1Circle.getWidth() - (int) AppUtils.dpToPx(getContext(), 5));
            arrowMidView.requestLayout();

            // Cooldown moves below the second row; the first-row circle is set back to VISIBLE
            // earlier in every refresh, so collapsing brings it back.
            cooldown2Circle.setVisibility(cooldownCircle.getVisibility());
            if (cooldownCircle.getVisibility() == VISIBLE) {
                cooldownCircle.setVisibility(View.GONE);
            }

            // The two rows stand for two sets, so the vertical ellipsis and its spacer appear only
            // for three or more sets.
            if (timer.getSets() > 2) {
                moreVerticallyView.setVisibility(VISIBLE);
                marginSpacer.setVisibility(VISIBLE);
            }
            else {
                moreVerticallyView.setVisibility(View.GONE);
                marginSpacer.setVisibility(View.GONE);
            }
        }
        else {
            expandButton.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_expand_more_white_24dp,
                    0
            );
            AppUtils.tintDrawable(
                    expandButton.getCompoundDrawables()[2],
                    AppUtils.getThemeColor(getContext(), R.attr.textColorPrimary)
            );
            // The collapsed state hides every second-row element, the arrow and the extra cooldown
            // circle.
            work21Circle.setVisibility(View.GONE);
            work22Circle.setVisibility(View.GONE);
            work23Circle.setVisibility(View.GONE);
            work24Circle.setVisibility(View.GONE);
            moreVerticallyView.setVisibility(View.GONE);
            marginSpacer.setVisibility(View.GONE);
            moreHorizontally2View.setVisibility(View.GONE);
            arrowLayout.setVisibility(View.GONE);
            cooldown2Circle.setVisibility(View.GONE);
        }


    }

    public TimerPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expand_sets:
                // Each tap flips the state and redraws; refreshVisibility sets it straight back to
                // false if the timer doesn't report multiple sets.
                expanded = !expanded;
                refreshVisibility();
                break;

            default:
                break;
        }
    }
}

/*
 * Two-option toggle that sets whether labels apply per circuit or per set on the active interval
 * timer. On construction it inflates its layout, reads the timer's label-per-set flag to pick the
 * starting mode and paints that option. Each option's click listener then sets the mode, repaints
 * and writes the flag back, so the view and the timer stay in step. The timer is fetched once in
 * init, so every later click updates that same timer object.
 */
package com.selroza.timerSetup;

import app.settings.IntervalTimer;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selroza.R;
import com.selroza.general.MyApplication;

public class ModeSelector extends RelativeLayout {

    private View rootView;

    private Mode mode = Mode.CIRCUITS;
    public enum Mode {
        CIRCUITS,
        SETS,
    }
    private LinearLayout circuitsButton;
    private LinearLayout setsButton;

    private IntervalTimer settings;

    private void init(Context context) {
        this.settings = MyApplication.getActiveTimer();
        this.rootView = inflate(context, R.layout.timer_setup_labels_mode_selector, this);
        circuitsButton = (LinearLayout) rootView.findViewById(R.id.backgroundCircuits);
        setsButton = (LinearLayout) rootView.findViewById(R.id.backgroundSets);
        // The stored flag decides the initial mode and overrides the CIRCUITS field default; true
        // maps to SETS.
        mode = settings.isLabelPerSet() ? Mode.SETS : Mode.CIRCUITS;
        updateBackground();
        circuitsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = Mode.CIRCUITS;
                updateBackground();
                settings.setLabelPerSet(false);
            }
        });

        setsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = Mode.SETS;
                updateBackground();
                settings.setLabelPerSet(true);
            }
        });
    }

    /**
     * Exactly one option gets the rounded rectangle background and the other goes transparent, so
     * the highlight always marks the current mode.
     */
    public void updateBackground() {
        if (mode == Mode.CIRCUITS) {
            circuitsButton.setBackgroundResource(R.drawable.rectangle_with_rounded_corners);
            setsButton.setBackgroundColor(Color.TRANSPARENT);
        }
        else if (mode == Mode.SETS) {
            circuitsButton.setBackgroundColor(Color.TRANSPARENT);
            setsButton.setBackgroundResource(R.drawable.rectangle_with_rounded_corners);
        }
    }

    public ModeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // Save and restore only this view's own state, not its children's
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}

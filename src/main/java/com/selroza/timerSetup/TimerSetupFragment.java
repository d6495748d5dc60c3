/*
 * Builds the timer setup screen by binding eight ValueSelector widgets to the active IntervalTimer
 * held by MyApplication, and by wiring two buttons that show or hide the optional warmup/cooldown
 * and sets sections. onCreateView reads settings, sets up each selector from it and draws the
 * initial state. The toggle methods flip a flag on that shared settings object and then call
 * refreshViews, which derives every visibility, icon, label and size from the flags. The fragment
 * is an Observer of the timer from onAttach to onDetach, so each notification redraws through
 * update. update and the toggles read fields that only onCreateView assigns, so they need the view
 * to exist.
 */
package com.selroza.timerSetup;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.settings.IntervalTimer;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

import java.util.Observable;
import java.util.Observer;

public class TimerSetupFragment extends Fragment implements Observer {
    private ValueSelector warmupSelector;
    private ValueSelector cooldownSelector;
    private ValueSelector workSelector;
    private ValueSelector restSelector;
    private ValueSelector breakSelector;
    private ValueSelector intervalsSelector;
    private ValueSelector setsSelector;
    private ValueSelector prepareSelector;
    /**
     * Same object as MyApplication.getActiveTimer() at view creation, so toggles here change state
     * seen by every other user of the active timer.
     */
    private IntervalTimer settings;
    private Button warmupCooldownButton;
    private Button setsButton;
    private RelativeLayout warmupCooldownLayout;
    private RelativeLayout setsLayout;
    private ImageView warmupCooldownChild;
    private ImageView setsChild;
    private TimerPreview preview;


    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view to container
        // itself.
        final View view = inflater.inflate(R.layout.timer_setup_parameters, container, false);
        // Covers the whole freshly inflated tree, so taps outside input fields dismiss the
        // keyboard.
        hideKeyboardOnTouch(view);
        preview = (TimerPreview) view.findViewById(R.id.myTimerPreview1);
        // Re-read on every view creation, so a newly activated timer is picked up when the view is
        // rebuilt.
        settings = MyApplication.getActiveTimer();


        workSelector = (ValueSelector) view.findViewById(R.id.valSelWork);
        // Arguments are minimum, maximum, initial value, key, label, input mode and activity; work
        // time has a minimum of 1 while the other time selectors allow 0.
        workSelector.setup(1, MyApplication.getAppContext().getResources().getInteger(R.integer.interval_max_value), settings.getWorkTime(), "work", getString(R.string.label_work), ValueSelector.InputMode.TIME, getActivity());
        restSelector = (ValueSelector) view.findViewById(R.id.valSelRest);
        restSelector.setup(0, MyApplication.getAppContext().getResources().getInteger(R.integer.interval_max_value), settings.getRestTime(), "rest", getString(R.string.label_rest), ValueSelector.InputMode.TIME, getActivity());
        intervalsSelector = (ValueSelector) view.findViewById(R.id.valSelIntervals);
        intervalsSelector.setup(1, settings.getMaxIntervals(), settings.getIntervals(), "intervals", getString(R.string.label_intervals), ValueSelector.InputMode.NUMBER, getActivity());
        setsSelector = (ValueSelector) view.findViewById(R.id.valSelSets);
        // Sets start at a minimum of 2, unlike intervals at 1; both maxima come from settings
        // rather than the shared integer resource.
        setsSelector.setup(2, settings.getMaxSets(), settings.getSets(), "sets", getString(R.string.label_sets), ValueSelector.InputMode.NUMBER, getActivity());
        breakSelector = (ValueSelector) view.findViewById(R.id.valSelBreak);
        breakSelector.setup(0, MyApplication.getAppContext().getResources().getInteger(R.integer.interval_max_value), settings.getBreakTime(), "break", getString(R.string.label_break), ValueSelector.InputMode.TIME, getActivity());
        warmupSelector = (ValueSelector) view.findViewById(R.id.valSelWarmup);
        warmupSelector.setup(0, MyApplication.getAppContext().getResources().getInteger(R.integer.interval_max_value), settings.getWarmupTime(), "warmup", getString(R.string.label_warmup), ValueSelector.InputMode.TIME, getActivity());
        cooldownSelector = (ValueSelector) view.findViewById(R.id.valSelCooldown);
        cooldownSelector.setup(0, MyApplication.getAppContext().getResources().getInteger(R.integer.interval_max_value), settings.getCooldownTime(), "cooldown", getString(R.string.label_cooldown), ValueSelector.InputMode.TIME, getActivity());
        prepareSelector = (ValueSelector) view.findViewById(R.id.valSelPrepare);
        prepareSelector.setup(0, MyApplication.getAppContext().getResources().getInteger(R.integer.interval_max_value), settings.getPrepareTime(), "prepare", getString(R.string.label_prepare), ValueSelector.InputMode.TIME, getActivity());


        // These buttons, their wrapping layouts and child images are restyled on every
        // refreshViews call.
        warmupCooldownButton = (Button) view.findViewById(R.id.addWarmupCooldown);
        warmupCooldownLayout = (RelativeLayout) view.findViewById(R.id.addWarmupCooldownLayout);
        setsButton = (Button) view.findViewById(R.id.addSets);
        setsLayout = (RelativeLayout) view.findViewById(R.id.addSetsLayout);

        warmupCooldownChild = (ImageView) view.findViewById(R.id.addWarmupCooldownChild);
        setsChild = (ImageView) view.findViewById(R.id.addSetsChild);


        //Set basic onClickListeners
        setsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleSets();
            }
        });

        warmupCooldownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleWarmupCooldown();
            }
        });
        // refreshViews must run after all selectors and buttons above are bound, since it touches
        // each of them.
        preview.refreshVisibility();
        refreshViews();
        return view;
    }

    /**
     * Walks the view tree depth-first and gives each non-EditText, non-ImageView view a touch
     * listener. Skipping EditText keeps taps on input fields from closing the keyboard. Any touch
     * listener previously set on a covered view is replaced.
     */
    public void hideKeyboardOnTouch(View viewIn) {
        if (!(viewIn instanceof EditText) && !(viewIn instanceof ImageView)) {
            viewIn.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(v);
                    AppUtils.clearFocus(getActivity());
                    // Returning false leaves the touch unconsumed, so the view's normal click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        //If viewIn is a container, also apply to all its children.
        if (viewIn instanceof ViewGroup) {
            // Only children present at call time are covered; views added later get no listener.
            for (int i = 0; i < ((ViewGroup) viewIn).getChildCount(); i++) {
                View innerView = ((ViewGroup) viewIn).getChildAt(i);
                hideKeyboardOnTouch(innerView);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With no active timer at attach time the fragment never observes and update is never
        // called; onDetach mirrors this with deleteObserver.
        if (MyApplication.getActiveTimer() != null) {
            MyApplication.getActiveTimer().addObserver(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (MyApplication.getActiveTimer() != null) {
            MyApplication.getActiveTimer().deleteObserver(this);
        }
    }

    /**
     * Converts density-independent pixels to pixels, e.g. 106 dp at density 2.0 gives 212.0;
     * callers truncate with an int cast.
     */
    public float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * One flag, isCooldownEnabled, controls both the warmup and the cooldown selectors together.
     */
    public void toggleWarmupCooldown() {
        if (settings.isCooldownEnabled()) {
            settings.setCooldownEnabled(false);
        } else {
            settings.setCooldownEnabled(true);
        }
        refreshViews();

    }

    public void toggleSets() {
        if (settings.isSetsEnabled()) {
            settings.setSetsEnabled(false);
        } else {
            settings.setSetsEnabled(true);
            // On enabling, the selector's current value is written back under the "sets" key, so
            // the stored set count matches what was shown before refreshViews reads it back.
            settings.setByKey("sets", setsSelector.getValue());
        }
        refreshViews();
    }


    private void refreshViews() {


        // Intervals and sets are pushed from settings to the selectors on every refresh, so they
        // show stored values after a toggle or an observed change.
        intervalsSelector.setValue(settings.getIntervals());
        setsSelector.setValue(settings.getSets());


        // Enabled shows the two selectors, replaces the add icon and label with a bare clear icon,
        // pins the layout to 106 by 40 dp and shows the tinted child image; disabled reverses all
        // of it with wrap-content sizing.
        if (settings.isCooldownEnabled()) {
            warmupSelector.setVisibility(View.VISIBLE);
            cooldownSelector.setVisibility(View.VISIBLE);
            warmupCooldownButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_white_24dp, 0, 0, 0);
            // Index 0 is the left compound drawable just set on the line above, so the tint
            // applies to the new icon.
            AppUtils.tintDrawable(warmupCooldownButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
            warmupCooldownButton.setText("");
            // The existing LayoutParams object is changed in place rather than replaced.
            warmupCooldownLayout.getLayoutParams().height = (int) dpToPx(MyApplication.getAppContext(), 106);
            warmupCooldownLayout.getLayoutParams().width = (int) dpToPx(MyApplication.getAppContext(), 40);
            warmupCooldownChild.setColorFilter(AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics), PorterDuff.Mode.SRC_IN);
            warmupCooldownChild.setVisibility(View.VISIBLE);
        } else {
            warmupSelector.setVisibility(View.GONE);
            cooldownSelector.setVisibility(View.GONE);
            warmupCooldownButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_circle_white_24dp, 0, 0, 0);
            AppUtils.tintDrawable(warmupCooldownButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
            warmupCooldownButton.setText(MyApplication.getAppContext().getResources().getString(R.string.button_add_warmup_cooldown));
            warmupCooldownLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            warmupCooldownLayout.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            warmupCooldownChild.setVisibility(View.GONE);
        }
        // Same pattern as warmup/cooldown, applied to the sets and break selectors.
        if (settings.isSetsEnabled()) {
            setsSelector.setVisibility(View.VISIBLE);
            breakSelector.setVisibility(View.VISIBLE);
            setsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_white_24dp, 0, 0, 0);
            AppUtils.tintDrawable(setsButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));

            setsButton.setText("");

            setsLayout.getLayoutParams().height = (int) dpToPx(MyApplication.getAppContext(), 106);
            setsLayout.getLayoutParams().width = (int) dpToPx(MyApplication.getAppContext(), 40);
            setsChild.setColorFilter(AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics), PorterDuff.Mode.SRC_IN);
            setsChild.setVisibility(View.VISIBLE);
        } else {
            setsSelector.setVisibility(View.GONE);
            breakSelector.setVisibility(View.GONE);
            setsButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_circle_white_24dp, 0, 0, 0);
            AppUtils.tintDrawable(setsButton.getCompoundDrawables()[0], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));

            setsButton.setText(MyApplication.getAppContext().getResources().getString(R.string.button_add_sets));

            setsLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            setsLayout.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            setsChild.setVisibility(View.GONE);
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        // Both arguments are ignored; every notification redraws from the current settings and
        // then refreshes the preview.
        refreshViews();
        preview.refreshVisibility();
    }
}

/*
 * Holds one public final field per view of the countdown screen, shared by the two layout variants
 * CountdownBindingImpl and CountdownBindingAltImpl. Each subclass maps its own layout into an
 * array and passes the cast views in this constructor's parameter order, so callers use the same
 * fields whichever layout was inflated. A guideline missing from the inflated variant arrives as
 * null: horizMiddle3Guideline in the alternate layout, and vertMiddle2Guideline and
 * vertMiddle3Guideline in the other. The variable and field-change hooks decline every call, and
 * the subclasses keep the dirty state.
 */
package binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.selroza.countdown.CountdownCircle;
import com.selroza.countdown.IntervalsIndicator;
import com.selroza.countdown.ProgressBar;

/**
 * Extends ViewDataBinding, which takes the binding component, root view and observed local field
 * count. The rebind methods executeBindings, hasPendingBindings and invalidateAll are left to the
 * subclasses.
 */
public abstract class CountdownBindingBase extends ViewDataBinding {
    public final ConstraintLayout bottomLineLayout; // bottomLine
    public final ImageButton musicSkipButton; // btnMusicSkip
    public final ImageButton nextButton;
    public final ImageButton pauseButton;
    public final ImageButton playVideoButton;
    public final ImageButton prevButton;
    public final ImageButton replayButton;
    public final ImageButton soundButton;
    public final TextView soundText; // btnSoundText
    public final ImageButton closeButton; // button_close
    public final ConstraintLayout buttonsLayout; // buttons
    public final CountdownCircle countdownCircle; // countdownView
    public final TextView currentIntervalText; // currentInterval
    public final TextView currentLabelText; // currentLabel
    public final TextView currentSetText; // currentSet
    public final TextView currentStateText; // currentState
    /**
     * This is the same view as the root; both subclasses fill it from slot 0 of their mapped array
     * and clear its plain tag.
     */
    public final ConstraintLayout rootLayout;   // root view
    public final Guideline horizBottomGuideline; // guidelineHorizBottom
    public final Guideline horizMiddleGuideline; // guidelineHorizMiddle
    public final Guideline horizMiddle1Guideline; // guidelineHorizMiddle1
    public final Guideline horizMiddle2Guideline; // guidelineHorizMiddle2
    /**
     * Null when the alternate layout is inflated, since that layout has no guidelineHorizMiddle3,
     * so callers must allow for null.
     */
    public final Guideline horizMiddle3Guideline; // guidelineHorizMiddle3
    public final Guideline horizTopGuideline; // guidelineHorizTop
    public final Guideline vertEndGuideline; // guidelineVertEnd
    public final Guideline vertMiddleGuideline; // guidelineVertMiddle
    /**
     * Null when the CountdownBindingImpl layout is inflated, since that layout has no
     * guidelineVertMiddle2.
     */
    public final Guideline vertMiddle2Guideline; // guidelineVertMiddle2
    /**
     * Also null for the CountdownBindingImpl layout, which has no guidelineVertMiddle3.
     */
    public final Guideline vertMiddle3Guideline; // guidelineVertMiddle3
    public final Guideline vertStartGuideline; // guidelineVertStart
    public final IntervalsIndicator intervalsIndicator; // intervalsIndicator
    public final ConstraintLayout intervalsSetsLayout; // intervalsSets
    public final TextView nextText; // nextText
    public final ProgressBar progressBar; // progrssBar
    public final TextView elapsedTimeText; // textElapsedTime
    public final TextView totalTimeText; // textTotalTime
    public final TextView timeRemainingText; // timeRemaining
    public final LinearLayout touchToPauseLayout; // touch_screen_to_pause_linear_layout



    /**
     * Every view parameter is stored as given, so a view the layout lacks stays null. The
     * parameter order is the contract both subclasses' casts follow. Many parameters share a type,
     * so reordering them without updating both super(...) calls would compile but silently put
     * views in the wrong fields.
     */
    protected CountdownBindingBase(Object bindingComponent, View view, int localFieldCount,
                                   ConstraintLayout bottomLineLayout, ImageButton musicSkipButton, ImageButton nextButton,
                                   ImageButton pauseButton, ImageButton playVideoButton,
                                   ImageButton prevButton, ImageButton replayButton, ImageButton soundButton,
                                   TextView soundText, ImageButton closeButton,
                                   ConstraintLayout buttonsLayout, CountdownCircle countdownCircle,
                                   TextView currentIntervalText, TextView currentLabelText, TextView currentSetText,
                                   TextView currentStateText,
                                   ConstraintLayout rootLayout,
                                   Guideline horizBottomGuideline, Guideline horizMiddleGuideline, Guideline horizMiddle1Guideline,
                                   Guideline horizMiddle2Guideline, Guideline horizMiddle3Guideline, Guideline horizTopGuideline,
                                   Guideline vertEndGuideline, Guideline vertMiddleGuideline, Guideline vertMiddle2Guideline,
                                   Guideline vertMiddle3Guideline, Guideline vertStartGuideline, IntervalsIndicator intervalsIndicator,
                                   ConstraintLayout intervalSetsLayout, TextView nextText, ProgressBar progressBar,
                                   TextView elapsedTimeText, TextView totalTimeText, TextView timeRemainingText,
                                   LinearLayout touchToPauseLayout) {
        // bindingComponent, view and localFieldCount go to the superclass unchanged; both
        // subclasses pass 0.
        super(bindingComponent, view, localFieldCount);
        // The fields are final and set only here, so the view references never change for the life
        // of the binding.
        this.bottomLineLayout = bottomLineLayout;
        this.musicSkipButton = musicSkipButton;
        this.nextButton = nextButton;
        this.pauseButton = pauseButton;
        this.playVideoButton = playVideoButton;
        this.prevButton = prevButton;
        this.replayButton = replayButton;
        this.soundButton = soundButton;
        this.soundText = soundText;
        this.closeButton = closeButton;
        this.buttonsLayout = buttonsLayout;
        this.countdownCircle = countdownCircle;
        this.currentIntervalText = currentIntervalText;
        this.currentLabelText = currentLabelText;
        this.currentSetText = currentSetText;
        this.currentStateText = currentStateText;
        this.rootLayout = rootLayout;
        this.horizBottomGuideline = horizBottomGuideline;
        this.horizMiddleGuideline = horizMiddleGuideline;
        this.horizMiddle1Guideline = horizMiddle1Guideline;
        this.horizMiddle2Guideline = horizMiddle2Guideline;
        this.horizMiddle3Guideline = horizMiddle3Guideline;
        this.horizTopGuideline = horizTopGuideline;
        this.vertEndGuideline = vertEndGuideline;
        this.vertMiddleGuideline = vertMiddleGuideline;
        this.vertMiddle2Guideline = vertMiddle2Guideline;
        this.vertMiddle3Guideline = vertMiddle3Guideline;
        this.vertStartGuideline = vertStartGuideline;
        this.intervalsIndicator = intervalsIndicator;
        this.intervalsSetsLayout = intervalSetsLayout;
        this.nextText = nextText;
        this.progressBar = progressBar;
        this.elapsedTimeText = elapsedTimeText;
        this.totalTimeText = totalTimeText;
        this.timeRemainingText = timeRemainingText;
        this.touchToPauseLayout = touchToPauseLayout;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Neither layout variant declares variables, so no id is taken.
        return false;
    }

    /**
     * Both subclasses pass a localFieldCount of 0, so no local field is registered that could
     * trigger this hook.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is bound, so no change is handled.
        return false;
    }
}

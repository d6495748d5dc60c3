/*
 * Binds the main countdown screen layout to the typed view fields of CountdownBindingBase. The
 * public constructor has mapBindings fill a 34-slot array using VIEW_ID_MAP, and the private
 * constructor casts each slot into the matching base parameter and then marks the binding dirty.
 * No values are bound, so a single dirty flag is the only state: markDirty() and invalidateAll()
 * set it, executeBindings() clears it, and hasPendingBindings() reports it. This layout has
 * guidelineHorizMiddle3 but lacks the two extra vertical guidelines of CountdownBindingAltImpl.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import com.selroza.R;
import com.selroza.countdown.CountdownCircle;
import com.selroza.countdown.IntervalsIndicator;
import com.selroza.countdown.ProgressBar;

public class CountdownBindingImpl extends CountdownBindingBase {
    /**
     * Gives slots 1 through 33, and slot 0 is read as the root layout. The numbering differs from
     * CountdownBindingAltImpl: for example, guidelineHorizMiddle is 2 here but 3 there, so indexes
     * cannot be copied between the two.
     */
    private static final SparseIntArray VIEW_ID_MAP;
    /**
     * Starts at -1 so the binding counts as dirty before the first pass; executeBindings() clears it and
     * markDirty() sets it to 1.
     */
    private long dirtyFlags = -1L;

    public CountdownBindingImpl(DataBindingComponent component, View view) {
        // 34 is the array length: the highest mapped slot, 33 for textTotalTime, plus one. A new
        // view id numbered past 33 needs this count raised as well.
        this(component, view, mapBindings(component, view, 34, null, VIEW_ID_MAP));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is written to views, so a pass only resets the flag and hasPendingBindings()
            // turns false.
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads under the same lock that markDirty() and executeBindings() use to write, so a
            // change made on another thread is seen.
            return dirtyFlags != 0L;
        }
    }

    /**
     * Sets the flag under the lock but calls requestRebind() outside it, so requestRebind() can run without holding this
     * monitor.
     */
    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        // One flag covers the whole binding, so full invalidation is just markDirty().
        markDirty();
    }

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.guidelineHorizTop, 1);
        VIEW_ID_MAP.put(R.id.guidelineHorizMiddle, 2);
        VIEW_ID_MAP.put(R.id.guidelineHorizMiddle1, 3);
        VIEW_ID_MAP.put(R.id.guidelineHorizMiddle2, 4);
        VIEW_ID_MAP.put(R.id.guidelineHorizMiddle3, 5);
        VIEW_ID_MAP.put(R.id.guidelineHorizBottom, 6);
        VIEW_ID_MAP.put(R.id.guidelineVertStart, 7);
        VIEW_ID_MAP.put(R.id.guidelineVertMiddle, 8);
        VIEW_ID_MAP.put(R.id.guidelineVertEnd, 9);
        VIEW_ID_MAP.put(R.id.touch_screen_to_pause_linear_layout, 10);
        VIEW_ID_MAP.put(R.id.button_close, 11);
        VIEW_ID_MAP.put(R.id.intervalsSets, 12);
        VIEW_ID_MAP.put(R.id.currentInterval, 13);
        VIEW_ID_MAP.put(R.id.currentSet, 14);
        VIEW_ID_MAP.put(R.id.countdownView, 15);
        VIEW_ID_MAP.put(R.id.intervalsIndicator, 16);
        VIEW_ID_MAP.put(R.id.timeRemaining, 17);
        VIEW_ID_MAP.put(R.id.btnPlayVideo, 18);
        VIEW_ID_MAP.put(R.id.btnMusicSkip, 19);
        VIEW_ID_MAP.put(R.id.nextText, 20);
        VIEW_ID_MAP.put(R.id.currentLabel, 21);
        VIEW_ID_MAP.put(R.id.buttons, 22);
        VIEW_ID_MAP.put(R.id.btnReplay, 23);
        VIEW_ID_MAP.put(R.id.btnPrev, 24);
        VIEW_ID_MAP.put(R.id.btnPause, 25);
        VIEW_ID_MAP.put(R.id.btnNext, 26);
        VIEW_ID_MAP.put(R.id.btnSound, 27);
        VIEW_ID_MAP.put(R.id.btnSoundText, 28);
        VIEW_ID_MAP.put(R.id.progrssBar, 29);
        VIEW_ID_MAP.put(R.id.bottomLine, 30);
        VIEW_ID_MAP.put(R.id.textElapsedTime, 31);
        VIEW_ID_MAP.put(R.id.currentState, 32);
        VIEW_ID_MAP.put(R.id.textTotalTime, 33);
    }

    // The constructor marks the whole binding dirty.
    private CountdownBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Each cast index must match VIEW_ID_MAP; for example btnMusicSkip maps to 19, so
        // bindings[19] fills musicSkipButton.
        super(bindingComponent, view, 0,
                (ConstraintLayout) bindings[30],
                (ImageButton) bindings[19],
                (ImageButton) bindings[26],
                (ImageButton) bindings[25],
                (ImageButton) bindings[18],
                (ImageButton) bindings[24],
                (ImageButton) bindings[23],
                (ImageButton) bindings[27],
                (TextView) bindings[28],
                (ImageButton) bindings[11],
                (ConstraintLayout) bindings[22],
                (CountdownCircle) bindings[15],
                (TextView) bindings[13],
                (TextView) bindings[21],
                (TextView) bindings[14],
                (TextView) bindings[32],
                (ConstraintLayout) bindings[0],
                (Guideline) bindings[6],
                (Guideline) bindings[2],
                (Guideline) bindings[3],
                (Guideline) bindings[4],
                (Guideline) bindings[5],
                (Guideline) bindings[1],
                (Guideline) bindings[9],
                (Guideline) bindings[8],
                null,
                null,
                (Guideline) bindings[7],
                (IntervalsIndicator) bindings[16],
                (ConstraintLayout) bindings[12],
                (TextView) bindings[20],
                (ProgressBar) bindings[29],
                (TextView) bindings[31],
                (TextView) bindings[33],
                (TextView) bindings[17],
                (LinearLayout) bindings[10]);

        // The root must be a ConstraintLayout in slot 0, and every mapped view must have the cast
        // type above, or construction throws ClassCastException. An empty slot 0 would throw at
        // setTag. After mapping, the root's plain tag is cleared and setRootTag records this
        // binding on it.
        rootLayout.setTag(null);
        setRootTag(view);
        // This runs last, so the first requested rebind sees a fully built binding.
        markDirty();
    }
}

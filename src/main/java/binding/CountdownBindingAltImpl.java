/*
 * Binds the alternate countdown screen layout to the typed view fields of CountdownBindingBase. A
 * static map gives each view id a slot index. The public constructor has mapBindings fill a
 * 35-slot array from the inflated view tree, and the private constructor casts each slot into the
 * matching base constructor parameter. No data is bound, so the only runtime state is one dirty
 * flag: construction and invalidateAll() set it through markDirty(), executeBindings() clears it,
 * and hasPendingBindings() reports it. Unlike CountdownBindingImpl, this layout has no
 * guidelineHorizMiddle3 but has two extra vertical guidelines.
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

public class CountdownBindingAltImpl extends CountdownBindingBase {
    /**
     * Maps view ids to slots 1 through 34, and no id maps to 0 because the private constructor
     * reads slot 0 as the root layout. The numbering differs from CountdownBindingImpl's map, so
     * indexes cannot be copied between the two classes.
     */
    private static final SparseIntArray VIEW_ID_MAP;
    /**
     * Starts at -1 so the binding counts as dirty before the first pass; executeBindings() clears it and
     * markDirty() sets it to 1.
     */
    private long dirtyFlags = -1L;

    public CountdownBindingAltImpl(DataBindingComponent component, View view) {
        // 35 is the length of the array mapBindings fills: the highest mapped slot, 34 for
        // textTotalTime, plus one. A view added to VIEW_ID_MAP past 34 needs this count raised as
        // well.
        this(component, view, mapBindings(component, view, 35, null, VIEW_ID_MAP));
    }

    @Override
    protected void executeBindings() {
        // No expression is bound to any view, so a pass only resets the flag, and
        // hasPendingBindings() returns false until markDirty() runs again.
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
        // A single flag covers the whole binding, so full invalidation is the same as markDirty().
        markDirty();
    }

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.guidelineHorizTop, 1);
        VIEW_ID_MAP.put(R.id.guidelineHorizMiddle1, 2);
        VIEW_ID_MAP.put(R.id.guidelineHorizMiddle, 3);
        VIEW_ID_MAP.put(R.id.guidelineHorizMiddle2, 4);
        VIEW_ID_MAP.put(R.id.guidelineHorizBottom, 5);
        VIEW_ID_MAP.put(R.id.guidelineVertStart, 6);
        VIEW_ID_MAP.put(R.id.guidelineVertMiddle, 7);
        VIEW_ID_MAP.put(R.id.guidelineVertMiddle2, 8);
        VIEW_ID_MAP.put(R.id.guidelineVertMiddle3, 9);
        VIEW_ID_MAP.put(R.id.guidelineVertEnd, 10);
        VIEW_ID_MAP.put(R.id.touch_screen_to_pause_linear_layout, 11);
        VIEW_ID_MAP.put(R.id.button_close, 12);
        VIEW_ID_MAP.put(R.id.intervalsSets, 13);
        VIEW_ID_MAP.put(R.id.currentInterval, 14);
        VIEW_ID_MAP.put(R.id.currentSet, 15);
        VIEW_ID_MAP.put(R.id.countdownView, 16);
        VIEW_ID_MAP.put(R.id.intervalsIndicator, 17);
        VIEW_ID_MAP.put(R.id.timeRemaining, 18);
        VIEW_ID_MAP.put(R.id.btnPlayVideo, 19);
        VIEW_ID_MAP.put(R.id.btnMusicSkip, 20);
        VIEW_ID_MAP.put(R.id.nextText, 21);
        VIEW_ID_MAP.put(R.id.currentLabel, 22);
        VIEW_ID_MAP.put(R.id.buttons, 23);
        VIEW_ID_MAP.put(R.id.btnReplay, 24);
        VIEW_ID_MAP.put(R.id.btnPrev, 25);
        VIEW_ID_MAP.put(R.id.btnPause, 26);
        VIEW_ID_MAP.put(R.id.btnNext, 27);
        VIEW_ID_MAP.put(R.id.btnSound, 28);
        VIEW_ID_MAP.put(R.id.btnSoundText, 29);
        VIEW_ID_MAP.put(R.id.progrssBar, 30);
        VIEW_ID_MAP.put(R.id.bottomLine, 31);
        VIEW_ID_MAP.put(R.id.textElapsedTime, 32);
        VIEW_ID_MAP.put(R.id.currentState, 33);
        VIEW_ID_MAP.put(R.id.textTotalTime, 34);
    }

    // The constructor marks the whole binding dirty.
    private CountdownBindingAltImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Indexes follow this class's map; for example bottomLine maps to 31, so bindings[31] fills
        // bottomLineLayout.
        super(bindingComponent, view, 0,
                (ConstraintLayout) bindings[31],
                (ImageButton) bindings[20],
                (ImageButton) bindings[27],
                (ImageButton) bindings[26],
                (ImageButton) bindings[19],
                (ImageButton) bindings[25],
                (ImageButton) bindings[24],
                (ImageButton) bindings[28],
                (TextView) bindings[29],
                (ImageButton) bindings[12],
                (ConstraintLayout) bindings[23],
                (CountdownCircle) bindings[16],
                (TextView) bindings[14],
                (TextView) bindings[22],
                (TextView) bindings[15],
                (TextView) bindings[33],
                (ConstraintLayout) bindings[0],
                (Guideline) bindings[5],
                (Guideline) bindings[3],
                (Guideline) bindings[2],
                (Guideline) bindings[4],
                null,
                (Guideline) bindings[1],
                (Guideline) bindings[10],
                (Guideline) bindings[7],
                (Guideline) bindings[8],
                (Guideline) bindings[9],
                (Guideline) bindings[6],
                (IntervalsIndicator) bindings[17],
                (ConstraintLayout) bindings[13],
                (TextView) bindings[21],
                (ProgressBar) bindings[30],
                (TextView) bindings[32],
                (TextView) bindings[34],
                (TextView) bindings[18],
                (LinearLayout) bindings[11]);

        // The root must be a ConstraintLayout in slot 0, and every mapped view must have the cast
        // type used above, or construction throws ClassCastException. After mapping, the root's
        // plain tag is cleared and setRootTag records this binding on the root view.
        rootLayout.setTag(null);
        setRootTag(view);
        // This runs last, so the first requested rebind sees a binding whose fields are all
        // assigned.
        markDirty();
    }
}

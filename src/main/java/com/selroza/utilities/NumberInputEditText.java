/*
 * Numeric text field owned by a ValueSelector. setValueSelector installs listeners that commit the
 * text through parseInput when focus is lost or on IME Done/Next, force focus and keyboard on
 * touch, and block the text-selection action menu. Selection always covers the whole value, so
 * typing replaces it. Key handling and the listeners need valueSelector set first; setSelection
 * alone survives its absence by recording the exception and selecting nothing.
 */
package com.selroza.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selroza.timerSetup.ValueSelector;

import app.util2.AppUtils;

public class NumberInputEditText extends AppCompatEditText {

    ValueSelector valueSelector;

    public NumberInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueSelector(ValueSelector valueSelector) {
        this.valueSelector = valueSelector;

        setOnEditorActionListener(new ImeActionHandler());
        this.setOnTouchListener(new FocusOnTouchListener());
        setOnFocusChangeListener(new CommitOnFocusLostListener());

        // No clipboard
        setCustomSelectionActionModeCallback(new NoOpActionModeCallback());
    }

    //Swallows the enter key so it is not passed on to the parent class.
    //A minus key toggles the sign when negative values are allowed.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            // The minus key is consumed even when negatives are not allowed, so it never reaches
            // the text; when allowed it only flips the sign through the selector.
            if (valueSelector.getMinValue() < 0) {
                valueSelector.toggleNegativeSign();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Clear focus when back is released
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clearFocus();

            }
        }
        return super.onKeyPreIme(keyCode, event);
    }


    @Override
    public void setSelection(int index) {
        // The index argument is ignored and the range runs from 0 to the length of the selector's
        // value as text, e.g. value -15 gives "-15" and selects 0 to 3.
        int selectionEndPosition = 0;
        try {
            selectionEndPosition = Integer.toString(valueSelector.getValue()).length();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        super.setSelection(0, selectionEndPosition); // Always selects the whole value

    }


    private class FocusOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true consumes the touch, so the default tap-to-place-cursor handling never
            // runs and selection stays whole.
            v.requestFocus();
            AppUtils.showKeyboard(v);
            return true;
        }
    }

    private class CommitOnFocusLostListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // Losing focus commits whatever was typed, so leaving the field without pressing
                // Done still updates the selector.
                valueSelector.parseInput();
            }
        }
    }

    private class ImeActionHandler implements OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                valueSelector.parseInput();
                valueSelector.clearFocus();
                AppUtils.hideKeyboard(v);
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Next commits and moves focus to the selector's seconds field instead of default
                // focus traversal.
                valueSelector.parseInput();
                valueSelector.getValueTextViewSeconds().requestFocus();
                return true;
            }
            return false;
        }
    }

    private class NoOpActionModeCallback implements ActionMode.Callback {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false cancels the action mode, so no cut, copy or paste menu appears.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
}

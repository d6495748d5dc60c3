/*
 * Text field that shows a trailing clear or delete icon based on focus, content and DeletableMode,
 * and acts when that icon is tapped. init installs the field as its own touch, focus and text
 * listener through super. The overridden setOnTouchListener and setOnFocusChangeListener then
 * store outside listeners, which are called after the field's own handling. focusAndShowKeyboard
 * sets pendingFocus so the keyboard appears only once the window has focus; onWindowFocusChanged
 * checks this again.
 */
package com.selroza.utilities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

public class ClearableEditText extends TextInputEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Width of the tappable icon zone measured in from the right padding edge, e.g. 24 dp at
     * density 3 is 72 px.
     */
    final int iconWidth = (int) AppUtils.dpToPx(MyApplication.getAppContext(), 24);
    private DeletableMode mode;
    private DeleteListener deleteListener;
    private OnFocusChangeListener userFocusListener;
    private OnTouchListener userTouchListener;
    private IconType iconType;
    private boolean pendingFocus = false;

    private void applyPendingFocus() {
        // The flag is cleared once window focus exists even if this field lost focus meanwhile, so
        // the keyboard is shown at most once and only while still focused.
        if (hasWindowFocus() && pendingFocus) {
            if (isFocused()) {
                AppUtils.showKeyboard(this);
            }
            pendingFocus = false;
        }
    }

    /**
     * Request focus + show keyboard - but only once window focus has been received.
     */
    public void focusAndShowKeyboard() {
        requestFocus();
        pendingFocus = true;
        applyPendingFocus();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mode = DeletableMode.NORMAL;
        // super is called directly because the overrides below would store this object as the
        // outside listener instead of installing it.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * Index 2 is the right-hand compound drawable; iconType records the choice so onTouch knows
     * what a tap on the icon means.
     */
    private void setIcon(IconType type) {
        switch (type) {
            case NONE:
                this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case CLEAR:
                this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_white_24dp, 0);
                if (getCompoundDrawables()[2] != null) {
                    AppUtils.tintDrawable(getCompoundDrawables()[2], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
                }
                break;
            case DELETE:
                this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_delete_white_24dp, 0);
                if (getCompoundDrawables()[2] != null) {
                    AppUtils.tintDrawable(getCompoundDrawables()[2], AppUtils.getThemeColor(getContext(), R.attr.tertiaryGraphics));
                }
                break;
        }
        iconType = type;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus with text shows CLEAR and puts the cursor at the end; gaining focus while
        // empty in DELETABLE mode shows DELETE; anything else, including losing focus, removes the
        // icon.
        if (hasFocus && getText().length() > 0) {
            setIcon(IconType.CLEAR);
            setSelection(getText().length());
        } else if (hasFocus && getText().length() == 0 && mode == DeletableMode.DELETABLE) {
            setIcon(IconType.DELETE);
        } else {
            setIcon(IconType.NONE);
        }

        if (userFocusListener != null) {
            userFocusListener.onFocusChange(v, hasFocus);
        }
    }

    //Swallows the enter key so it is not passed on to the parent class.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Clear focus when back is released
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Acts on release only and still passes the event to super, so the system back
            // handling for the keyboard continues.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clearFocus();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only focused edits update the icon, so text set while unfocused leaves it hidden.
        if (isFocused()){
            setIcon(s.length() > 0
                    ? IconType.CLEAR
                    : (mode == DeletableMode.DELETABLE ? IconType.DELETE : IconType.NONE));
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hit test on release: with width 500, right padding 16 and iconWidth 72, x above 412
        // counts as the icon. CLEAR empties the text and consumes the touch; DELETE needs a
        // DeleteListener set and returns false so normal touch handling still runs.
        if ((int) event.getX() > getWidth() - getPaddingRight() - iconWidth && event.getAction() == MotionEvent.ACTION_UP) {
            if (this.iconType == IconType.CLEAR) {
                getText().clear();
                return true;
            } else if (this.iconType == IconType.DELETE) {
                deleteListener.onDelete();
                return false;
            }
        }

        // Outside the icon, the stored outside listener decides; without one the touch is left
        // unconsumed for default EditText handling.
        return userTouchListener != null && userTouchListener.onTouch(v, event);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        applyPendingFocus();
    }

    //Notified when the delete icon is tapped.
    public interface DeleteListener {
        void onDelete();
    }

    public enum IconType {CLEAR, DELETE, NONE}

    public enum DeletableMode {NORMAL, DELETABLE}

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setDeletableMode(DeletableMode mode) {
        this.mode = mode;
    }

    /**
     * Overridden so outside code cannot replace the internal focus handling; its listener is
     * forwarded from onFocusChange.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        userFocusListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }
}

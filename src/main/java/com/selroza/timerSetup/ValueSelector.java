package com.selroza.timerSetup;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selroza.R;
import com.selroza.general.MyApplication;
import com.selroza.utilities.NumberInputEditText;

import java.util.Locale;

/**
 * Number picker with a title, minus and plus buttons and a typed value. In TIME mode the value is
 * seconds, shown as minutes and two-digit seconds in two fields; in NUMBER mode it is one count.
 * The value stays between the minimum and maximum given to setup, and every change made here is
 * written to the shared timer with IntervalTimer.setByKey under the selector's key. setValue only
 * shows a value, it writes nothing back.
 */
public class ValueSelector extends LinearLayout {

    public enum InputMode {
        TIME,
        NUMBER,
    }

    private TextView titleView;
    private NumberInputEditText valueTextView;          // minutes in TIME mode, the count otherwise
    private NumberInputEditText valueTextViewSeconds;   // seconds, TIME mode only
    private TextView separatorView;
    private View minusButton;
    private View plusButton;

    private int minValue = 0;
    /**
     * Until setup is called, the range is 0 to Integer.MAX_VALUE, so any negative value becomes 0.
     */
    private int maxValue = Integer.MAX_VALUE;
    private int value = 0;
    private String key;
    private InputMode inputMode = InputMode.NUMBER;
    private Activity activity;

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.timer_setup_value_selector, this);
        titleView = (TextView) findViewById(R.id.valueSelectorTitle);
        valueTextView = (NumberInputEditText) findViewById(R.id.valueSelectorValue);
        valueTextViewSeconds = (NumberInputEditText) findViewById(R.id.valueSelectorSeconds);
        separatorView = (TextView) findViewById(R.id.valueSelectorSeparator);
        minusButton = findViewById(R.id.valueSelectorMinus);
        plusButton = findViewById(R.id.valueSelectorPlus);

        valueTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueTextViewSeconds.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueTextView.setValueSelector(this);
        valueTextViewSeconds.setValueSelector(this);

        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepValue(-1);
            }
        });
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepValue(1);
            }
        });
    }

    /**
     * Sets the range, the starting value, the key the value is written under, the title and the
     * input mode. The activity is used to hide the keyboard when a button is pressed.
     */
    public void setup(int min, int max, int value, String key, String title, InputMode mode, Activity activity) {
        this.minValue = min;
        this.maxValue = max;
        this.key = key;
        this.inputMode = mode;
        this.activity = activity;
        titleView.setText(title);

        boolean time = (mode == InputMode.TIME);
        separatorView.setVisibility(time ? VISIBLE : GONE);
        valueTextViewSeconds.setVisibility(time ? VISIBLE : GONE);
        // In TIME mode "next" on the minutes field moves on to the seconds field.
        valueTextView.setImeOptions(time ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        valueTextViewSeconds.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // setValue rather than commitValue, so setup writes nothing to the timer.
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public int getMinValue() {
        return minValue;
    }

    public NumberInputEditText getValueTextViewSeconds() {
        return valueTextViewSeconds;
    }

    /**
     * Shows the value, kept within the range; nothing is written back.
     */
    public void setValue(int value) {
        this.value = clamp(value);
        showValue();
    }

    /**
     * Reads what was typed into the fields and takes it as the new value. Text that is not a number
     * leaves the value unchanged.
     */
    public void parseInput() {
        // The sign is read from the raw minutes text, because parseDigits drops it. For example,
        // "-2" and "30" in TIME mode give -150.
        String text = valueTextView.getText().toString().trim();
        boolean negative = text.startsWith("-");
        int typed;
        try {
            typed = parseDigits(text);
            if (inputMode == InputMode.TIME) {
                // The seconds may exceed 59. For example, "1" and "75" give 135, which is then
                // shown as 2 and "15".
                typed = typed * 60 + parseDigits(valueTextViewSeconds.getText().toString());
            }
        } catch (NumberFormatException e) {
            showValue();
            return;
        }
        // Clamped in commitValue.
        commitValue(negative ? -typed : typed);
    }

    public void toggleNegativeSign() {
        // The typed text is taken first, so the sign flips what is in the field. For example, 30
        // becomes -30, or 0 when the minimum is 0.
        parseInput();
        commitValue(-value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        valueTextView.setEnabled(enabled);
        valueTextViewSeconds.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        plusButton.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    private void stepValue(int step) {
        // Leaving a field takes what was typed in it first, so the step starts from that value.
        hideKeyboard();
        clearFocus();
        commitValue(value + step);
    }

    private void commitValue(int newValue) {
        int oldValue = value;
        value = clamp(newValue);
        showValue();
        // Written only on a real change, and only with a key and an active timer. A value clamped
        // back to the old one writes nothing.
        if (value != oldValue && key != null && MyApplication.getActiveTimer() != null) {
            MyApplication.getActiveTimer().setByKey(key, value);
        }
    }

    private void showValue() {
        // The sign goes once in front of the minutes. For example, -125 is shown as "-2" and "05".
        int absolute = Math.abs(value);
        String sign = (value < 0) ? "-" : "";
        if (inputMode == InputMode.TIME) {
            valueTextView.setText(sign + (absolute / 60));
            // Locale.US keeps ASCII digits, which are the only digits parseDigits reads back.
            valueTextViewSeconds.setText(String.format(Locale.US, "%02d", absolute % 60));
        } else {
            valueTextView.setText(sign + absolute);
        }
    }

    private int clamp(int newValue) {
        // For example, with a range of 0 to 600, 750 gives 600 and -10 gives 0. If min is greater
        // than max, the result is always min.
        return Math.max(minValue, Math.min(maxValue, newValue));
    }

    private static int parseDigits(String text) {
        // Strips signs, spaces and any separators; text with no digits counts as 0.
        String digits = text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private void hideKeyboard() {
        // Nothing is hidden without an activity from setup or a focused view.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}

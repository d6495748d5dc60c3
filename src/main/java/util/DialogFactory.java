/*
 * Builds an alert dialog from a code and routes its answer to a listener. createDialog keeps the
 * code in the fragment's arguments and the listener in a field; onAttach falls back to the host
 * activity when that field is empty. onCreateDialog chooses the title, message and buttons by code
 * and gives every button a listener from onButton, which maps the pressed button to one callback
 * and sets the answered flag. onDismiss reads that flag so that a dialog closed without a button
 * reports through its own dismiss callback.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selroza.R;

/**
 * The app's confirmation and hint dialogs, picked by a dialog code. Each button calls back the
 * listener given to createDialog; closing the dialog any other way (back, a touch outside, or
 * dismissed by its host) calls the dismiss callback instead, so every close reports exactly once.
 * The callbacks receive this fragment, and the hosts tell the dialogs apart by the tag they were
 * shown with.
 */
public class DialogFactory extends DialogFragment {

    /**
     * Each host implements the callbacks of the dialogs it shows; the others do nothing.
     */
    public interface DialogListener {
        /** Quit (code 0) and discard (code 1): the quit or discard button. */
        default void onQuitDialogQuit(DialogFragment dialog) {}
        /**
         * Called for the cancel button of quit and discard; any button other than the positive one
         * lands here.
         */
        default void onQuitDialogCancel(DialogFragment dialog) {}
        default void onQuitDialogDismiss(DialogFragment dialog) {}

        /** Manufacturer hints and background restriction (codes 3, 4, 6, 7, 11, 12). */
        default void onDialogPositiveClick(DialogFragment dialog) {}
        default void onDialogNeutralClick(DialogFragment dialog) {}

        /** Import confirmation (code 8) and reset of preferences (code 9); also the hints' dismiss. */
        default void onDialogConfirmed(DialogFragment dialog) {}
        /**
         * Cancel button of the import and preference-reset dialogs.
         */
        default void onDialogCancelled(DialogFragment dialog) {}
        default void onDialogDismissed(DialogFragment dialog) {}

        /** Reset of statistics (code 10). */
        default void onDialogReset(DialogFragment dialog) {}
        /**
         * Cancel button of the statistics reset.
         */
        default void onDialogCancel(DialogFragment dialog) {}
        default void onDialogDismiss(DialogFragment dialog) {}
    }

    /**
     * Only these codes have a case in onCreateDialog; any other value is accepted by createDialog
     * but throws once the dialog is built.
     */
    public static final int QUIT = 0;
    public static final int DISCARD = 1;
    /**
     * The four manufacturer codes share one title and set of buttons and differ only in their
     * message.
     */
    public static final int MANUFACTURER_HUAWEI = 3;
    public static final int MANUFACTURER_ONEPLUS = 4;
    public static final int RESTRICTED = 6;
    public static final int RESTRICTED_INSTRUCTIONS = 7;
    public static final int IMPORT_BACKUP = 8;
    public static final int RESET_PREFERENCES = 9;
    public static final int RESET_STATISTICS = 10;
    public static final int MANUFACTURER_XIAOMI = 11;
    public static final int MANUFACTURER_SAMSUNG = 12;

    /**
     * The code lives in the arguments bundle, which the framework restores when it re-creates the
     * fragment.
     */
    private static final String ARG_CODE = "dialogCode";

    /**
     * Held only in a field, so it is null after re-creation until onAttach finds a listening
     * activity.
     */
    private DialogListener listener;
    // Set once a button has answered, so the dismiss that follows is not reported as well.
    private boolean answered;

    /**
     * The framework re-creates the fragment through this constructor, which is why the code must
     * come from the arguments.
     */
    public DialogFactory() {
    }

    public static DialogFragment createDialog(int code, DialogListener listener) {
        DialogFactory dialog = new DialogFactory();
        Bundle args = new Bundle();
        args.putInt(ARG_CODE, code);
        dialog.setArguments(args);
        // The listener is not put in the bundle, so a re-created dialog depends on onAttach to get
        // one back.
        dialog.listener = listener;
        return dialog;
    }

    /**
     * A dialog re-created by the framework has lost its listener; the hosting activity takes over
     * when it is one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof DialogListener) {
            listener = (DialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the fragment was built without createDialog, because then
        // no arguments are set.
        final int code = requireArguments().getInt(ARG_CODE);
        // requireActivity throws if the fragment is no longer attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        switch (code) {
            case QUIT:
                builder.setTitle(R.string.dialog_quit_title)
                        .setMessage(R.string.dialog_quit_message)
                        .setPositiveButton(R.string.dialog_quit, onButton(code))
                        .setNegativeButton(R.string.dialog_cancel, onButton(code));
                break;
            case DISCARD:
                builder.setTitle(R.string.dialog_discard_title)
                        .setMessage(R.string.dialog_discard_message)
                        .setPositiveButton(R.string.action_discard, onButton(code))
                        .setNegativeButton(R.string.dialog_cancel, onButton(code));
                break;
            case MANUFACTURER_HUAWEI:
            case MANUFACTURER_ONEPLUS:
            case MANUFACTURER_XIAOMI:
            case MANUFACTURER_SAMSUNG:
                // The message is picked by a chain of comparisons: code 11 gets the Xiaomi text,
                // and code 12 falls through to the Samsung text.
                builder.setTitle(R.string.dialog_manufacturer_title)
                        .setMessage(code == MANUFACTURER_HUAWEI ? R.string.dialog_manufacturer_huawei
                                : code == MANUFACTURER_ONEPLUS ? R.string.dialog_manufacturer_oneplus
                                : code == MANUFACTURER_XIAOMI ? R.string.dialog_manufacturer_xiaomi
                                : R.string.dialog_manufacturer_samsung)
                        .setPositiveButton(R.string.dialog_ok, onButton(code))
                        .setNeutralButton(R.string.dialog_manufacturer_instructions, onButton(code));
                break;
            case RESTRICTED:
                builder.setTitle(R.string.dialog_restricted_title)
                        .setMessage(R.string.dialog_restricted_message)
                        .setPositiveButton(R.string.dialog_restricted_fix, onButton(code))
                        .setNeutralButton(R.string.dialog_dont_show_again, onButton(code));
                break;
            case RESTRICTED_INSTRUCTIONS:
                builder.setTitle(R.string.dialog_restricted_instructions_title)
                        .setMessage(R.string.dialog_restricted_instructions_message)
                        .setPositiveButton(R.string.dialog_open_settings, onButton(code));
                break;
            case IMPORT_BACKUP:
                builder.setTitle(R.string.dialog_import_title)
                        .setMessage(R.string.dialog_import_message)
                        .setPositiveButton(R.string.dialog_import, onButton(code))
                        .setNegativeButton(R.string.dialog_cancel, onButton(code));
                break;
            case RESET_PREFERENCES:
                builder.setTitle(R.string.dialog_reset_preferences_title)
                        .setMessage(R.string.dialog_reset_preferences_message)
                        .setPositiveButton(R.string.dialog_reset, onButton(code))
                        .setNegativeButton(R.string.dialog_cancel, onButton(code));
                break;
            case RESET_STATISTICS:
                builder.setTitle(R.string.dialog_reset_statistics_title)
                        .setMessage(R.string.dialog_reset_statistics_message)
                        .setPositiveButton(R.string.dialog_reset, onButton(code))
                        .setNegativeButton(R.string.dialog_cancel, onButton(code));
                break;
            default:
                // Reached only for a code that is not one of the constants above, for example 2 or
                // 5.
                throw new IllegalArgumentException("Unknown dialog code " + code);
        }

        // Every button carries a listener from onButton, so each press reports once through the
        // callbacks below.
        return builder.create();
    }

    private DialogInterface.OnClickListener onButton(final int code) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Set before the listener check, so a press without a listener still keeps the
                // dismiss that follows from reporting.
                answered = true;
                if (listener == null) {
                    return;
                }
                // A negative button is neither positive nor neutral, so in each two-button case it
                // takes the else branch.
                boolean positive = which == DialogInterface.BUTTON_POSITIVE;
                boolean neutral = which == DialogInterface.BUTTON_NEUTRAL;
                // The switch repeats the grouping of onCreateDialog, so a new code needs a case in
                // both places.
                switch (code) {
                    case QUIT:
                    case DISCARD:
                        if (positive) {
                            listener.onQuitDialogQuit(DialogFactory.this);
                        } else {
                            listener.onQuitDialogCancel(DialogFactory.this);
                        }
                        break;
                    case IMPORT_BACKUP:
                    case RESET_PREFERENCES:
                        if (positive) {
                            listener.onDialogConfirmed(DialogFactory.this);
                        } else {
                            listener.onDialogCancelled(DialogFactory.this);
                        }
                        break;
                    case RESET_STATISTICS:
                        if (positive) {
                            listener.onDialogReset(DialogFactory.this);
                        } else {
                            listener.onDialogCancel(DialogFactory.this);
                        }
                        break;
                    // Manufacturer hints and both restriction dialogs: neutral gives the neutral
                    // callback, the OK or fix button the positive one; code 7 has only a positive
                    // button.
                    default:
                        if (neutral) {
                            listener.onDialogNeutralClick(DialogFactory.this);
                        } else {
                            listener.onDialogPositiveClick(DialogFactory.this);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass dismiss runs first, so the fragment is closed even when nothing is
        // reported.
        super.onDismiss(dialog);
        // A button press already reported this close, and without a listener there is no one to
        // tell.
        if (answered || listener == null) {
            return;
        }
        // Reported once: a second dismiss of the same dialog (the countdown closes it again while
        // the timer runs) stays silent.
        answered = true;
        // Back on the import dialog (code 8), for example, reaches the default branch and calls
        // onDialogDismissed, the same callback as the manufacturer hints.
        switch (requireArguments().getInt(ARG_CODE)) {
            case QUIT:
            case DISCARD:
                listener.onQuitDialogDismiss(this);
                break;
            case RESET_STATISTICS:
                listener.onDialogDismiss(this);
                break;
            default:
                listener.onDialogDismissed(this);
                break;
        }
    }
}

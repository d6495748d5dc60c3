/*
 * Shows the app's preference screen, refreshes the summaries of the say-exercise, music, countdown
 * and get-ready entries on each resume, and gates several paid options behind a pro check. When a
 * non-pro user changes a gated option, onPreferenceChange returns false to block it and starts the
 * billing activity through a launcher registered in onCreatePreferences; that launcher's callback
 * then sets the option. The switch and list preferences and the launchers are static, so the
 * static purchase helper and the callbacks reach them. A test-sound entry plays a voice cue on a
 * lazily created single-thread executor that onDestroy shuts down.
 */
package app.settings2;

import app.settings.IntervalTimer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.timer.VoiceCuePlayer;

import com.selroza.R;
import com.selroza.general.InAppBillingActivity;
import com.selroza.general.MyApplication;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.util2.AppUtils;
import util.DialogFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Static so the launcher callbacks can set them; each newly created fragment overwrites them
     * in onCreatePreferences, and the callbacks null-check them before use.
     */
    private static SwitchPreference showTotalTimePref;
    private static ListPreference soundModePref;
    private static SwitchPreference keepMusicVolumePref;
    private static SwitchPreference touchScreenPausePref;
    private static SwitchPreference dontSayAppNamePref;
    /**
     * Sub-screen entries whose summaries are rewritten on every onResume; they are assigned in
     * onCreatePreferences, so the update methods must not run before it.
     */
    private Preference sayExercisePref;
    private Preference musicPref;
    private Preference countdownPref;
    private Preference getReadyPref;
    private static IntervalTimer soundTestTimer = null;  // global timer for setting the parameters of the sound testing
    private static VoiceCuePlayer soundTester = null;  // player used only for the sound test
    /**
     * Joins the selected option titles in the countdown and get-ready summaries; it is loaded in
     * onCreatePreferences, before onResume first uses it.
     */
    private String separator;
    /**
     * Created on the first test-sound click; with one thread, repeated clicks queue and play one
     * after another instead of overlapping.
     */
    private ExecutorService executor;
    /**
     * Screen name attached to the reset-preferences menu event.
     */
    private String screenName = "preferences";

    /**
     * One launcher per gated option, so each result callback knows which preference to turn on;
     * static because checkProOrPurchase is static and takes the launcher as an argument.
     */
    private static ActivityResultLauncher<Intent> dontSayLauncher, soundModeLauncher, keepMusicLauncher, touchScreenPauseLauncher, totalTimeLauncher;

    /**
     * Returns true for pro users so the caller accepts the change; otherwise it starts the
     * purchase flow and returns false, which onPreferenceChange passes back to veto the change
     * until the purchase result arrives.
     */
    public static boolean checkProOrPurchase(String purchaseName, ActivityResultLauncher<Intent> launcher) {
        if (AppUtils.isProUser(MyApplication.getAppContext()))
            return true;
        // if not pro version, start the purchase activity
        launchPurchase(launcher, purchaseName);
        return false;
    }

    /**
     * Logs a "pro_" event, then maps the purchase name to a feature code by comparing it with each
     * gated option's resource string; a name that matches none keeps code 0. For example, the yoga
     * sound-mode value gives 19 and the keep-music-volume key gives 20.
     */
    private static void launchPurchase(ActivityResultLauncher<Intent> launcher, String purchaseName) {
        AppUtils.logEvent("settings", "pro_" + purchaseName);
        int featureCode = 0;
        if(purchaseName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_say_exercise_name)))
            featureCode = 11;
        else if(purchaseName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_dont_say_selroza)))
            featureCode = 12;
        else if(purchaseName.equals(AppUtils.getString(R.string.preferences_sound_mode_yoga)))
            featureCode = 19;
        else if(purchaseName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_keep_music_volume)))
            featureCode = 20;
        else if(purchaseName.equals(AppUtils.getString(R.string.preferences_touch_screen_to_pause)))
            featureCode = 21;
        else if(purchaseName.equals(AppUtils.getString(R.string.preferences_music_enable)))
            featureCode = 22;
        else if(purchaseName.equals(AppUtils.getString(R.string.preferences_show_total_time_remaining)))
            featureCode = 23;
        // The code travels on the intent through AppUtils.putRequestCode; REORDER_TO_FRONT brings
        // an existing billing activity in the task forward instead of stacking a new one.
        Intent intent = new Intent(MyApplication.getAppContext(), InAppBillingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        AppUtils.putRequestCode(intent, featureCode);
        // The result comes back to the callback that was registered with this launcher in
        // onCreatePreferences.
        launcher.launch(intent);
    }
    /**
     * Builds the shared timer and player only once, giving the timer's label 0 the first example
     * exercise text, then runs the test off the main thread.
     */
    private void playSoundTest() {
        if(soundTestTimer == null) {
            soundTestTimer = new IntervalTimer("soundTestTimer");
            soundTestTimer.setLabel(0, MyApplication.getAppContext().getResources().getString(R.string.example_timer_1_exercise_1));
        }
        if(soundTester == null)
            soundTester = new VoiceCuePlayer(soundTestTimer);
        if(executor == null)
            executor = Executors.newSingleThreadExecutor();

        // playTest runs on the executor thread so the click handler returns at once; the static
        // player is reused by every later fragment.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                soundTester.playTest();
            }
        });
    }

    // shows the word "none" if no option is selected, else the titles of the selected options joined by the separator
    private void updateCountdownSummary() {
        String indicationNoCountdown = MyApplication.getAppContext().getResources().getString(R.string.preferences_indication_none);
        // Each flag falls back to its bool resource default when the user has never set it.
        boolean countdownBeforeWork = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean(getResources().getString(R.string.preferences_countdown_before_work),
                            AppUtils.getBoolean(R.bool.preferences_countdown_before_work_default));
        boolean countdownBeforeRest = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.preferences_countdown_before_rest),
                        AppUtils.getBoolean(R.bool.preferences_countdown_before_rest_default));
        boolean countdownShortIntervals = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.preferences_countdown_short_intervals),
                        AppUtils.getBoolean(R.bool.preferences_countdown_short_intervals_default));

        String indicationTail = "";  // don't add any text tail if no option is selected
        if (countdownBeforeWork || countdownBeforeRest || countdownShortIntervals)
            indicationTail = "";
        // Titles are added in a fixed order (work, rest, short intervals), with a separator only
        // when a later title follows. For example, work and short on with rest off gives work
        // title + separator + short title, with no trailing separator.
        if (countdownBeforeWork) {
            indicationTail = AppUtils.getString(R.string.preferences_countdown_before_work_title);  // if some option is selected, show the name of the first one
            if (countdownBeforeRest || countdownShortIntervals)
                indicationTail += separator;
        }
        if (countdownBeforeRest) {
            indicationTail += AppUtils.getString(R.string.preferences_countdown_before_rest_title);
            if (countdownShortIntervals)
                indicationTail += separator;
        }
        if (countdownShortIntervals) {
            indicationTail += AppUtils.getString(R.string.preferences_countdown_short_intervals_title);
        }

        String indication = indicationTail == "" ? indicationNoCountdown : indicationTail;
        countdownPref.setSummary(indication);
    }

    /**
     * Reads the rest, break and warmup get-ready flags, each defaulting to its bool resource, and
     * shows their titles or the none text.
     */
    private void updateGetReadySummary() {
        String indicationNone = MyApplication.getAppContext().getResources().getString(R.string.preferences_indication_none);
        boolean getReadyDuringRest = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.preferences_get_ready_during_rest),
                        AppUtils.getBoolean(R.bool.preferences_get_ready_during_rest_default));
        boolean getReadyDuringBreak = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.preferences_get_ready_during_break),
                        AppUtils.getBoolean(R.bool.preferences_get_ready_during_break_default));
        boolean getReadyDuringWarmup = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.preferences_get_ready_during_warmup),
                        AppUtils.getBoolean(R.bool.preferences_get_ready_during_warmup_default));

        String indicationTail = "";  // don't add any text tail if no option is selected
        if (getReadyDuringRest || getReadyDuringBreak || getReadyDuringWarmup)
            indicationTail = "";
        // Same fixed-order joining as the countdown summary, using the rest, break and warmup
        // options.
        if (getReadyDuringRest) {
            indicationTail = AppUtils.getString(R.string.preferences_get_ready_during_rest_title);  // if some option is selected, show the name of the first one
            if (getReadyDuringBreak || getReadyDuringWarmup)
                indicationTail += separator;
        }
        if (getReadyDuringBreak) {
            indicationTail += AppUtils.getString(R.string.preferences_get_ready_during_break_title);
            if (getReadyDuringWarmup)
                indicationTail += separator;
        }
        // With only break and warmup on, rest adds nothing, break adds its title plus a separator,
        // and warmup completes break title + separator + warmup title.
        if (getReadyDuringWarmup) {
            indicationTail += AppUtils.getString(R.string.preferences_get_ready_during_warmup_title);
        }
        String indication = indicationTail == "" ? indicationNone : indicationTail;
        getReadyPref.setSummary(indication);
    }

    /**
     * Shows on or off from the music-enable flag, which defaults to its bool resource.
     */
    private void updateMusicSummary() {

        String indication = AppUtils.getString(R.string.preferences_off);  // shown when music is disabled
        boolean musicEnabled = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.preferences_music_enable),
                        AppUtils.getBoolean(R.bool.preferences_music_enable_default));
        if (musicEnabled) {
            indication = MyApplication.getAppContext().getResources().getString(R.string.preferences_on);
        }
        musicPref.setSummary(indication);
    }

    /**
     * Same on/off summary, driven by the say-exercise-name flag.
     */
    private void updateSayExerciseSummary() {

        String indication = MyApplication.getAppContext().getResources().getString(R.string.preferences_off);  // shown when the option is disabled
        boolean sayExerciseName = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(getResources().getString(R.string.preferences_say_exercise_name),
                        AppUtils.getBoolean(R.bool.preferences_say_exercise_name_default));
        if (sayExerciseName) {
            indication = MyApplication.getAppContext().getResources().getString(R.string.preferences_on);
        }
        sayExercisePref.setSummary(indication);
    }


    /**
     * Inflates the preference XML, then looks up each entry by its key string; every lookup
     * assumes the key exists with the cast type, or the cast or the next call fails. Gated entries
     * get the pro suffix appended to their title.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.app_preferences, rootKey);

        // Lets onCreateOptionsMenu add the reset item.
        setHasOptionsMenu(true);

        separator = AppUtils.getString(R.string.parameter_separator);

        // The dark-theme switch only gets the change listener, which restarts the activity.
        Preference preference = getPreferenceManager().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_dark_theme));
        ((SwitchPreference)preference).setOnPreferenceChangeListener(this);

        sayExercisePref = getPreferenceManager().findPreference(AppUtils.getString(R.string.preferences_say_exercise_name_screen));
        sayExercisePref.setTitle(AppUtils.getString(R.string.preferences_say_exercise_name_title) + AppUtils.proSuffix());
        musicPref = getPreferenceManager().findPreference(AppUtils.getString(R.string.preferences_music_enable_screen));
        musicPref.setTitle(AppUtils.getString(R.string.preferences_category_music) + AppUtils.proSuffix());
        countdownPref = getPreferenceManager().findPreference(AppUtils.getString(R.string.preferences_screen_countdown));
        countdownPref.setTitle(AppUtils.getString(R.string.preferences_screen_countdown_title));
        getReadyPref = getPreferenceManager().findPreference(AppUtils.getString(R.string.preferences_screen_get_ready));
        getReadyPref.setTitle(AppUtils.getString(R.string.preferences_screen_get_ready_title));

        // The test-sound entry reacts to clicks, not to value changes.
        preference = getPreferenceManager().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_play_test_sound));
        ((PreferenceScreen)preference).setOnPreferenceClickListener(this);

        dontSayAppNamePref = (SwitchPreference) getPreferenceManager().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_dont_say_selroza));
        dontSayAppNamePref.setOnPreferenceChangeListener(this);
        dontSayAppNamePref.setTitle(MyApplication.getAppContext().getResources().getString(R.string.preferences_dont_say_selroza_title) + AppUtils.proSuffix());

        keepMusicVolumePref = (SwitchPreference) getPreferenceManager().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_keep_music_volume));
        keepMusicVolumePref.setOnPreferenceChangeListener(this);
        keepMusicVolumePref.setTitle(MyApplication.getAppContext().getResources().getString(R.string.preferences_keep_music_volume_title) + AppUtils.proSuffix());

        touchScreenPausePref = (SwitchPreference) getPreferenceManager().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_touch_screen_to_pause));
        touchScreenPausePref.setOnPreferenceChangeListener(this);
        touchScreenPausePref.setTitle(MyApplication.getAppContext().getResources().getString(R.string.preferences_touch_screen_to_pause_title) + AppUtils.proSuffix());

        showTotalTimePref = (SwitchPreference) getPreferenceManager().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_show_total_time_remaining));
        showTotalTimePref.setOnPreferenceChangeListener(this);
        showTotalTimePref.setTitle(MyApplication.getAppContext().getResources().getString(R.string.preferences_show_total_time_remaining_title) + AppUtils.proSuffix());

        // Sound mode keeps its XML title; only its yoga value is gated, in onPreferenceChange.
        soundModePref = (ListPreference) getPreferenceManager().findPreference(AppUtils.getString(R.string.preferences_sound_mode));
        soundModePref.setOnPreferenceChangeListener(this);

        // setup purchase launchers; result code 10 turns the option on
        dontSayLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    // Runs on the result of the purchase started for the don't-say option.
                    // setChecked persists the value without calling onPreferenceChange, so no
                    // second purchase check runs.
                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == 10 && dontSayAppNamePref != null) {
                            dontSayAppNamePref.setChecked(true);
                        }
                    }
                }
        );
        // Registered during creation, like the launcher above, because the Activity Result API
        // needs launchers registered before the fragment starts; on success it selects the yoga
        // value with setValue, which also persists without calling the change listener.
        soundModeLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == 10 && soundModePref != null) {
                            soundModePref.setValue(AppUtils.getString(R.string.preferences_sound_mode_yoga));  // select yoga
                        }
                    }
                }
        );
        // Turns keep-music-volume on after a purchase started from that switch.
        keepMusicLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == 10 && keepMusicVolumePref != null) {
                            keepMusicVolumePref.setChecked(true);
                        }
                    }
                }
        );
        // Turns touch-screen-to-pause on after a purchase started from that switch.
        touchScreenPauseLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == 10 && touchScreenPausePref != null) {
                            touchScreenPausePref.setChecked(true);
                        }
                    }
                }
        );
        // Turns show-total-time-remaining on after a purchase started from that switch.
        totalTimeLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleResult(result);
                    }

                    public void handleResult(ActivityResult result) {
                        if (result.getResultCode() == 10 && showTotalTimePref != null) {
                            showTotalTimePref.setChecked(true);
                        }
                    }
                }
        );
    }

    // sets the divider color to transparent
    @Override
    public void setDivider(Drawable divider) {
        // The argument is ignored, so whatever divider the library or XML supplies is replaced
        // with a transparent one.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    // sets the divider height to 0
    @Override
    public void setDividerHeight(int height) {
        // Ignores the requested height, so no divider space remains.
        super.setDividerHeight(0);
    }

    // restarts the activity without a transition animation
    public void restartActivity() {
        // Reuses the current intent so the new instance opens with the same extras; zero enter and
        // exit animations make the restart look like an in-place refresh.
        Intent intent = getActivity().getIntent();
        getActivity().finish();
        startActivity(intent);
        getActivity().overridePendingTransition(0, 0);
    }


    /**
     * Returning true lets the preference store newValue, and false drops it. Gated options return
     * false for non-pro users, so the control stays as it was until the billing callback changes
     * it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preferenceName = preference.getKey();

        // restart so the activity loads the theme from the preference
        if (preferenceName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_dark_theme))) {
            // finish and startActivity take effect only after this callback returns, so the true
            // result below still stores the new theme value first.
            restartActivity();
            return true;
        }
        else if (preferenceName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_dont_say_selroza))) {
            // no purchase needed if the user already has pro access
            if (AppUtils.isProUser(MyApplication.getAppContext()))
                return true;
            // For a non-pro user the switch keeps its value and billing opens with feature code
            // 12.
            return checkProOrPurchase(MyApplication.getAppContext().getResources().getString(R.string.preferences_dont_say_selroza), dontSayLauncher);
        }
        else if(preferenceName.equals(AppUtils.getString(R.string.preferences_sound_mode)) && newValue.equals(AppUtils.getString(R.string.preferences_sound_mode_yoga))) {
            if (AppUtils.isProUser(MyApplication.getAppContext()))
                return true;
            // newValue is the yoga string here, so launchPurchase maps it to feature code 19.
            return checkProOrPurchase(newValue.toString(), soundModeLauncher);
        }
        else if (preferenceName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_keep_music_volume))) {
            if (AppUtils.isProUser(MyApplication.getAppContext()))
                return true;
            // Blocks the change and opens billing with feature code 20.
            return checkProOrPurchase(MyApplication.getAppContext().getResources().getString(R.string.preferences_keep_music_volume), keepMusicLauncher);
        }
        else if (preferenceName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_touch_screen_to_pause))) {
            if (AppUtils.isProUser(MyApplication.getAppContext()))
                return true;
            // Blocks the change and opens billing with feature code 21.
            return checkProOrPurchase(MyApplication.getAppContext().getResources().getString(R.string.preferences_touch_screen_to_pause), touchScreenPauseLauncher);
        }
        else if (preferenceName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_show_total_time_remaining))) {
            if (AppUtils.isProUser(MyApplication.getAppContext()))
                return true;
            // Blocks the change and opens billing with feature code 23.
            return checkProOrPurchase(MyApplication.getAppContext().getResources().getString(R.string.preferences_show_total_time_remaining), totalTimeLauncher);
        }
        else
            return true;
    }

    /**
     * Only the test-sound entry triggers an action, yet every click is reported as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String preferenceName = preference.getKey();

        if (preferenceName.equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_play_test_sound))) {
            playSoundTest();
        }
        return true;
    }


    // shows the dialog for resetting the preferences
    public void showResetDialog() {
        // The host activity must implement DialogFactory.DialogListener, or this cast throws; the
        // dialog is shown through the parent fragment manager under a fixed tag.
        DialogFactory.createDialog(DialogFactory.RESET_PREFERENCES, (DialogFactory.DialogListener)getActivity()).show(getParentFragmentManager(), "ResetPreferencesDialog");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the reset-preferences item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.preferences_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the action under screenName and opens the reset dialog; any other item goes to the
        // default handling.
        if (item.getItemId() == R.id.options_reset_preferences) {
            AppUtils.logEvent(screenName, "options_reset_preferences");
            showResetDialog();
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Summaries are recomputed on each resume, so values changed in the sub-screens show when
        // the user comes back here.
        super.onResume();

        // refresh the summaries
        updateSayExerciseSummary();
        updateMusicSummary();
        updateCountdownSummary();
        updateGetReadySummary();
    }

    /**
     * shutdown lets a test that is already queued finish but accepts no new task; the static
     * player and timer stay for the next fragment.
     */
    @Override
    public void onDestroy() {
        // the sound test's thread ends with this fragment
        if (executor != null)
            executor.shutdown();
        super.onDestroy();
    }
}

/*
 * Exercises the settings screens by clicking preference rows as a user would. Each check looks at
 * the screen and title shown, at the default shared preferences, or at what a VibrationTimer built
 * from an IntervalTimer reads. Sub-screens replace the fragment in the content view, so current
 * returns the screen shown, and back or Up returns to its parent. Pro-only options are checked by
 * the purchase screen they start and the request code it carries. Speech and tones are observed
 * through Robolectric's text-to-speech and tone generator shadows, and voices added to the speech
 * shadow fill the language list.
 */
package com.selroza.Settings;

import com.selroza.TestApp;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selroza.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.selroza.R;
import com.selroza.general.InAppBillingActivity;
import com.selroza.general.MyApplication;
import com.selroza.timerList.HomeActivityTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.settings.IntervalTimer;
import app.timer.VibrationTimer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void freshApp() {
        // Each test starts from the app state TestApp.reset leaves, so clicks in one test don't
        // carry into the next.
        TestApp.reset();
    }

    @Test
    public void screensOpenFromTheirEntriesAndTheTimerSeesTheirValues() {
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        idle();
        // clickMenuItem returns true when the item was handled; the intent it started is then used
        // to build the settings screen.
        assertTrue(shadowOf(home).clickMenuItem(R.id.timer_list_options_settings));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Settings", activity.getTitle().toString());
        // what a running timer holds: it reads the settings when made and again on each change
        VibrationTimer timer = new VibrationTimer(new IntervalTimer("t"));
        // A fresh app has halftime indication off; the same timer object sees the click below
        // without being rebuilt.
        assertFalse(timer.halftimeIndication);

        click(activity, R.string.preferences_indication_halftime);
        assertTrue(timer.halftimeIndication);

        click(activity, R.string.preferences_screen_countdown);
        // An entry opens its sub-screen in place, and the activity title follows it.
        assertTrue(current(activity) instanceof CountdownSettingsFragment);
        assertEquals("Countdown", activity.getTitle().toString());
        click(activity, R.string.preferences_countdown_short_intervals);
        assertTrue(timer.shortIntervals);
        // Up from the action bar returns to the main screen.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));  // Up
        idle();
        assertEquals("Settings", activity.getTitle().toString());
        // The countdown entry's summary lists its enabled options joined by a middle dot, here
        // including short intervals just turned on.
        assertEquals("Before work · Before rest · In short intervals", summary(activity, R.string.preferences_screen_countdown));

        click(activity, R.string.preferences_screen_get_ready);
        assertTrue(current(activity) instanceof GetReadySettingsFragment);
        click(activity, R.string.preferences_get_ready_during_rest);
        assertFalse(timer.getReadyDuringRest);
        back(activity);
        // Turning off during rest drops it from the get-ready summary; the two options left stay
        // listed.
        assertEquals("During breaks · During warm-up", summary(activity, R.string.preferences_screen_get_ready));

        click(activity, R.string.preferences_music_enable_screen);
        assertTrue(current(activity) instanceof MusicSettingsFragment);
        assertEquals("Music (Pro)", activity.getTitle().toString());
        click(activity, R.string.preferences_music_auto_open);
        // Reading with default true shows that the click stored false, not merely that the key is
        // absent.
        assertFalse(prefs().getBoolean(activity.getString(R.string.preferences_music_auto_open), true));
        click(activity, R.string.preferences_screen_music_auto_pause);
        assertTrue(current(activity) instanceof MusicAutoPauseSettingsFragment);
        assertEquals("Pause the music", activity.getTitle().toString());
        click(activity, R.string.preferences_music_auto_pause_during_cooldown);
        assertFalse(prefs().getBoolean(activity.getString(R.string.preferences_music_auto_pause_during_cooldown), true));
        // Two backs climb from the auto-pause screen through music to the main screen.
        back(activity);
        back(activity);

        click(activity, R.string.preferences_say_exercise_name_screen);
        assertTrue(current(activity) instanceof SayExerciseNameSettingsFragment);
        assertEquals("Say the exercise name (Pro)", activity.getTitle().toString());
        back(activity);

        // the theme switch restarts the screen, which then reads the light theme
        click(activity, R.string.preferences_dark_theme);
        // The activity finishes and starts a new copy of itself, and the stored value is false.
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getBoolean(activity.getString(R.string.preferences_dark_theme), true));
    }

    @Test
    public void soundTestPlaysTheWorkCueAtTheChosenVolume() {
        SettingsActivity activity = open();
        click(activity, R.string.preferences_play_test_sound);
        // The click creates the speech engine, which the shadow records as its last instance; the
        // engine has not reported init yet.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // before the speech engine is ready the work cue is a tone
        waitFor(() -> !ShadowToneGenerator.getPlayedTones().isEmpty());

        // Reporting success makes the engine ready, so the next test sound is spoken.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(activity, R.string.preferences_play_test_sound);
        waitFor(() -> shadowOf(engine).getLastSpokenText() != null);
        assertEquals("Work", shadowOf(engine).getLastSpokenText());
        float normal = ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME);
        // The default volume setting passes a level strictly between 0 and 1.
        assertTrue(normal > 0f && normal < 1f);

        click(activity, R.string.preferences_volume);
        // Row 1 of the volume list sets the level to exactly 1.
        choose(activity, 1);  // Louder
        // Clearing the last spoken text lets the wait below tell the new utterance from the
        // earlier one.
        shadowOf(engine).clearLastSpokenText();
        click(activity, R.string.preferences_play_test_sound);
        waitFor(() -> shadowOf(engine).getLastSpokenText() != null);
        assertEquals(1f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);
    }

    /** The platform engine's answer: the languages of its voices, and its default voice. */
    @Implements(TextToSpeech.class)
    public static class EngineWithVoices extends ShadowTextToSpeech {
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            // Collects the locale of each voice the shadow holds into a set, so a locale with
            // several voices appears once.
            Set<Locale> locales = new HashSet<>();
            for (Voice voice : getVoices()) {
                locales.add(voice.getLocale());
            }
            return locales;
        }

        @Implementation
        protected Voice getDefaultVoice() {
            // US English is reported as the default voice, which the first entry of the language
            // list names.
            return voice(Locale.US);
        }
    }

    @Test
    @Config(shadows = EngineWithVoices.class)
    public void languageListFillsFromTheEngineVoicesAndTheChoiceReachesTheTimer() {
        for (Locale locale : new Locale[]{Locale.GERMANY, Locale.US, Locale.UK}) {
            // Three voices are registered on the shadow before the settings screen opens.
            ShadowTextToSpeech.addVoice(voice(locale));
        }
        SettingsActivity activity = open();
        click(activity, R.string.preferences_say_exercise_name_screen);
        // The list is filled once the engine reports a successful init.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference language = ((PreferenceFragmentCompat) current(activity)).findPreference(activity.getString(R.string.preferences_voice_language));
        // The first entry is the system choice naming the default voice; the rest are sorted by
        // name, with German shown without a country and both English entries with theirs.
        assertEquals(Arrays.asList("System language - English (United States)", "English (United Kingdom)", "English (United States)", "German"),
                Arrays.asList(Arrays.stream(language.getEntries()).map(CharSequence::toString).toArray()));
        VibrationTimer timer = new VibrationTimer(new IntervalTimer("t"));

        click(activity, R.string.preferences_voice_language);
        // Row 3 is German; the timer receives its language tag de-DE and the preference summary
        // shows the entry name.
        choose(activity, 3);
        assertEquals("de-DE", timer.voiceLanguage);
        assertEquals("German", language.getSummary().toString());
    }

    @Test
    public void resetToDefaultsAsksFirstAndResets() {
        SettingsActivity activity = open();
        click(activity, R.string.preferences_indication_halftime);
        click(activity, R.string.preferences_screen_countdown);
        // Countdown before work starts on, so this click turns it off.
        click(activity, R.string.preferences_countdown_before_work);
        back(activity);
        VibrationTimer timer = new VibrationTimer(new IntervalTimer("t"));
        assertTrue(timer.halftimeIndication);
        assertFalse(timer.countdownBeforeWork);
        // a setting written under its key's text reaches the timer too
        prefs().edit().putBoolean("preferences_countdown_short_intervals", true).commit();
        assertTrue(timer.shortIntervals);

        // cancelled: nothing changes
        assertTrue(shadowOf(activity).clickMenuItem(R.id.options_reset_preferences));
        // The dialog is found through its fragment tag, ResetPreferencesDialog.
        AlertDialog dialog = resetDialog(activity);
        assertEquals("Reset the settings?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Cancelling leaves the values unchanged and keeps the activity open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(timer.halftimeIndication);
        assertFalse(activity.isFinishing());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.options_reset_preferences));
        // Confirming restores each default checked here, including a music auto-pause option this
        // test never touched, then restarts the screen.
        resetDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(timer.halftimeIndication);
        assertTrue(timer.countdownBeforeWork);
        assertTrue(prefs().getBoolean(activity.getString(R.string.preferences_music_auto_pause_during_main), false));
        assertTrue(activity.isFinishing());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void proSettingsCannotBeSwitchedOnUnpaid() {
        SettingsActivity activity = open();
        // Each switch pairs with the request code at the same index in featureCodes.
        int[] proSwitches = {R.string.preferences_dont_say_selroza, R.string.preferences_keep_music_volume,
                R.string.preferences_touch_screen_to_pause, R.string.preferences_show_total_time_remaining};
        int[] featureCodes = {12, 20, 21, 23};
        for (int i = 0; i < proSwitches.length; i++) {
            click(activity, proSwitches[i]);
            // The switch stays unchecked and nothing is stored; the purchase screen opens with the
            // switch's code instead.
            assertFalse(((SwitchPreference) ((PreferenceFragmentCompat) current(activity)).findPreference(activity.getString(proSwitches[i]))).isChecked());
            assertFalse(prefs().getBoolean(activity.getString(proSwitches[i]), false));
            assertPurchaseOffered(activity, featureCodes[i]);
        }

        click(activity, R.string.preferences_sound_mode);
        // Row 2 stores female_voice, and the purchase screen opens with code 19.
        choose(activity, 2);  // Yoga
        assertEquals("female_voice", prefs().getString(activity.getString(R.string.preferences_sound_mode), null));
        assertPurchaseOffered(activity, 19);

        click(activity, R.string.preferences_say_exercise_name_screen);
        // The master switch on the say-exercise-name screen behaves like the other pro switches.
        click(activity, R.string.preferences_say_exercise_name);
        assertFalse(prefs().getBoolean(activity.getString(R.string.preferences_say_exercise_name), false));
        assertPurchaseOffered(activity, 11);

        // music settings as the timer setup's media page opens them
        Intent intent = new Intent(MyApplication.getAppContext(), SettingsActivity.class).putExtra("fragment", 24);
        // The fragment extra 24 selects the music screen at launch.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        assertEquals("Music (Pro)", activity.getTitle().toString());
        click(activity, R.string.preferences_music_enable);
        assertFalse(prefs().getBoolean(activity.getString(R.string.preferences_music_enable), false));
        assertPurchaseOffered(activity, 22);
    }

    /**
     * Reads the next activity the settings screen started; it must be the purchase screen with the
     * feature code as its requestCode extra, and a missing extra reads -1.
     */
    private static void assertPurchaseOffered(SettingsActivity activity, int featureCode) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBillingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(featureCode, intent.getIntExtra("requestCode", -1));
    }

    /**
     * Opens the main settings screen with a plain intent and no extras.
     */
    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(MyApplication.getAppContext(), SettingsActivity.class)).setup().get();
        idle();
        return activity;
    }

    private static Voice voice(Locale locale) {
        // The voice is named by its language tag, with normal quality and latency, no network
        // needed and no features.
        return new Voice(locale.toLanguageTag(), locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    private static void idle() {
        // Runs the main-looper tasks due within 100 ms of simulated time, so fragment transactions
        // and work posted by the last action take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }


    private static Fragment current(SettingsActivity activity) {
        // Settings screens are placed in android.R.id.content, so this returns the one shown.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void back(SettingsActivity activity) {
        // Back goes through the dispatcher, then idling lets the parent screen be shown before the
        // next lookup.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private static String summary(SettingsActivity activity, int keyRes) {
        return ((PreferenceFragmentCompat) current(activity)).findPreference(activity.getString(keyRes)).getSummary().toString();
    }

    /** Clicks the row of the preference with the given key on the screen shown, as a finger would. */
    private static void click(SettingsActivity activity, int keyRes) {
        // The adapter gives the row position for the key; scrolling first gives that row a view
        // holder, because findViewHolderForAdapterPosition returns null for rows not laid out.
        RecyclerView list = ((PreferenceFragmentCompat) current(activity)).getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(activity.getString(keyRes));
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Picks a row of the list dialog a list preference opened. */
    private static void choose(SettingsActivity activity, int row) {
        // Preference dialogs are shown under this tag in the fragment manager that holds the
        // current screen.
        Dialog dialog = ((DialogFragment) current(activity).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ListView rows = ((AlertDialog) dialog).getListView();
        shadowOf(rows).performItemClick(row);
        idle();
    }

    private static AlertDialog resetDialog(SettingsActivity activity) {
        // Idles first so the dialog fragment the menu click committed is added before the lookup.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ResetPreferencesDialog")).getDialog();
    }
}

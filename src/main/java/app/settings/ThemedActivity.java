/*
 * Base for activities that choose a dark or light theme from a shared preference, with dark as the
 * fallback when it is unset. onCreate loads the preferences and the stored theme flag, then
 * applies the theme and status bar colors. onResume reads the flag again and recreates the
 * activity when it changed, so the new theme takes effect through a fresh onCreate.
 * serializeSettings turns many preferences into one semicolon-separated line and needs the
 * preferences and darkTheme fields set in onCreate, so it must not run before onCreate.
 */
package app.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

public abstract class ThemedActivity extends AppCompatActivity {
    /**
     * Both fields are set in onCreate. darkTheme holds the theme the activity was built with and
     * is compared with the preference on resume.
     */
    private SharedPreferences preferences;
    private boolean darkTheme;

    private int boolToInt(boolean in)
    {
        return in ? 1 : 0;
    }

    /**
     * Sets the theme resource and the matching status bar. It runs in onCreate after
     * super.onCreate, so subclasses that call super first and then set their content views get the
     * chosen theme.
     */
    private void applyTheme(boolean darkTheme) {
        if(darkTheme) {
            setTheme(R.style.MyMaterialTheme_Base);
            applyDarkStatusBar(getWindow().getDecorView(), this);
        } else {
            setTheme(R.style.MyMaterialTheme_Light);
            applyLightStatusBar(getWindow().getDecorView(), this);
        }
    }

    /**
     * Clears only the light-status-bar bit and keeps the other visibility flags, so the status bar
     * icons draw light on the dark primary color. For example, flags 0x2000 | 0x0400 become
     * 0x0400.
     */
    public static void applyDarkStatusBar(View view, Activity activity) {
        //disable light status bar
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Sets the light-status-bar bit with OR and leaves the other flags untouched, so the icons
     * draw dark over the light color.
     */
    public static void applyLightStatusBar(View view, Activity activity) {
        //enable light status bar
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.lightColorPrimaryDark));
    }

    /**
     * Field order comes from the out += statements, not from the order the values are read: sound
     * mode is read early but written fifteenth, and halftime is read before the countdown flags
     * but written after the short-interval one. Booleans are written as 1 or 0, and missing string
     * settings as -1. The result has 28 fields; version 5 with dark theme, sounds on and vibration
     * off starts 5;1;1;0.
     */
    public String serializeSettings()
    {
        // Settings joined with ';', starting with the preferences version
        String out = "";
        int version = preferences.getInt(AppUtils.getString(R.string.preferences_version), AppUtils.getInteger(R.integer.preferences_version_default));
        out += version;
        // Uses the theme the activity was created with, not a fresh read, so a change made since
        // onCreate shows up only after recreation.
        out += ";" + boolToInt(darkTheme);
        boolean sounds = preferences.getBoolean(getResources().getString(R.string.preferences_sounds), true);
        out += ";" + boolToInt(sounds);
        String soundModeStr = preferences.getString(getResources().getString(R.string.preferences_sound_mode), "-1");
        boolean vibration = preferences.getBoolean(getResources().getString(R.string.preferences_vibration), false);
        out += ";" + boolToInt(vibration);
        boolean halftimeIndication = preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_indication_halftime), AppUtils.getBoolean(R.bool.preferences_indication_halftime_default));
        boolean countdownBeforeWork = preferences.getBoolean(AppUtils.getString(R.string.preferences_countdown_before_work), AppUtils.getBoolean(R.bool.preferences_countdown_before_work_default));
        out += ";" + boolToInt(countdownBeforeWork);
        boolean countdownBeforeRest = preferences.getBoolean(AppUtils.getString(R.string.preferences_countdown_before_rest), AppUtils.getBoolean(R.bool.preferences_countdown_before_rest_default));
        out += ";" + boolToInt(countdownBeforeRest);
        boolean countdown10Seconds = preferences.getBoolean(AppUtils.getString(R.string.preferences_indication_10_seconds_left), AppUtils.getBoolean(R.bool.preferences_indication_10_seconds_left_default));
        boolean countdownShort = preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_countdown_short_intervals), false);
        out += ";" + boolToInt(countdownShort);
        out += ";" + boolToInt(halftimeIndication);
        out += ";" + boolToInt(countdown10Seconds);
        boolean pauseDuringCall = preferences.getBoolean(getResources().getString(R.string.preferences_pause_during_call), true);
        out += ";" + boolToInt(pauseDuringCall);
        boolean nameExercise = preferences.getBoolean(getResources().getString(R.string.preferences_say_exercise_name), false);
        out += ";" + boolToInt(nameExercise);
        boolean dontSaySelroZa = preferences.getBoolean(getResources().getString(R.string.preferences_dont_say_selroza), false);
        out += ";" + boolToInt(dontSaySelroZa);
        String voiceLanguage = preferences.getString(getResources().getString(R.string.preferences_voice_language), "-1");
        String voiceVolume = preferences.getString(getResources().getString(R.string.preferences_volume), "-1");
        boolean billingSubscriptionMonthly = preferences.getBoolean(getResources().getString(R.string.preferences_billing_subscription_monthly), false);
        out += ";" + boolToInt(billingSubscriptionMonthly);
        boolean billingSubscriptionYearly = preferences.getBoolean(getResources().getString(R.string.preferences_billing_subscription_yearly), false);
        out += ";" + boolToInt(billingSubscriptionYearly);
        // The three string settings come after the boolean block and are written as stored.
        out += ";" + soundModeStr;
        out += ";" + voiceLanguage;
        out += ";" + voiceVolume;
        boolean musicKeep = preferences.getBoolean(getResources().getString(R.string.preferences_keep_music_volume), AppUtils.getBoolean(R.bool.preferences_keep_music_volume_default));
        out += ";" + boolToInt(musicKeep);
        boolean touchScreenToPause = preferences.getBoolean(getResources().getString(R.string.preferences_touch_screen_to_pause), AppUtils.getBoolean(R.bool.preferences_touch_screen_to_pause_default));
        out += ";" + boolToInt(touchScreenToPause);
        boolean getReadyDuringRest = preferences.getBoolean(getResources().getString(R.string.preferences_get_ready_during_rest), AppUtils.getBoolean(R.bool.preferences_get_ready_during_rest_default));
        out += ";" + boolToInt(getReadyDuringRest);
        boolean getReadyDuringBreak = preferences.getBoolean(getResources().getString(R.string.preferences_get_ready_during_break), AppUtils.getBoolean(R.bool.preferences_get_ready_during_break_default));
        out += ";" + boolToInt(getReadyDuringBreak);
        boolean getReadyDuringWarmup = preferences.getBoolean(getResources().getString(R.string.preferences_get_ready_during_warmup), AppUtils.getBoolean(R.bool.preferences_get_ready_during_warmup_default));
        out += ";" + boolToInt(getReadyDuringWarmup);
        boolean musicEnable = preferences.getBoolean(getResources().getString(R.string.preferences_music_enable), AppUtils.getBoolean(R.bool.preferences_music_enable_default));
        out += ";" + boolToInt(musicEnable);
        boolean musicAutoOpen = preferences.getBoolean(getResources().getString(R.string.preferences_music_auto_open), AppUtils.getBoolean(R.bool.preferences_music_auto_open_default));
        out += ";" + boolToInt(musicAutoOpen);
        boolean musicAutoPauseDuringMain = preferences.getBoolean(getResources().getString(R.string.preferences_music_auto_pause_during_main), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
        out += ";" + boolToInt(musicAutoPauseDuringMain);
        boolean musicAutoPauseDuringWarmup = preferences.getBoolean(getResources().getString(R.string.preferences_music_auto_pause_during_warmup), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
        out += ";" + boolToInt(musicAutoPauseDuringWarmup);
        boolean musicAutoPauseDuringCooldown = preferences.getBoolean(getResources().getString(R.string.preferences_music_auto_pause_during_cooldown), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
        out += ";" + boolToInt(musicAutoPauseDuringCooldown);
        boolean allSessionsShowTotalTimeLeft = preferences.getBoolean(getResources().getString(R.string.preferences_show_total_time_remaining), AppUtils.getBoolean(R.bool.preferences_show_total_time_remaining_default));
        out += ";" + boolToInt(allSessionsShowTotalTimeLeft);
        return out;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded after super.onCreate; onResume and serializeSettings both depend on this field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The fallback is true, so with no stored value the activity starts dark.
        darkTheme = preferences.getBoolean(getResources().getString(R.string.preferences_dark_theme), true);

        applyTheme(darkTheme);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean newDarkTheme = preferences.getBoolean(getResources().getString(R.string.preferences_dark_theme), true);

        // Only a changed value triggers recreate. The new onCreate reloads the flag and applies
        // the theme again, which brings darkTheme back in line with the preference.
        if(newDarkTheme != darkTheme) {
            recreate();
        }
    }
}

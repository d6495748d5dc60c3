/*
 * Hosts the settings screens. onCreate reads the dark-theme preference and applies the matching
 * theme and status bar before super.onCreate. It then adds either the main SettingsFragment or the
 * music page, depending on the "fragment" intent extra. Sub-screens opened from a preference
 * replace the content and go on the back stack; a listener restores the settings title when the
 * stack empties. Confirming the reset dialog writes each listed preference back to its resource
 * default, then calls restartActivity on the main fragment; dismiss, cancel and reset are each
 * logged.
 */
package com.selroza.Settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.settings2.SettingsFragment;

import app.util2.AppUtils;
import util.DialogFactory;

public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, DialogFactory.DialogListener {
    /**
     * Screen name sent with every reset-dialog analytics event.
     */
    private String screenName = "preferences";

    private boolean darkTheme;
    private SharedPreferences sharedPreferences;

    /**
     * Writes each listed key back to the default held in resources, with both keys and defaults
     * read through AppUtils. Keys not listed here keep their stored values.
     */
    private void resetPreferences(){
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();

        sp.putBoolean(AppUtils.getString(R.string.preferences_sounds), AppUtils.getBoolean(R.bool.preferences_sounds_default));
        sp.putString(AppUtils.getString(R.string.preferences_sound_mode), AppUtils.getString(R.string.preferences_sound_mode_default));
        sp.putString(AppUtils.getString(R.string.preferences_volume), AppUtils.getString(R.string.preferences_volume_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_say_exercise_name), AppUtils.getBoolean(R.bool.preferences_say_exercise_name_default));
        sp.putString(AppUtils.getString(R.string.preferences_voice_language), AppUtils.getString(R.string.preferences_voice_language_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_dont_say_selroza), AppUtils.getBoolean(R.bool.preferences_dont_say_selroza_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_vibration), AppUtils.getBoolean(R.bool.preferences_vibration_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_dark_theme), AppUtils.getBoolean(R.bool.preferences_dark_theme_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_countdown_before_work), AppUtils.getBoolean(R.bool.preferences_countdown_before_work_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_countdown_before_rest), AppUtils.getBoolean(R.bool.preferences_countdown_before_rest_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_countdown_short_intervals), AppUtils.getBoolean(R.bool.preferences_countdown_short_intervals_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_indication_halftime), AppUtils.getBoolean(R.bool.preferences_indication_halftime_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_indication_10_seconds_left), AppUtils.getBoolean(R.bool.preferences_indication_10_seconds_left_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_pause_during_call), AppUtils.getBoolean(R.bool.preferences_pause_during_call_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_keep_music_volume), AppUtils.getBoolean(R.bool.preferences_keep_music_volume_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_touch_screen_to_pause), AppUtils.getBoolean(R.bool.preferences_touch_screen_to_pause_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_get_ready_during_rest), AppUtils.getBoolean(R.bool.preferences_get_ready_during_rest_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_get_ready_during_break), AppUtils.getBoolean(R.bool.preferences_get_ready_during_break_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_get_ready_during_warmup), AppUtils.getBoolean(R.bool.preferences_get_ready_during_warmup_default));

        // Music
        sp.putBoolean(AppUtils.getString(R.string.preferences_music_enable), AppUtils.getBoolean(R.bool.preferences_music_enable_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_music_auto_open), AppUtils.getBoolean(R.bool.preferences_music_auto_open_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_main), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_warmup), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));
        sp.putBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_cooldown), AppUtils.getBoolean(R.bool.preferences_music_auto_pause_default));

        // Other
        sp.putBoolean(AppUtils.getString(R.string.preferences_show_total_time_remaining), AppUtils.getBoolean(R.bool.preferences_show_total_time_remaining_default));

        // commit writes synchronously, so the values are stored before onDialogConfirmed restarts
        // the activity and the new instance reads them. apply would write in the background.
        sp.commit();
    }

    /**
     * Must run before super.onCreate, so that the theme is in place before any view is inflated.
     */
    private void applyTheme(boolean darkTheme){
        if(darkTheme){
            setTheme(R.style.MyMaterialTheme_Settings);
            SettingsActivity.applyDarkStatusBar(getWindow().getDecorView(), this);
        }
        else{
            setTheme(R.style.MyMaterialTheme_Settings_Light);
            SettingsActivity.applyLightStatusBar(getWindow().getDecorView(), this);
        }
    }

    /**
     * Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives light status bar icons over the dark primary
     * colour. The light variant below sets the flag instead, which gives dark icons.
     */
    public static void applyDarkStatusBar(View view, Activity activity) {
        int flags = view.getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        view.setSystemUiVisibility(flags);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
    public static void applyLightStatusBar(View view, Activity activity) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.lightColorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as true, so the dark theme is used until the user changes it.
        darkTheme = sharedPreferences.getBoolean(getResources().getString(R.string.preferences_dark_theme), true);
        applyTheme(darkTheme);

        super.onCreate(savedInstanceState);

        // 0 is the default when the extra is absent and opens the main settings. 24 opens the
        // music page. Any other value adds no fragment.
        int fragmentId = getIntent().getIntExtra("fragment", 0);

        // On recreation the fragment manager restores the fragments already added. They are added
        // only on a fresh start so that no duplicates stack up.
        if (savedInstanceState == null) {
            if(fragmentId == 0) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, new SettingsFragment(), "mainPreferenceFragment")
                        .commit();
            }else if(fragmentId == 24) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, new MusicSettingsFragment(), "musicSettingsFragment")
                        .commit();
            }
        }
        // Sub-screens set their own title in onResume. Once the last one is popped and the stack
        // is empty, the title goes back to the settings title.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener(){

            @Override
            public void onBackStackChanged() {
                if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                    setTitle(MyApplication.getAppContext().getResources().getString(R.string.timer_list_options_settings));
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up goes through the back dispatcher, so it pops a sub-screen exactly like the back
        // button does.
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true without navigating stops AppCompat's default parent-activity navigation. Up
     * is left to the back dispatcher call in onOptionsItemSelected.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }

    /**
     * Called when a preference names a fragment. The class from pref.getFragment() is built
     * through the fragment factory and given the preference's extras as arguments. It replaces the
     * content on the back stack, so back returns to the calling screen. Returning true tells the
     * preference library the navigation was handled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        final Bundle args = pref.getExtras();
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                                    .replace(android.R.id.content, fragment)
                                    .addToBackStack(null)
                                    .commit();
        return true;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        // Only the reset dialog, matched by its tag, is logged. All three callbacks ignore any
        // other dialog.
        if(dialog.getTag().equals("ResetPreferencesDialog")){
            AppUtils.logEvent(screenName, "reset_preferences_dialog_dismiss");
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment dialog) {
        if(dialog.getTag().equals("ResetPreferencesDialog")){
            AppUtils.logEvent(screenName, "reset_preferences_dialog_cancel");
        }
    }

    @Override
    public void onDialogConfirmed(DialogFragment dialog) {
        if(dialog.getTag().equals("ResetPreferencesDialog")){
            AppUtils.logEvent(screenName, "reset_preferences_dialog_reset");
            resetPreferences();
            // The main fragment is found by the tag it was added under in onCreate, and
            // restartActivity is then called on it.
            SettingsFragment settingsFragment = (SettingsFragment)getSupportFragmentManager().findFragmentByTag("mainPreferenceFragment");
            settingsFragment.restartActivity();
        }
    }
}

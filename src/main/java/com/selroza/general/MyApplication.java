/*
 * Holds process-wide objects as static fields and upgrades stored preferences at process start.
 * onCreate records the application context first, because the migration reaches preferences
 * through it. It then runs AppInitializer, creates the analytics instance and checks the stored
 * preference version. runMigrations walks a fall-through switch from the stored version up to the
 * current one, rewriting keys in the default preferences or in a separate no-backup file, then
 * stores the new version number. The billing manager, active timer and timer service are not
 * created here; the setters hand them in, and the getters return null until then.
 */
package com.selroza.general;

import app.settings.BillingManager;
import app.settings.IntervalTimer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selroza.R;
import com.selroza.countdown.TimerControllerService;

import app.util2.AppUtils;

import startup.AppInitializer;

public class MyApplication extends Application {
    private static FirebaseAnalytics analytics;

    private static BillingManager billingManager;

    private static Context appContext;

    private static IntervalTimer activeTimer;

    private static TimerControllerService timerService;

    /**
     * The version a finished migration writes back; any stored value below it triggers
     * runMigrations on the next start.
     */
    private static int latestPrefsVersion = 12;

    public static void migratePreferencesIfNeeded() {

        // With no stored key the resource default is returned, so what runs on a first start
        // depends on that default.
        int currentVersion = readStoredVersion();

        if (currentVersion < latestPrefsVersion) {

            runMigrations(currentVersion);
        }
    }

    public static Context getAppContext() { return MyApplication.appContext; }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static BillingManager getBillingManager() {
        return billingManager;
    }

    private static int readStoredVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        // The version is kept in the default preferences under a key taken from resources.
        return prefs.getInt(AppUtils.getString(R.string.preferences_version), AppUtils.getInteger(R.integer.preferences_version_default));
    }

    public static IntervalTimer getActiveTimer() {
        return activeTimer;
    }

    public static TimerControllerService getTimerService() {
        return timerService;
    }

    /**
     * Hands preferences written outside the settings screens (an imported backup) to a running
     * timer service; with no service running there is nothing to reload, as it reads them when it
     * starts.
     */
    public static void reloadPreferences() {
        if (timerService != null) {
            timerService.reloadPrefs();
        }
    }

    private static void runMigrations(int currentVersion) {

        // readAgain=true loads the XML defaults again for keys that are still unset, without
        // replacing stored values, so newly added keys exist before the cases below run.
        PreferenceManager.setDefaultValues(getAppContext(), R.xml.app_preferences, true);

        // Cases fall through, so an older version runs every later migration too
        switch (currentVersion) {
            case 0: {
                // Only a stored old key is converted, its value inverted into the newer key; with
                // the old key absent, the new one keeps its default.
                if (PreferenceManager.getDefaultSharedPreferences(getAppContext()).
                        contains(AppUtils.getString(R.string.preferences_countdown_always))) {

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit();
                    boolean oldValue =
                            PreferenceManager.getDefaultSharedPreferences(getAppContext())
                                    .getBoolean(AppUtils.getString(R.string.preferences_countdown_always), false);

                    editor.putBoolean(AppUtils.getString(R.string.preferences_countdown_only_before_work), !oldValue);
                    editor.apply();
                }

            } case 1: {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit();
                // Unlike cases 2, 3 and 9-10, this runs even for stored version 0, so every
                // upgrade from 0 or 1 forces this sound mode.
                editor.putString(AppUtils.getString(R.string.preferences_sound_mode), AppUtils.getString(R.string.preferences_sound_mode_female_voice));
                editor.apply();
            }

            case 2: {

                // When the stored version is 0 the write is skipped, yet execution still falls
                // through to the next case.
                if (currentVersion > 0) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit();
                    editor.putString(AppUtils.getString(R.string.preferences_volume), AppUtils.getString(R.string.preferences_volume_louder));
                    editor.apply();
                }

            }

            case 3: {

                if (currentVersion > 0) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit();
                    // The new key takes the opposite of the stored value, or of the resource
                    // default when unset. Because apply updates the in-memory map at once, a value
                    // written by case 0 in this same run is already visible.
                    boolean updatedValue = !PreferenceManager.getDefaultSharedPreferences(getAppContext())
                        .getBoolean(
                            AppUtils.getString(R.string.preferences_countdown_only_before_work),
                            AppUtils.getBoolean(
                                    R.bool.preferences_countdown_only_before_work_default));

                    editor.putBoolean(AppUtils.getString(R.string.preferences_countdown_before_rest), updatedValue);
                    editor.apply();
                }
            }

            case 4:
            case 5:
            case 6: {
                // True when any of the four manufacturer flags has been turned off; an unset flag
                // reads as true.
                if (!PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(
                        AppUtils.getString(R.string.preferences_manufacturer_show_huawei), true) ||
                    !PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(
                            AppUtils.getString(R.string.preferences_manufacturer_show_oneplus), true) ||
                    !PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(
                            AppUtils.getString(R.string.preferences_manufacturer_show_xiaomi), true) ||
                    !PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(
                            AppUtils.getString(R.string.preferences_manufacturer_show_samsung), true))
                {

                    // The no-backup file is written only for a stored version of exactly 6, and
                    // only when AppUtils.isBackupAllowed returns false. So versions 0 to 5 pass
                    // through this whole case with no effect.
                    if (currentVersion == 6) {

                        if (!AppUtils.isBackupAllowed(MyApplication.getAppContext())) {

                            // A separate private preferences file, distinct from the default file
                            // the other cases use.
                            SharedPreferences prefs = MyApplication.getAppContext()
                                    .getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_manufacturer_show), false);
                            editor.apply();
                        }
                    }
                }


                if (PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(AppUtils.getString(R.string.preference_restricted_dont_show_again), false) &&
                        currentVersion == 6) {
                    if (!AppUtils.isBackupAllowed(MyApplication.getAppContext())) {

                        SharedPreferences prefs = MyApplication.getAppContext()
                                .getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_restricted_show), false);
                        editor.apply();
                    }
                }
            }

            case 7:
            case 8: {

                // Reached from every stored version 0 to 8, since nothing earlier breaks.
                if (!AppUtils.isBackupAllowed(MyApplication.getAppContext())) {

                    SharedPreferences prefs = MyApplication.getAppContext()
                            .getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_show_badge_on_media_tab), true);
                    editor.apply();
                }
            }

            case 9:
            case 10: {

                if (currentVersion > 0) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit();
                    boolean updatedValue = PreferenceManager.getDefaultSharedPreferences(getAppContext())
                            .getBoolean(
                                    AppUtils.getString(R.string.preferences_music_auto_pause),
                                    AppUtils.getBoolean(
                                            R.bool.preferences_music_auto_pause_default));

                    // The single old auto-pause value, or its default, is copied to all three
                    // phase keys, so each phase starts with the same setting.
                    editor.putBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_main), updatedValue);
                    editor.putBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_warmup), updatedValue);
                    editor.putBoolean(AppUtils.getString(R.string.preferences_music_auto_pause_during_cooldown), updatedValue);
                    editor.apply();
                }
                // The only break in the chain: every path from 0 to 10 ends here, and 11 goes to
                // default. For example, a stored 3 writes the before-rest key, passes 4-6 with no
                // effect, may set the badge in 7-8, copies auto-pause in 9-10, and 12 is then
                // stored.
                break;
            }

            default:
                break;
        }

        // Written after all cases, so the new number is recorded only once every step for this run
        // has been applied.
        storeVersion(latestPrefsVersion);
    }

    private static void storeVersion(int version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit();
        editor.putInt(AppUtils.getString(R.string.preferences_version), version);

        editor.apply();
    }


    public static void setBillingManager(BillingManager billingManager1) {
        billingManager = billingManager1;
    }

    public static void setActiveTimer(IntervalTimer timer) {
        activeTimer = timer;
    }

    public static void setTimerService(TimerControllerService service) {
        timerService = service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the migration below, which reaches preferences through getAppContext.
        appContext = getApplicationContext();


        AppInitializer.init(this);

        analytics = FirebaseAnalytics.getInstance(this);

        MyApplication.migratePreferencesIfNeeded();

    }


}

package com.selroza.general;

import com.selroza.TestApp;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.selroza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preference migration that MyApplication runs at process start. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Before
    public void freshApp() {
        TestApp.reset();
    }

    @Test
    public void preferencesOfAnOldVersionAreMigratedOnce() {
        // Robolectric creates the application and runs onCreate before the test, so the migration
        // has already run once here.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The first start counts as a fresh install: stamped, and the default volume is kept.
        assertEquals(12, prefs.getInt(app.getString(R.string.preferences_version), 0));
        assertEquals(app.getString(R.string.preferences_volume_default),
                prefs.getString(app.getString(R.string.preferences_volume), null));

        // Stored by version 2 of the preferences.
        prefs.edit().clear()
                .putInt(app.getString(R.string.preferences_version), 2)
                .putString(app.getString(R.string.preferences_sound_mode), app.getString(R.string.preferences_sound_mode_yoga))
                .putString(app.getString(R.string.preferences_volume), "normal")
                .putBoolean(app.getString(R.string.preferences_countdown_only_before_work), true)
                .putBoolean(app.getString(R.string.preferences_music_auto_pause), false)
                .commit();

        // The app is started again after the upgrade.
        app.onCreate();

        // Migrating from 2 stamps the current version, 12.
        assertEquals(12, prefs.getInt(app.getString(R.string.preferences_version), 0));
        // Case 1 and up are skipped from version 2, so the chosen sound mode stays.
        assertEquals(app.getString(R.string.preferences_sound_mode_yoga), prefs.getString(app.getString(R.string.preferences_sound_mode), null));
        // The old "normal" volume is migrated to "louder".
        assertEquals(app.getString(R.string.preferences_volume_louder),
                prefs.getString(app.getString(R.string.preferences_volume), null));
        // The old countdown_only_before_work true becomes countdown_before_rest false. The default
        // of true makes a missing key fail.
        assertFalse(prefs.getBoolean(app.getString(R.string.preferences_countdown_before_rest), true));
        // The single old auto-pause switch is split into the three per-phase keys, all taking its
        // false.
        assertFalse(prefs.getBoolean(app.getString(R.string.preferences_music_auto_pause_during_main), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.preferences_music_auto_pause_during_warmup), true));
        assertFalse(prefs.getBoolean(app.getString(R.string.preferences_music_auto_pause_during_cooldown), true));
        // Backup is allowed, so nothing goes to the no-backup file.
        assertFalse(app.getSharedPreferences(app.getString(R.string.preferences_nobackup_filename), 0)
                .contains(app.getString(R.string.preferences_nobackup_show_badge_on_media_tab)));

        // The user changes the migrated values; the next start does not migrate again.
        prefs.edit()
                .putString(app.getString(R.string.preferences_volume), "normal")
                .putBoolean(app.getString(R.string.preferences_countdown_before_rest), true)
                .commit();
        // The version is already 12 at this point, so this start must leave the user's values as
        // they are.
        app.onCreate();
        assertEquals("normal", prefs.getString(app.getString(R.string.preferences_volume), null));
        assertTrue(prefs.getBoolean(app.getString(R.string.preferences_countdown_before_rest), false));
    }
}

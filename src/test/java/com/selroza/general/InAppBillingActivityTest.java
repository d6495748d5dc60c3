/*
 * Drives the Pro offer screen under Robolectric, where no store is present, so the screen must
 * show its unavailable notice instead of the purchase buttons. One test reaches it from the home
 * menu and closes it. The other reaches it from a settings switch and passes the closed screen's
 * result back to settings, checking that both the switch and its stored value stay off.
 */
package com.selroza.general;

import com.selroza.TestApp;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.Settings.SettingsActivity;
import com.selroza.timerList.HomeActivityTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import app.settings2.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

    @Before
    public void freshApp() {
        TestApp.reset();
    }

    @Test
    public void proScreenFromTheMenuShowsTheOfferAndSaysBillingIsUnavailable() {
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        // Lets the home screen's posted work run before the menu is clicked.
        idle();
        assertTrue(shadowOf(home).clickMenuItem(R.id.timer_list_options_pro_version));
        // Built from the very intent the menu click started, so the screen gets the extras the
        // home screen set.
        InAppBillingActivity pro = Robolectric.buildActivity(InAppBillingActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();

        assertEquals("Get Pro", text(pro, R.id.billing_title));
        assertEquals(View.VISIBLE, pro.findViewById(R.id.google_play_unavailable).getVisibility());
        assertEquals("Google Play is not available on this device", text(pro, R.id.google_play_unavailable));
        assertEquals(View.GONE, pro.findViewById(R.id.buttonProMonthly).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.buttonProYearly).getVisibility());
        // With no store there can be no purchase, so the user must not count as Pro.
        assertFalse(app.util2.AppUtils.isProUser(pro));

        pro.findViewById(R.id.btn_close).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void closingTheOfferAPreferenceOpenedLeavesThePreferenceOff() {
        Robolectric.buildActivity(HomeActivityTabs.class).setup();
        idle();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(MyApplication.getAppContext(), SettingsActivity.class)).setup().get();
        idle();
        // The settings screen hosts its fragment in android.R.id.content.
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        String key = settings.getString(R.string.preferences_keep_music_volume);
        // For a user who is not Pro, the switch click must start the offer for a result instead of
        // turning on.
        fragment.findPreference(key).performClick();
        idle();
        ShadowActivity.IntentForResult offer = shadowOf(settings).getNextStartedActivityForResult();

        InAppBillingActivity pro = Robolectric.buildActivity(InAppBillingActivity.class, offer.intent).setup().get();
        idle();
        pro.findViewById(R.id.btn_close).performClick();
        assertTrue(pro.isFinishing());
        // Robolectric does not pass results between separately built activities, so the closed
        // screen's result code and intent are handed to settings by hand.
        shadowOf(settings).receiveResult(offer.intent, shadowOf(pro).getResultCode(), shadowOf(pro).getResultIntent());
        idle();
        // Checks both the shown switch and the stored preference, since either could be reset
        // without the other.
        assertFalse(((androidx.preference.SwitchPreference) fragment.findPreference(key)).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // 100 ms of main-looper time runs posted UI work and fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

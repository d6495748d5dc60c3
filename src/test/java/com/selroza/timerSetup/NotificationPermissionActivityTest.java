/*
 * Walks the notification permission screen through its outcomes: a grant, two refusals followed by
 * the app settings, leaving with back, and asking not to be shown again. Each scenario opens the
 * screen with open and clicks its buttons. Where the system dialog would appear, answer finds the
 * last request and calls onRequestPermissionsResult by hand. Outcomes are read from whether the
 * activity is finishing, its result code, and flags in the no-backup preferences file.
 */
package com.selroza.timerSetup;

import com.selroza.TestApp;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.selroza.R;
import com.selroza.general.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionActivityTest {

    @Before
    public void freshApp() {
        TestApp.reset();
    }

    /**
     * The runtime permission the screen asks for; answer checks each request against it.
     */
    private static final String PERMISSION = Manifest.permission.POST_NOTIFICATIONS;

    @Test
    public void grantingThePermissionGoesOnToTheTimer() {
        NotificationPermissionActivity activity = open();
        activity.findViewById(R.id.btn_grant_permission).performClick();
        // answer grants in the shadow before the callback, so a later check of the permission
        // agrees with the result array.
        answer(activity, true);

        assertTrue(activity.isFinishing());
        // anything but 2 lets the setup screen start the timer
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Read with default false, so true shows the flag was written as true.
        assertTrue(flag(R.string.preferences_nobackup_notification_show, false));
    }

    @Test
    public void refusalsAreCountedThenTheAppSettingsAreOffered() {
        NotificationPermissionActivity activity = open();
        // With rationale still true the system would ask again, so this refusal counts as the
        // first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        activity.findViewById(R.id.btn_grant_permission).performClick();
        answer(activity, false);
        assertFalse(activity.isFinishing());
        // The first refusal sets only denied_once.
        assertTrue(flag(R.string.preferences_nobackup_notification_denied_once, false));
        assertFalse(flag(R.string.preferences_nobackup_notification_denied_twice, false));

        // refused again: the system will not ask any more
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        // Rationale false after another refusal means the system will not show its dialog again,
        // so the screen records denied_twice.
        activity.findViewById(R.id.btn_grant_permission).performClick();
        answer(activity, false);
        assertFalse(activity.isFinishing());
        assertTrue(flag(R.string.preferences_nobackup_notification_denied_twice, false));

        // After two refusals the grant button no longer requests the permission; it opens this
        // app's system settings for a result.
        activity.findViewById(R.id.btn_grant_permission).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // back from the settings still refused: the screen stays; allowed there: it goes on
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_grant_permission).performClick();
        idle();
        settings = shadowOf(activity).getNextStartedActivityForResult();
        // Granting in the shadow before the result stands for the user allowing it in the
        // settings.
        shadowOf(activity).grantPermissions(PERMISSION);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(activity.isFinishing());
        // Default true, so false proves denied_twice was written back as false once the permission
        // was given.
        assertFalse(flag(R.string.preferences_nobackup_notification_denied_twice, true));
    }

    @Test
    public void backKeepsTheTimerStoppedAndDontShowAgainIsRemembered() {
        NotificationPermissionActivity activity = open();
        // Back goes through the dispatcher, so the screen's registered back callback handles it.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());

        activity = open();
        activity.findViewById(R.id.btn_dont_show_again).performClick();
        assertTrue(activity.isFinishing());
        // Default true, so false shows don't-show-again stored the show flag as false.
        assertFalse(flag(R.string.preferences_nobackup_notification_show, true));
    }

    /** Opened as the timer setup screen opens it before a start. */
    private static NotificationPermissionActivity open() {
        Intent intent = new Intent(MyApplication.getAppContext(), NotificationPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        NotificationPermissionActivity activity = Robolectric.buildActivity(NotificationPermissionActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The user's answer in the system's permission dialog. */
    private static void answer(NotificationPermissionActivity activity, boolean granted) {
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is compared.
        assertEquals(PERMISSION, request.requestedPermissions[0]);
        if (granted) {
            shadowOf(activity).grantPermissions(PERMISSION);
        }
        // Robolectric does not call onRequestPermissionsResult itself, so it is called here with
        // one result matching granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /**
     * missing is the value for an absent key; each check passes the opposite of the expected
     * value, so an unwritten key fails it.
     */
    private static boolean flag(int keyRes, boolean missing) {
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(
                MyApplication.getAppContext().getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);
        return prefs.getBoolean(MyApplication.getAppContext().getString(keyRes), missing);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

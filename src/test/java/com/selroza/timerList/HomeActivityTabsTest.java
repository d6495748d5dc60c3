/*
 * Exercises the home screen under Robolectric: switching tabs with the bottom navigation, the
 * manufacturer and background-restriction hint dialogs and the flags that silence them, and the
 * import of a timer file handed in as an ACTION_VIEW intent. Helpers idle the main looper, return
 * the newest dialog only while it is showing, and poll the window's texts, because stored data and
 * imports arrive later. Dialog scenarios call ShadowDialog.reset before building another home
 * screen, so shownDialog cannot pick up an earlier dialog. The hint flags live in a separate
 * no-backup preferences file and are read with a default of true.
 */
package com.selroza.timerList;

import com.selroza.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selroza.TestApp.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selroza.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.settings.IntervalTimer;
import app.share.TimerJsonParser;
import app.statistics.StatisticsFragment;
import app.timerlist.TimerListFragment;

/** The home screen's tabs, its hint dialogs and a timer file handed in from outside. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTabsTest {

    /**
     * The single application instance behind every activity built here, so its preferences and
     * files are the ones the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        TestApp.reset();
    }

    private static void idle() {
        // 100 ms of main-looper time runs posted work, dialog showing and fragment transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles until the screen shows the text (the database works on background threads). */
    private static List<String> waitForText(HomeActivityTabs home, String text) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        // Up to 100 rounds of 20 ms sleep and 100 ms of looper time. The list is cleared each
        // round so it holds only what is shown now. The caller asserts, so a timeout reports the
        // last texts.
        for (int i = 0; i < 100 && !shown.contains(text); i++) {
            Thread.sleep(20);
            idle();
            shown.clear();
            texts(home.getWindow().getDecorView(), shown);
        }
        return shown;
    }


    private AlertDialog shownDialog() {
        idle();
        // The latest dialog may be one already dismissed, so only a showing dialog counts; null
        // means none is up.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private String message(AlertDialog dialog) {
        // Reads the standard message view that AlertDialog uses for its text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void click(AlertDialog dialog, int button) {
        // Idles after the click so the button's handler, a following dialog or a started activity
        // are in place before the caller checks.
        dialog.getButton(button).performClick();
        idle();
    }

    private boolean noBackupFlag(int key) {
        // Default true: a key never written means the hint is still due, so false proves it was
        // switched off.
        return app.getSharedPreferences(app.getString(R.string.preferences_nobackup_filename), 0)
                .getBoolean(app.getString(key), true);
    }

    private Fragment shownTab(HomeActivityTabs home) {
        // The shown tab is whichever fragment sits in the home container.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    @Test
    public void bottomNavigationSwitchesTabs() {
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        idle();
        assertTrue(shownTab(home) instanceof TimerListFragment);

        // Tabs are switched by clicking the navigation items' views by id, as a tap would.
        home.findViewById(R.id.statistics).performClick();
        idle();
        assertTrue(shownTab(home) instanceof StatisticsFragment);
        assertTrue(shownTab(home).isVisible());

        home.findViewById(R.id.timers).performClick();
        idle();
        assertTrue(shownTab(home) instanceof TimerListFragment);
        assertTrue(shownTab(home).isVisible());
    }

    @Test
    public void manufacturerHintShowsOnTheCheckedDevices() {
        // A manufacturer without a hint shows no dialog.
        ShadowBuild.setManufacturer("Google");
        Robolectric.buildActivity(HomeActivityTabs.class).setup();
        assertNull(shownDialog());

        // The hint's instructions button opens the device's help page and ends the hint.
        ShadowBuild.setManufacturer("Xiaomi");
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        AlertDialog dialog = shownDialog();
        assertEquals(app.getString(R.string.dialog_manufacturer_xiaomi), message(dialog));
        // Here the neutral button is the instructions button.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.url_dontkillmi_xiaomi), page.getDataString());
        assertFalse(noBackupFlag(R.string.preferences_nobackup_manufacturer_show));
        // Forgets the recorded dialog so the next check cannot find the one just closed.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivityTabs.class).setup();
        assertNull(shownDialog());

        // OK ends the hint too; Samsung counts from Android 11 on (this runs on a later one).
        app.getSharedPreferences(app.getString(R.string.preferences_nobackup_filename), 0).edit().clear().commit();
        // Given in lower case as is; the hint is still expected.
        ShadowBuild.setManufacturer("samsung");
        home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        dialog = shownDialog();
        assertEquals(app.getString(R.string.dialog_manufacturer_samsung), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // OK starts no activity, unlike the instructions button.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(noBackupFlag(R.string.preferences_nobackup_manufacturer_show));
    }

    @Test
    public void backgroundRestrictionDialogLeadsToTheAppSettings() {
        // Marked restricted before the screen is created, so its check at start sees it.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setBackgroundRestricted(true);
        ActivityController<HomeActivityTabs> controller = Robolectric.buildActivity(HomeActivityTabs.class).setup();
        HomeActivityTabs home = controller.get();
        AlertDialog dialog = shownDialog();
        assertEquals(app.getString(R.string.dialog_restricted_message), message(dialog));

        // Fix shows the instructions, whose button opens this app's page in the system settings.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = shownDialog();
        assertEquals(app.getString(R.string.dialog_restricted_instructions_message), message(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is addressed to this package through a package: URI.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());

        // Back from the settings, still restricted: the instructions come again.
        ShadowDialog.reset();
        // Pause then resume, as when coming back from the settings; still restricted, so the
        // instructions dialog returns, not the first message.
        controller.pause().resume();
        dialog = shownDialog();
        assertEquals(app.getString(R.string.dialog_restricted_instructions_message), message(dialog));

        // "Don't show again" on a new home screen ends the dialog for good.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivityTabs.class).setup();
        dialog = shownDialog();
        assertEquals(app.getString(R.string.dialog_restricted_message), message(dialog));
        // Here the neutral button is "Don't show again".
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(noBackupFlag(R.string.preferences_nobackup_restricted_show));
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivityTabs.class).setup();
        assertNull(shownDialog());
    }

    private Intent viewIntent(String content) throws Exception {
        // Written to the app's own files directory and handed in as a file URI in a view intent.
        File file = new File(app.getFilesDir(), "shared.selroza");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    }

    @Test
    public void timerFileHandedInIsImported() throws Exception {
        // A timer file as the share of a timer writes it.
        JSONObject shared = new JSONObject().put("filetype", 1).put("fileversion", 2)
                .put("timers", new JSONArray().put(TimerJsonParser.toJson(new IntervalTimer("Shared Tabata"))));
        // The import starts from the intent the screen is created with; nothing else is called to
        // trigger it.
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class, viewIntent(shared.toString()))
                .setup().get();
        // The confirmation is the timer name, one space, then the import-added string.
        List<String> shown = waitForText(home, "Shared Tabata " + app.getString(R.string.import_timer_added));
        assertTrue(shown.toString(), shown.contains("Shared Tabata " + app.getString(R.string.import_timer_added)));
        // It joins the list after the three examples.
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Up to 100 rounds for the fourth row to reach the adapter.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(4, list.getAdapter().getItemCount());
        // A RecyclerView lays out only rows in view, so it scrolls to the fourth row before
        // looking for its title.
        list.scrollToPosition(3);
        shown = waitForText(home, "Shared Tabata");
        assertTrue(shown.toString(), shown.contains("Shared Tabata"));
    }

    @Test
    public void brokenTimerFileShowsTheErrorAndAFileNotATimerSaysSo() throws Exception {
        // timers holds an object instead of an array, so the header passes but parsing the timers
        // fails.
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class,
                viewIntent("{\"filetype\":1,\"fileversion\":2,\"timers\":{}}")).setup().get();
        // The expected text is the generic message, a colon and a line break, then org.json's
        // exception message word for word, so a change in that library's wording breaks the match.
        String error = app.getString(R.string.snackbar_something_went_wrong) + ":\n"
                + "Value {} at timers of type org.json.JSONObject cannot be converted to JSONArray";
        List<String> shown = waitForText(home, error);
        assertTrue(shown.toString(), shown.contains(error));

        // Text that is not JSON at all gives the not-a-timer message instead of a parse error.
        home = Robolectric.buildActivity(HomeActivityTabs.class, viewIntent("Shopping list: eggs, milk")).setup().get();
        shown = waitForText(home, "This file is not a timer");
        assertTrue(shown.toString(), shown.contains("This file is not a timer"));
    }
}

/*
 * Opens HomeActivityTabs after a reset and checks two screens from its options menu. The about
 * dialog is checked for its texts, their dark colour, and a website link that starts a browser on
 * one completed tap. The licences activity's list must match the entries of the raw oss_licenses
 * resource. A short idle after each step runs work posted to the main looper.
 */
package app.timerlist;

import com.selroza.TestApp;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.selroza.R;
import com.selroza.timerList.HomeActivityTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The about dialog and the licences screen, opened from the timer list's options menu. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuScreensTest {

    @Before
    public void freshApp() {
        TestApp.reset();
    }

    @Test
    public void aboutShowsTheAppAndItsVersionAndLinksToTheWebsite() {
        HomeActivityTabs home = home();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(home).clickMenuItem(R.id.timer_list_options_about));
        idle();
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Selroza", text(dialog, R.id.dialog_app_name));
        assertEquals("Version 1.0", text(dialog, R.id.dialog_version_name));
        assertEquals("© Selroza\n\nAll rights reserved.", text(dialog, R.id.dialog_copyright));
        // dark text on the light dialog
        for (int id : new int[]{R.id.dialog_app_name, R.id.dialog_version_name, R.id.dialog_copyright}) {
            // A luminance below 0.3 for each text colour means the text is dark.
            assertTrue(Color.luminance(((TextView) dialog.findViewById(id)).getCurrentTextColor()) < 0.3f);
        }

        // a tap, through the dialog's window: one browser, when the finger goes up
        View website = dialog.findViewById(R.id.dialog_website);
        int[] at = new int[2];
        website.getLocationInWindow(at);
        // The centre of the link view in window coordinates, the frame the decor view's touch
        // events use.
        float x = at[0] + website.getWidth() / 2f, y = at[1] + website.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press alone starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lifting the finger completes the click: one VIEW intent for the website URL, and no
        // second one after it.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(home.getString(R.string.url_website), browser.getDataString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void licencesListsTheShippedLibraries() throws Exception {
        HomeActivityTabs home = home();
        assertTrue(shadowOf(home).clickMenuItem(R.id.timer_list_options_licenses));
        // The licences activity is built from the intent the menu item started.
        OssLicensesMenuActivity licences = Robolectric.buildActivity(OssLicensesMenuActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Open source licences", licences.getTitle().toString());

        List<String> lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(licences.getResources().openRawResource(R.raw.oss_licenses)))) {
            // Entries are the lines that contain "|" and are not "#" comments; each should become
            // one list row.
            lines = reader.lines().filter(line -> !line.startsWith("#") && line.contains("|")).collect(Collectors.toList());
        }
        // The list is the first child of the activity's content view.
        ListView list = (ListView) ((ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(lines.size(), list.getAdapter().getCount());
        ViewGroup first = (ViewGroup) list.getAdapter().getView(0, null, list);
        // text1 and text2, joined by "|", give back the first entry line.
        assertEquals(lines.get(0), text(first, android.R.id.text1) + "|" + text(first, android.R.id.text2));
    }

    private static HomeActivityTabs home() {
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        idle();
        return home;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // idleFor moves the clock forward 100 ms, so posts delayed within that time run too, not
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

/*
 * Tests the Statistics tab of HomeActivityTabs against history rows inserted before the tab opens.
 * It covers the row texts, the details screen with delete and undo, the reset dialog, and the
 * monthly and overall totals. Each test fixes the clock, resets the app, and keeps the test's own
 * HistoryViewModel observed so its values stay current. openStatistics then waits until the
 * adapter holds the expected number of rows.
 */
package app.statistics;

import com.selroza.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selroza.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.ExerciseItem;
import app.settings.IntervalTimer;
import app.share.TimerJsonParser;

import com.selroza.R;
import com.selroza.database.HistoryViewModel;
import com.selroza.statistics.HistoryElementActivity;
import com.selroza.timerList.HomeActivityTabs;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

/**
 * The Statistics tab of the home screen. Today is 15 January 2025, noon: threetenbp, the app's clock, is
 * instrumented so that it reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.threeten.bp")
public class StatisticsFragmentTest {

    private HistoryViewModel history;
    private HomeActivityTabs home;

    @Before
    public void setUp() throws Exception {
        // Noon on 15 January 2025 in the default zone, so "this month" is January and "last month"
        // is December 2024.
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2025, 1, 15, 12, 0)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        TestApp.reset();
        history = new HistoryViewModel(RuntimeEnvironment.getApplication());
        history.getAllHistory().observeForever(rows -> { });
    }

    /**
     * A history row for a fresh IntervalTimer of the given name, with empty notes. seconds is the
     * stored duration, and -1 marks a legacy row.
     */
    private static ExerciseItem run(String timer, String start, String end, int hardness, int seconds) {
        return new ExerciseItem(TimerJsonParser.toJson(new IntervalTimer(timer)).toString(), start, end, "",
                hardness, seconds);
    }


    /**
     * Taps the statistics tab, then waits until the adapter count equals rows and at least one row
     * view exists, so rowText can read child views.
     */
    private RecyclerView openStatistics(int rows) throws InterruptedException {
        home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        home.findViewById(R.id.statistics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerViewHistory);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private String snackbarText() {
        return text(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void tappedRunShowsItsDetailsAndIsDeletedWithUndo() throws Exception {
        // 1200 seconds shows as "20:00", hardness 700 as "Hard", and the start date as "10-Jan".
        history.update(run("Morning", "2025-01-10T07:30:05.250", "2025-01-10T07:50:05.250", 700, 1200));
        RecyclerView list = openStatistics(1);
        assertEquals("Morning", rowText(list, 0, R.id.timer_name));
        assertEquals("20:00 - Hard", rowText(list, 0, R.id.txt_primary));
        assertEquals("10-Jan", rowText(list, 0, R.id.timestamp));

        // Tapping the row opens HistoryElementActivity for a result; the test builds that activity
        // from the started intent.
        list.getChildAt(0).findViewById(R.id.timer_history_element_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HistoryElementActivity.class.getName(), started.intent.getComponent().getClassName());
        HistoryElementActivity details = Robolectric.buildActivity(HistoryElementActivity.class, started.intent)
                .setup().get();
        String detailText = ((TextView) details.findViewById(R.id.history_element_text)).getText().toString();
        // Work 40 and Rest 20 come from the timer JSON stored with the run, which here holds a
        // fresh IntervalTimer's values.
        assertTrue(detailText, detailText.startsWith("Duration: 20:00\n\nMorning\nWork: 40\nRest: 20\n"));
        assertTrue(detailText, detailText.endsWith("Feedback: Hard"));

        // Deleting from the details screen finishes it. Its result is relayed to home, which
        // removes the row and offers undo.
        shadowOf(details).clickMenuItem(R.id.options_delete_history_element);
        assertTrue(details.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Entry deleted", snackbarText());

        // Undo puts back the same row, with its original start time and duration.
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<ExerciseItem> stored = history.getAllHistory().getValue();
        assertEquals("2025-01-10T07:30:05.250", stored.get(0).getDateStart());
        assertEquals(1200, stored.get(0).getDuration());

        // on the timers tab the statistics view is gone, and nothing of it watches the history
        HistoryViewModel shown = new ViewModelProvider(home.getSupportFragmentManager()
                .findFragmentById(R.id.home_fragment_container)).get(HistoryViewModel.class);
        // shown is the view model scoped to the statistics fragment, not the test's own. Once the
        // tab is switched it has no observers left, so the fragment's observers went away with its
        // view.
        home.findViewById(R.id.timers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.getAllHistory().hasObservers());
    }

    @Test
    public void resetAsksThenDeletesTheWholeHistory() throws Exception {
        history.update(run("Morning", "2025-01-10T07:30", "2025-01-10T07:50", 700, 1200));
        history.update(run("Evening", "2025-01-11T19:00", "2025-01-11T19:30", 300, 1800));
        RecyclerView list = openStatistics(2);

        // The same menu item is used twice: cancelling keeps both rows, and confirming deletes all
        // of them.
        shadowOf(home).clickMenuItem(R.id.options_reset_statistics);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ResetStatisticsDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        shadowOf(home).clickMenuItem(R.id.options_reset_statistics);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ResetStatisticsDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("History deleted", snackbarText());
        // Both totals read zero once the history is empty.
        assertEquals("Total: 0 hours, 0 days with at least one session", text(R.id.hours_and_sessions_total));
    }

    /**
     * Days are counted once however many runs they hold, also when two neighbouring runs are exactly a month
     * apart; a run belongs to the month it started in; a legacy row (duration -1) counts from its start to its
     * end; in January, last month is December of the year before.
     */
    @Test
    public void totalsCountHoursAndDaysPerMonth() throws Exception {
        // Two runs on the 15th (20 minutes each) and one on the 1st (10 minutes) make 50 minutes
        // on 2 distinct days.
        ExerciseItem[] january = {
                run("A", "2025-01-15T07:00", "2025-01-15T07:20", 500, 1200),
                run("B", "2025-01-15T09:00", "2025-01-15T09:20", 500, 1200),
                run("C", "2025-01-01T00:10", "2025-01-01T00:20", 500, 600)};
        for (ExerciseItem item : january) {
            history.update(item);
        }
        history.update(run("D", "2024-12-01T10:00", "2024-12-01T10:30", 500, 1800));
        // E runs from 30 November to 1 December. With duration -1 its 30 minutes come from start
        // to end, and it belongs to November, so December shows only D's 30 minutes and one day.
        history.update(run("E", "2024-11-30T23:50", "2024-12-01T00:20", 500, -1));
        RecyclerView list = openStatistics(5);
        assertEquals("January", text(R.id.title_this_month));
        assertEquals("0:50", text(R.id.hours_this_month));
        assertEquals("2", text(R.id.sessions_this_month));
        assertEquals("December", text(R.id.title_last_month));
        assertEquals("0:30", text(R.id.hours_last_month));
        assertEquals("1", text(R.id.sessions_last_month));
        // The total is 20+20+10+30+30 = 110 minutes, shown as 1 hour, so whole hours are cut down.
        // The four days are 15 Jan, 1 Jan, 1 Dec and 30 Nov.
        assertEquals("Total: 1 hours, 4 days with at least one session", text(R.id.hours_and_sessions_total));

        for (ExerciseItem item : january) {
            history.delete(item);
        }
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // D and E remain: 60 minutes over 1 December and 30 November, and January shows no
        // sessions.
        assertEquals("0", text(R.id.sessions_this_month));
        assertEquals("1", text(R.id.sessions_last_month));
        assertEquals("Total: 1 hours, 2 days with at least one session", text(R.id.hours_and_sessions_total));
    }
}

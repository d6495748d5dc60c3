/*
 * Drives the timer list screen end to end under Robolectric. Each test opens HomeActivityTabs and
 * acts on list rows, the speed dial, the action mode or the options menu. When a
 * TimerSetupActivity is started, the test builds that screen from the captured intent, acts there,
 * and hands its result back through returnTo. Checks go through what the screen shows (row names
 * and totals, snackbar text, action mode title), or through storedNames when nothing visible
 * changes. The assertions expect a reset app to list Full body, Core and Legs in that order.
 * Helpers call settle or waitFor after each action because work finishes on the main looper and on
 * background threads.
 */
package app.timerlist;

import com.selroza.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selroza.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.selroza.R;
import com.selroza.database.TimerViewModel;
import com.selroza.timerList.HomeActivityTabs;
import com.selroza.timerSetup.TimerSetupActivity;
import com.selroza.Settings.SettingsActivity;
import com.selroza.general.InAppBillingActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.util2.AboutDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The fixed screen size and density keep the layout the same on each run, and the helpers rely on
 * every timer row being laid out as a child of the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimerListFragmentTest {

    /**
     * Set by openHome; home must be read again after recreate because the controller then holds a
     * new activity instance.
     */
    private ActivityController<HomeActivityTabs> homeController;
    private HomeActivityTabs home;

    @Before
    public void freshDatabase() throws Exception {
        // Each test starts from the state TestApp.reset leaves, which the assertions expect to be
        // the three timers Full body, Core and Legs.
        TestApp.reset();
    }

    @Test
    public void speedDialCreatesTimerWithUniqueNameAndSavedTimerShowsInList() throws Exception {
        openHome();
        assertEquals(List.of("Full body", "Core", "Legs"), names());

        // The create-new action starts the setup screen; its intent is kept so returnTo can
        // deliver the result against the same request.
        Intent intent = speedDial(R.id.timer_list_fab_create_new);
        ActivityController<TimerSetupActivity> setup = Robolectric.buildActivity(TimerSetupActivity.class, intent).setup();
        // With no timer named Timer 1 yet, the new timer gets that name.
        assertEquals("Timer 1", text(setup.get(), R.id.toolbarEditText));
        shadowOf(setup.get()).clickMenuItem(R.id.action_save);
        // returnTo finishes the setup screen and passes its result back, after which the list
        // reloads.
        returnTo(setup, intent);
        waitFor(() -> names().size() == 4);
        // The new timer lands last, after the three existing ones.
        assertEquals("Timer 1", names().get(3));
        assertEquals("Timer 1 saved", snackbar());

        // The next new timer skips the name now taken; leaving it unchanged stores nothing.
        intent = speedDial(R.id.timer_list_fab_create_new);
        setup = Robolectric.buildActivity(TimerSetupActivity.class, intent).setup();
        assertEquals("Timer 2", text(setup.get(), R.id.toolbarEditText));
        setup.get().getOnBackPressedDispatcher().onBackPressed();
        returnTo(setup, intent);
        // storedNames waits for queued background writes before reading, so a late write of Timer
        // 2 would show up here rather than be missed.
        assertEquals(List.of("Full body", "Core", "Legs", "Timer 1"), storedNames());
    }

    @Test
    public void tapOpensSetupAndSavedChangeCanBeUndone() {
        openHome();
        // The Core row's total time text is kept to tell when the edit and then the undo have
        // reached the list.
        String before = totalOf("Core");
        // Row 1 is Core in the starting order.
        clickRow(1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TimerSetupActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TimerSetupActivity> setup = Robolectric.buildActivity(TimerSetupActivity.class, intent).setup();
        assertEquals("Core", text(setup.get(), R.id.toolbarEditText));
        // The plus button of the intervals selector changes the timer so its total time differs,
        // which the wait below detects.
        setup.get().findViewById(R.id.valSelIntervals).findViewById(R.id.valueSelectorPlus).performClick();
        // Leaving with back stores the change, as the snackbar below reports.
        setup.get().getOnBackPressedDispatcher().onBackPressed();
        returnTo(setup, intent);
        waitFor(() -> !totalOf("Core").equals(before));
        assertEquals("Changes saved in Core", snackbar());

        // The snackbar action undoes the edit, so the total returns to the value read before.
        clickSnackbarAction();
        waitFor(() -> totalOf("Core").equals(before));
        assertEquals(3, names().size());
    }

    @Test
    public void longPressSelectsSeveralAndDeleteCanBeUndone() {
        openHome();
        // A long press starts selection with row 0; while it lasts, a plain click on row 2 adds to
        // the selection instead of opening the timer.
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        clickRow(2);
        // The action mode title is the number of selected timers.
        assertEquals("2", actionModeTitle());
        // A selected row's icon shows a check mark, while row 1, not selected, shows 2.
        assertEquals("\u2713", rowText(0, R.id.timer_icon));
        assertEquals("2", rowText(1, R.id.timer_icon));

        // Recreating the activity checks that the selection and action mode survive the restart.
        homeController.recreate();
        home = homeController.get();
        settle();
        waitFor(() -> list() != null && list().getChildCount() == 3);
        assertEquals("2", actionModeTitle());
        // Deleting the two selected timers leaves only Core, the middle row.
        home.findViewById(R.id.action_delete).performClick();
        settle();
        waitFor(() -> names().size() == 1);
        assertEquals(List.of("Core"), names());
        assertEquals("Timers deleted", snackbar());

        // Undo brings both back in their original positions.
        clickSnackbarAction();
        waitFor(() -> names().size() == 3);
        assertEquals(List.of("Full body", "Core", "Legs"), names());
    }

    @Test
    public void actionModeDuplicatesAndShares() {
        openHome();
        // Deselecting the only selected row ends the action mode.
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Clicking the only selected row again deselects it.
        clickRow(0);
        assertNull(actionModeTitle());
        list().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Duplicating Full body stores a copy whose name takes the suffix (1); only membership is
        // checked, not the copy's position.
        home.findViewById(R.id.action_duplicate).performClick();
        waitFor(() -> names().size() == 4);
        assertTrue(names().contains("Full body (1)"));
        assertEquals("Timer duplicated", snackbar());

        // The icon selects too; sharing offers the selected timers as one file.
        list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.timer_icon).performClick();
        home.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The share goes through a chooser whose wrapped intent is ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void setupDeleteAndDuplicateComeBackToTheList() throws Exception {
        openHome();
        clickRow(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<TimerSetupActivity> setup = Robolectric.buildActivity(TimerSetupActivity.class, intent).setup();
        // The delete option in the setup screen removes the opened timer once the result comes
        // back to the list.
        shadowOf(setup.get()).clickMenuItem(R.id.options_delete);
        returnTo(setup, intent);
        waitFor(() -> names().size() == 2);
        assertEquals("Full body deleted", snackbar());
        clickSnackbarAction();
        waitFor(() -> names().contains("Full body"));

        // The name at row 0 is read afresh after the undo rather than assumed, because the
        // restored timer's position is not checked.
        String opened = names().get(0);
        clickRow(0);
        intent = shadowOf(home).getNextStartedActivity();
        setup = Robolectric.buildActivity(TimerSetupActivity.class, intent).setup();
        // Duplicate returns to the list, which then starts a second setup screen for the copy.
        shadowOf(setup.get()).clickMenuItem(R.id.options_duplicate);
        returnTo(setup, intent);
        // The copy opens as a new timer under a free name.
        Intent copy = shadowOf(home).getNextStartedActivity();
        // The copy's setup intent carries requestCode 1 in its extras.
        assertEquals(1, copy.getIntExtra("requestCode", 0));
        setup = Robolectric.buildActivity(TimerSetupActivity.class, copy).setup();
        assertEquals(opened + " (1)", text(setup.get(), R.id.toolbarEditText));
        // Discarding asks first; settle lets the dialog fragment be added, it is found by its tag,
        // and its positive button confirms.
        shadowOf(setup.get()).clickMenuItem(R.id.options_discard);
        settle();
        ((androidx.appcompat.app.AlertDialog) ((DialogFragment) setup.get().getSupportFragmentManager()
                .findFragmentByTag("SetupDiscardDialog")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(setup, copy);
        assertEquals("New timer discarded", snackbar());
        // The discarded copy was never stored, so the database still holds three timers.
        assertEquals(3, storedNames().size());
    }

    @Test
    public void optionsMenuOpensTheOtherScreens() {
        openHome();
        // Each entry but About starts an activity, and menu returns the intent it started.
        assertEquals(SettingsActivity.class.getName(), menu(R.id.timer_list_options_settings).getComponent().getClassName());
        assertEquals(InAppBillingActivity.class.getName(), menu(R.id.timer_list_options_pro_version).getComponent().getClassName());
        assertEquals(OssLicensesMenuActivity.class.getName(), menu(R.id.timer_list_options_licenses).getComponent().getClassName());
        // Feedback opens a mail app through ACTION_SENDTO with the subject taken from resources.
        Intent mail = menu(R.id.timer_list_options_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(home.getString(R.string.feedback_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // About starts no activity, so menu returns null; it shows the about dialog under the tag
        // NoticeDialogFragment instead.
        assertNull(menu(R.id.timer_list_options_about));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") instanceof AboutDialogFragment);
    }

    /**
     * Clicks an options menu item, lets the main looper run, and returns the next activity the
     * home screen started, or null if it started none.
     */
    private Intent menu(int id) {
        shadowOf(home).clickMenuItem(id);
        settle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Walks the window's view tree breadth first, appending each group's children to the list
     * while iterating it; returns the title of the first visible ActionBarContextView, or null
     * when no action mode is shown.
     */
    private String actionModeTitle() {
        List<View> views = new ArrayList<>();
        views.add(home.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof ActionBarContextView && view.getVisibility() == View.VISIBLE) {
                return ((ActionBarContextView) view).getTitle().toString();
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        return null;
    }

    /**
     * setup runs the activity through create, start and resume; the wait holds until the list has
     * laid out the three starting rows.
     */
    private void openHome() {
        homeController = Robolectric.buildActivity(HomeActivityTabs.class).setup();
        home = homeController.get();
        waitFor(() -> list() != null && list().getChildCount() == 3);
    }

    private RecyclerView list() {
        return home.findViewById(R.id.recycler_view);
    }

    /**
     * Names of the rows laid out as children of the list, in screen order; a row not laid out
     * would be missing.
     */
    private List<String> names() {
        settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.timer_name)).getText().toString());
        }
        return names;
    }

    /** Names stored once the writes queued so far are done (they run in order on AsyncTask's executor). */
    private static List<String> storedNames() throws Exception {
        AtomicBoolean written = new AtomicBoolean();
        AsyncTask.execute(() -> written.set(true));
        waitFor(written::get);
        // A new TimerViewModel is built on the application; the empty forever-observer makes its
        // LiveData active so the query runs, and the wait holds until a value arrives.
        TimerViewModel timers = new TimerViewModel(RuntimeEnvironment.getApplication());
        timers.getAllTimers().observeForever(list -> { });
        waitFor(() -> timers.getAllTimers().getValue() != null);
        return timers.getTimerNames();
    }

    /**
     * Returns an empty string when no row has that name, so a wait on a changed total keeps
     * waiting instead of failing.
     */
    private String totalOf(String name) {
        int row = names().indexOf(name);
        return row < 0 ? "" : rowText(row, R.id.timer_total_time);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, which would end
     * in a NullPointerException.
     */
    private String rowText(int row, int id) {
        settle();
        return text(list().findViewHolderForAdapterPosition(row).itemView, id);
    }

    private void clickRow(int row) {
        list().findViewHolderForAdapterPosition(row).itemView.performClick();
        settle();
    }

    /**
     * Opening the main button lays out the action items as FabWithLabelView children of the dial;
     * the one whose action id matches is clicked, and the activity it started is returned. An id
     * with no item ends in an AssertionError.
     */
    private Intent speedDial(int id) {
        SpeedDialView dial = home.findViewById(R.id.fab_menu);
        dial.getMainFab().performClick();
        settle();
        for (int i = 0; i < dial.getChildCount(); i++) {
            View child = dial.getChildAt(i);
            if (child instanceof FabWithLabelView && ((FabWithLabelView) child).getSpeedDialActionItem().getId() == id) {
                ((FabWithLabelView) child).getFab().performClick();
                settle();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no speed dial item " + id);
    }

    /** The setup screen finishes (its pause stores the timer) and its result reaches the list. */
    private void returnTo(ActivityController<TimerSetupActivity> setup, Intent intent) {
        // Settles first so work posted by the last click runs before the screen goes through
        // pause, stop and destroy.
        settle();
        setup.pause().stop().destroy();
        // The result is delivered against the original intent, so the list sees the same request
        // it started.
        shadowOf(home).receiveResult(intent, shadowOf(setup.get()).getResultCode(), shadowOf(setup.get()).getResultIntent());
        settle();
    }

    private String snackbar() {
        settle();
        return text(home, com.google.android.material.R.id.snackbar_text);
    }

    private void clickSnackbarAction() {
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
    }

    /**
     * Takes either a View or an Activity as the root of the lookup; anything else fails the cast.
     */
    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void settle() {
        // Moves the main looper 500 ms of simulated time forward, running each task posted to it
        // that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Room works on its own threads: idle the main looper until the condition holds. */
}

/*
 * Tests TimerSetupActivity under Robolectric by driving it the way a user would. Each test opens
 * the timer list (HomeActivityTabs) and enters the setup either from a stored row or through the
 * speed dial, taking the intent the list started. It then works the setup's views and menus and
 * checks the active timer from MyApplication. After that it hands the setup's result back to the
 * list and checks the rows, the snackbar or the timers stored through Room. The fields home,
 * setupIntent and setup carry one open list and setup from openSetup to returnToList, so those
 * calls must run in that order. The main looper is paused, so settle() runs what each step posted
 * before anything is checked.
 */
package com.selroza.timerSetup;

import com.selroza.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selroza.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.selroza.R;
import com.selroza.Settings.SettingsActivity;
import com.selroza.countdown.CountdownActivity;
import com.selroza.countdown.TimerControllerService;
import com.selroza.database.TimerViewModel;
import com.selroza.general.MyApplication;
import com.selroza.timerList.HomeActivityTabs;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.settings.IntervalTimer;
import app.timer.TimerStorage;

/**
 * The fixed qualifiers give every test the same screen size and density, so laid-out widths, such
 * as the one tapRightEdge aims at, stay the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TimerSetupActivityTest {

    /**
     * Set by openHome and replaced each time a test opens the list again.
     */
    private HomeActivityTabs home;
    /**
     * Kept from openSetup so returnToList can deliver the setup's result for the same request the
     * list made.
     */
    private Intent setupIntent;
    private ActivityController<TimerSetupActivity> setup;

    /**
     * Runs before each test so every test starts from the same stored timers; openHome waits for
     * three rows.
     */
    @Before
    public void freshDatabase() throws Exception {
        TestApp.reset();
    }

    @Test
    public void eachValueChangesThroughItsSelectorAndPreviewFollows() {
        // A new timer's defaults, going by the click results below, are work 40, rest 20, four
        // intervals and prepare 10.
        TimerSetupActivity activity = openNewTimer();
        IntervalTimer t = MyApplication.getActiveTimer();
        TextView start = activity.findViewById(R.id.btn_start);
        // 3:50 is 230 s: prepare 10 plus 4 × 40 of work plus 3 × 20 of rest, since the expected
        // figure has no rest after the last interval.
        assertEquals("Start - Total time 3:50", start.getText().toString());

        click(R.id.valSelWork, R.id.valueSelectorPlus);
        click(R.id.valSelRest, R.id.valueSelectorMinus);
        click(R.id.valSelIntervals, R.id.valueSelectorPlus);
        click(R.id.valSelPrepare, R.id.valueSelectorMinus);
        // Each plus or minus moves a value by one: 40→41, 20→19, 4→5 and 10→9.
        assertEquals(41, t.getWorkTime());
        assertEquals(19, t.getRestTime());
        assertEquals(5, t.getIntervals());
        assertEquals(9, t.getPrepareTime());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_horizontally).getVisibility());
        // 4:50 is 290 s, from 9 + 5 × 41 + 4 × 19.
        assertEquals("Start - Total time 4:50", start.getText().toString());

        // Minutes and seconds typed into the work fields count once the field is left.
        EditText minutes = activity.findViewById(R.id.valSelWork).findViewById(R.id.valueSelectorValue);
        EditText seconds = activity.findViewById(R.id.valSelWork).findViewById(R.id.valueSelectorSeconds);
        // The typed text is only taken once focus leaves the field, which is why focus moves to
        // seconds and then back to minutes.
        minutes.requestFocus();
        minutes.setText("1");
        seconds.requestFocus();
        seconds.setText("30");
        minutes.requestFocus();
        settle();
        // 1 minute and 30 seconds give 90 s.
        assertEquals(90, t.getWorkTime());

        assertEquals(View.GONE, activity.findViewById(R.id.valSelSets).getVisibility());
        // Selector 0 searches the whole window, because addSets is not inside a value selector.
        click(0, R.id.addSets);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.valSelSets).getVisibility());
        click(R.id.valSelSets, R.id.valueSelectorPlus);
        click(R.id.valSelBreak, R.id.valueSelectorPlus);
        // Adding sets starts at 2 and the plus raises it to 3; the break starts at 0 and goes to
        // 1.
        assertEquals(3, t.getSets());
        assertEquals(1, t.getBreakTime());
        assertEquals("x3", ((TextView) activity.findViewById(R.id.expand_sets)).getText().toString());
        click(0, R.id.expand_sets);
        // Expanding the sets shows the preview circles for the second set, which stay hidden
        // before this click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timerPreviewCircleWork21).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.more_vertically).getVisibility());

        click(0, R.id.addWarmupCooldown);
        click(R.id.valSelWarmup, R.id.valueSelectorPlus);
        click(R.id.valSelCooldown, R.id.valueSelectorMinus);
        assertTrue(t.isCooldownEnabled());
        assertEquals(301, t.getWarmupTime());
        assertEquals(299, t.getCooldownTime());
        // 36:29 is 2189 s. One set is 5 × 90 + 4 × 19 = 526, and three sets with two 1 s breaks
        // make 1580. Adding prepare 9, warmup 301 and cooldown 299 gives 2189.
        assertEquals("Start - Total time 36:29", start.getText().toString());

        // Saving a new timer names it "Timer 1" in the list, and the row shows the same total as
        // the start button.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        returnToList();
        waitFor(() -> row("Timer 1") != null);
        assertEquals("36:29", ((TextView) row("Timer 1").findViewById(R.id.timer_total_time)).getText().toString());
    }

    @Test
    public void nameFieldMakesTakenNamesUniqueAndKeepsTheNameWhenEmptied() {
        TimerSetupActivity activity = openFromList(1);
        // The provider bound to the activity returns the activity's own view model, so the test
        // can wait until it has loaded all three stored names before typing a taken one.
        TimerViewModel names = new ViewModelProvider(activity).get(TimerViewModel.class);
        waitFor(() -> names.getTimerNames().size() == 3);
        EditText name = activity.findViewById(R.id.toolbarEditText);
        TextInputLayout layout = activity.findViewById(R.id.toolbarEditTextLayout);
        IntervalTimer t = MyApplication.getActiveTimer();

        name.requestFocus();
        name.setText("Legs");
        // The error shows while typing, before the name is committed.
        assertEquals(activity.getString(R.string.error_timer_already_exists), layout.getError().toString());
        // IME_ACTION_DONE commits the name; a taken name gets " (1)" appended in both the timer
        // and the field.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Legs (1)", t.getName());
        assertEquals("Legs (1)", name.getText().toString());

        name.requestFocus();
        // Blank text is rejected on commit, and the field goes back to the last good name.
        name.setText("  ");
        assertEquals(activity.getString(R.string.error_timer_name_empty), layout.getError().toString());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Legs (1)", t.getName());
        assertEquals("Legs (1)", name.getText().toString());

        // The field takes no more than timer_name_max_length (30) characters.
        name.requestFocus();
        // The 37 typed characters are cut to 30 by the field itself, so no error is raised.
        name.setText("Intervals for a very long morning run");
        assertNull(layout.getError());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Intervals for a very long morn", t.getName());

        // Back saves the rename. Row 1 was "Core", so after this no row of that name remains.
        activity.getOnBackPressedDispatcher().onBackPressed();
        returnToList();
        waitFor(() -> row("Intervals for a very long morn") != null);
        assertNull(row("Core"));

        // A copy's name keeps room for its number: the long name is cut to 25 characters first.
        row("Intervals for a very long morn").performLongClick();
        home.findViewById(R.id.action_duplicate).performClick();
        // The 30-character name is cut to "Intervals for a very long" (25) and " (1)" is added,
        // giving 29 characters.
        waitFor(() -> row("Intervals for a very long (1)") != null);
    }

    @Test
    public void colourPickerSetsTheColour() {
        TimerSetupActivity activity = openNewTimer();
        // The menu item shows a dialog fragment tagged "colorpicker_dialog".
        shadowOf(activity).clickMenuItem(R.id.options_change_color);
        settle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("colorpicker_dialog");
        // The swatches are searched for in the dialog's own window, since they are not in the
        // activity's view tree.
        List<View> colors = find(picker.getDialog().getWindow().getDecorView(), ColorItem.class);
        assertEquals(10, colors.size());
        // Picking a swatch sets the timer's colour to that swatch's value and closes the picker.
        colors.get(3).performClick();
        settle();
        assertEquals(0xFFFB8C00, MyApplication.getActiveTimer().getColor());
        assertFalse(picker.isAdded());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        returnToList();
        waitFor(() -> row("Timer 1") != null);
        TextView icon = row("Timer 1").findViewById(R.id.timer_icon);
        // The saved colour reaches the list as the fill of the row icon's GradientDrawable.
        assertEquals(0xFFFB8C00, ((GradientDrawable) icon.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void exerciseLabelsAreAddedEditedAndRemovedPerIntervalOrPerSet() {
        TimerSetupActivity activity = openNewTimer();
        IntervalTimer t = MyApplication.getActiveTimer();
        // Tab 1 is the labels page.
        showPage(1);
        RecyclerView labels = activity.findViewById(R.id.recyclerViewLabels);
        // One row per interval label plus one more row with the add button: 4 intervals give 5
        // rows.
        assertEquals(5, labels.getChildCount());

        EditText first = labels.getChildAt(0).findViewById(R.id.input_label);
        // the clear icon empties a label and leaves the field showing text as typed, not in capitals
        first.requestFocus();
        first.setText("Lunges");
        // The touch lands on the right edge of the field, where the clear or delete icon sits.
        tapRightEdge(first);
        assertEquals("", first.getText().toString());
        assertFalse(first.isAllCaps());
        // The trailing space is dropped when the label is stored; label 0 is read back as
        // "Squats".
        first.setText("Squats ");
        // The add button on the last row adds an interval, 4→5, and a label row, 5→6.
        labels.getChildAt(4).findViewById(R.id.button_add).performClick();
        settle();
        assertEquals(5, t.getIntervals());
        assertEquals(6, labels.getChildCount());

        // The delete icon of an empty label removes its interval.
        EditText third = labels.getChildAt(2).findViewById(R.id.input_label);
        third.requestFocus();
        // The third label was never filled in, so the icon at the edge deletes its interval, 5→4.
        tapRightEdge(third);
        settle();
        assertEquals(4, t.getIntervals());
        assertEquals("Squats", t.getLabels().get(0));

        // Switching to labels per set shows one row per set plus the add row: one set gives 2
        // rows.
        activity.findViewById(R.id.backgroundSets).performClick();
        settle();
        assertTrue(t.isLabelPerSet());
        assertEquals(2, labels.getChildCount());
        // Adding a set label switches sets on and raises them to 2.
        labels.getChildAt(1).findViewById(R.id.button_add).performClick();
        settle();
        assertEquals(2, t.getSets());
        assertTrue(t.isSetsEnabled());
        assertEquals(3, labels.getChildCount());

        shadowOf(activity).clickMenuItem(R.id.action_save);
        returnToList();
        waitFor(() -> row("Timer 1") != null);
        assertEquals("Squats", ((TextView) row("Timer 1").findViewById(R.id.timer_labels)).getText().toString());
    }

    @Test
    public void videoLinkWithOffsetAndPlaylistAreSet() {
        TimerSetupActivity activity = openNewTimer();
        IntervalTimer t = MyApplication.getActiveTimer();
        // Tab 2 holds the video and music options.
        showPage(2);
        activity.findViewById(R.id.addVideo).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("https://youtu.be/abc");
        ((Switch) dialog.findViewById(R.id.video_sync_enable_switch)).setChecked(true);
        // One plus on the offset selector gives an offset of 1.
        dialog.findViewById(R.id.offset_value_selector).findViewById(R.id.valueSelectorPlus).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(t.isVideoEnabled());
        assertEquals("https://youtu.be/abc", t.getVideoUrl());
        assertTrue(t.isVideoSyncEnabled());
        assertEquals(1, t.getVideoOffset());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playVideo).getVisibility());
        // Play starts an activity whose data is the stored URL.
        activity.findViewById(R.id.playVideo).performClick();
        assertEquals("https://youtu.be/abc", shadowOf(activity).getNextStartedActivity().getDataString());

        // With music off in the settings, adding music opens them; music enabled there is taken on return.
        activity.findViewById(R.id.buttonAddPlaylist).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // commit() writes the preference at once, before the result below makes the activity read
        // it back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.preferences_music_enable), true).commit();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        assertTrue(t.getMusic().isEnabled());
        View main = activity.findViewById(R.id.playlistSelectorMain);
        assertEquals(View.VISIBLE, main.getVisibility());

        // The playlist selector starts the chooser activity; the test builds it by hand from that
        // intent.
        main.findViewById(R.id.playlistSelectorLayout).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        ActivityController<TimerSetupMusicPlaylistSelectorActivity> chooser =
                Robolectric.buildActivity(TimerSetupMusicPlaylistSelectorActivity.class, choose).setup();
        settle();
        RecyclerView choices = chooser.get().findViewById(R.id.recyclerViewPlaylists);
        // Choice 2 is the entry that takes a custom URL, going by the title checked at the end.
        choices.getChildAt(2).findViewById(R.id.playlistItemText).performClick();
        ((EditText) chooser.get().findViewById(R.id.input_custom_url)).setText("https://music.example/list");
        shadowOf(chooser.get()).clickMenuItem(android.R.id.home);
        chooser.pause().stop().destroy();
        // The setup picks up the chooser's choice when it resumes, so it is paused and resumed
        // here.
        setup.pause().resume();
        settle();
        assertEquals(activity.getString(R.string.music_title_custom),
                ((TextView) main.findViewById(R.id.playlistNameTextView)).getText().toString());
        assertEquals("https://music.example/list", t.getMusic().getPlaylist(PlaylistSelector.PlaylistType.MAIN).getUrl());
    }

    @Test
    public void discardDialogLeavesTheStoredTimer() throws Exception {
        TimerSetupActivity activity = openFromList(1);
        // Row 1 is "Core", stored with work 40; the plus makes it 41 in memory.
        click(R.id.valSelWork, R.id.valueSelectorPlus);
        assertEquals("Discard changes", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.options_discard).getTitle().toString());
        // Shows the dialog fragment tagged "SetupDiscardDialog".
        shadowOf(activity).clickMenuItem(R.id.options_discard);
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SetupDiscardDialog");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        returnToList();
        assertEquals(activity.getString(R.string.snackbar_changes_discarded), snackbar());
        assertEquals(40, stored("Core").getWorkTime());
    }

    @Test
    public void cancelledDiscardStillSavesOnBack() throws Exception {
        TimerSetupActivity activity = openFromList(1);
        click(R.id.valSelWork, R.id.valueSelectorPlus);
        shadowOf(activity).clickMenuItem(R.id.options_discard);
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SetupDiscardDialog");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        returnToList();
        assertEquals("Changes saved in Core", snackbar());
        assertEquals(41, stored("Core").getWorkTime());
    }

    @Test
    public void startOpensTheCountdownAfterThePermissionScreen() {
        TimerSetupActivity activity = openFromList(1);
        // Start first opens NotificationPermissionActivity and starts nothing else.
        activity.findViewById(R.id.btn_start).performClick();
        Intent permission = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // Result 2 from the permission screen means: do not start.
        shadowOf(activity).receiveResult(permission, 2, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_start).performClick();
        permission = shadowOf(activity).getNextStartedActivity();
        // An OK result starts the timer service and the countdown, and marks "Core" as the
        // current, running timer.
        shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
        settle();
        assertEquals(TimerControllerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent countdown = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), countdown.getComponent().getClassName());
        assertEquals("Core", TimerStorage.loadCurrentTimer().getName());
        assertTrue(TimerStorage.isCurrentTimerRunning());

        // Back from the countdown, the setup saves and closes.
        shadowOf(activity).receiveResult(countdown, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        // Closing after a countdown reports RESULT_FIRST_USER to the list.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    /**
     * Builds and resumes the list, then waits for the three stored timers to be bound as rows.
     */
    private void openHome() {
        home = Robolectric.buildActivity(HomeActivityTabs.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
    }

    /** Opens a stored timer's setup as a tap on its row does. */
    private TimerSetupActivity openFromList(int row) {
        // Opening the list first gives the tap a row to land on; row 1 is "Core" in the stored
        // data.
        openHome();
        ((RecyclerView) home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(row).itemView.performClick();
        return openSetup();
    }

    /** Opens a new timer's setup as the speed dial does. */
    private TimerSetupActivity openNewTimer() {
        openHome();
        SpeedDialView dial = home.findViewById(R.id.fab_menu);
        // The main button only expands the dial; the create action is then found among its
        // labelled buttons by its id.
        dial.getMainFab().performClick();
        settle();
        for (View item : find(dial, FabWithLabelView.class)) {
            if (((FabWithLabelView) item).getSpeedDialActionItem().getId() == R.id.timer_list_fab_create_new) {
                ((FabWithLabelView) item).getFab().performClick();
            }
        }
        return openSetup();
    }

    /**
     * Settles first so the intent the list started is recorded, then builds the setup through
     * create, start and resume with it.
     */
    private TimerSetupActivity openSetup() {
        settle();
        setupIntent = shadowOf(home).getNextStartedActivity();
        setup = Robolectric.buildActivity(TimerSetupActivity.class, setupIntent).setup();
        settle();
        return setup.get();
    }

    /**
     * Destroys the setup before delivering its result, so its closing lifecycle has run before the
     * list acts on the result, as on a real return.
     */
    private void returnToList() {
        setup.pause().stop().destroy();
        shadowOf(home).receiveResult(setupIntent, shadowOf(setup.get()).getResultCode(), shadowOf(setup.get()).getResultIntent());
        settle();
    }

    /** The stored timer of this name, read once the writes queued so far are done. */
    private static IntervalTimer stored(String name) throws Exception {
        // The flag is set by a task on AsyncTask's default serial executor, so it turns true only
        // after the tasks queued there before it.
        AtomicBoolean written = new AtomicBoolean();
        AsyncTask.execute(() -> written.set(true));
        waitFor(written::get);
        LiveData<List<IntervalTimer>> timers = new TimerViewModel(RuntimeEnvironment.getApplication()).getAllTimers();
        // The empty observer keeps the LiveData active; without one it would never load a value.
        timers.observeForever(list -> { });
        waitFor(() -> timers.getValue() != null);
        // Returns null when no stored timer has that exact name.
        return timers.getValue().stream().filter(timer -> timer.getName().equals(name)).findFirst().orElse(null);
    }

    /** The list row showing this timer name, if any. */
    private View row(String name) {
        // Only rows currently laid out are searched, so the result is null both for an unknown
        // name and for one scrolled out of view.
        RecyclerView list = home.findViewById(R.id.recycler_view);
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.timer_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private String snackbar() {
        settle();
        // Throws if no snackbar is showing, because findViewById then returns null.
        return ((TextView) home.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Clicks the view {@code id} inside the selector {@code selector} (0: anywhere on the screen). */
    private void click(int selector, int id) {
        // The decor view covers the whole window, toolbar included; a non-zero selector limits the
        // search to that selector's views.
        View parent = selector == 0 ? setup.get().getWindow().getDecorView() : setup.get().findViewById(selector);
        parent.findViewById(id).performClick();
        settle();
    }

    private void showPage(int page) {
        TabLayout tabs = setup.get().findViewById(R.id.tabs);
        // Fails if the page index has no tab, because getTabAt then returns null.
        tabs.getTabAt(page).view.performClick();
        settle();
    }

    private static void tapRightEdge(View view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, 2 px inside the right edge and halfway down.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() - 2, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    /**
     * Walks the tree depth-first, the root included, and returns matches in that order.
     */
    private static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static void settle() {
        // Moves the paused main looper's clock on by 500 ms and runs every task due within that
        // time, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Room works on its own threads: idle the main looper until the condition holds. */
}

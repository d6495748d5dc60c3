/*
 * Drives the home screen to test backup export and import, single-timer import and sharing against
 * live TimerViewModel and HistoryViewModel data. Each test starts from the app's reset state of
 * three timers and a loaded history, then opens HomeActivityTabs. pick answers the FilePicker
 * chain by hand, relaying the system document result to the picker and then the picker's result to
 * the home screen. Results are read from the snackbar, from files the app wrote, and from the view
 * models' LiveData values once waitFor has seen the expected counts.
 */
package app.share;

import com.selroza.TestApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selroza.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.ExerciseItem;
import app.settings.IntervalTimer;

import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;
import com.selroza.R;
import com.selroza.database.HistoryViewModel;
import com.selroza.database.TimerViewModel;
import com.selroza.export_import.FilePicker;
import com.selroza.timerList.HomeActivityTabs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Backup, import and share from the timer list of a phone-sized screen, with the system's document picker
 * answered by a file:// URI or a content URI of ShadowContentResolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BackupAndShareTest {

    private Application app;
    private TimerViewModel timers;
    private HistoryViewModel history;
    /**
     * Set by openHome; pick, snackbarText, clickDialogButton and importFromSpeedDial read it, so
     * openHome must run first.
     */
    private HomeActivityTabs home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.reset();
        timers = new TimerViewModel(app);
        history = new HistoryViewModel(app);
        // Observing forever keeps both LiveData sources active, so their values are filled and
        // kept current for storedTimers and storedHistory.
        timers.getAllTimers().observeForever(list -> { });
        history.getAllHistory().observeForever(list -> { });
        // The reset state holds three timers; the history only has to be delivered, and it may be
        // empty.
        waitFor(() -> storedTimers().size() == 3 && storedHistory() != null);
    }

    /**
     * Returns an empty list until the first value arrives, so a size check inside waitFor never
     * meets null.
     */
    private List<IntervalTimer> storedTimers() {
        List<IntervalTimer> list = timers.getAllTimers().getValue();
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Unlike storedTimers, this can return null before the first value; setUp waits past that.
     */
    private List<ExerciseItem> storedHistory() {
        return history.getAllHistory().getValue();
    }


    /**
     * setup takes the activity through create, start and resume. Waiting for three laid-out rows
     * makes sure the list shows the stored timers before anything is tapped. A null intent gives a
     * plain launch.
     */
    private void openHome(Intent intent) throws InterruptedException {
        home = Robolectric.buildActivity(HomeActivityTabs.class, intent).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
    }

    private File write(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds the single-timer share format: filetype 1, fileversion 2, and one TimerJsonParser
     * object per timer in the given order.
     */
    private static String shareFile(IntervalTimer... timers) throws Exception {
        JSONArray array = new JSONArray();
        for (IntervalTimer timer : timers) {
            array.put(TimerJsonParser.toJson(timer));
        }
        return new JSONObject().put("filetype", 1).put("fileversion", 2).put("timers", array).toString();
    }

    /** Answers the FilePicker that the home screen started, and its document request, with the given file. */
    private Intent pick(Uri uri, String documentAction) {
        // Two hops: home starts FilePicker for a result, and FilePicker starts the system document
        // request. Each hop is answered in turn.
        ShadowActivity.IntentForResult toPicker = shadowOf(home).getNextStartedActivityForResult();
        FilePicker picker = Robolectric.buildActivity(FilePicker.class, toPicker.intent).create().get();
        ShadowActivity.IntentForResult document = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(documentAction, document.intent.getAction());
        // The document request gets RESULT_OK with the chosen URI as data, after which FilePicker
        // has to finish at once.
        shadowOf(picker).receiveResult(document.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        // Passes FilePicker's own result code and intent on to home, as the framework would when
        // it finishes.
        shadowOf(home).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // Returned so callers can check the request's title or MIME types.
        return document.intent;
    }

    private Intent importFromSpeedDial(File file) throws InterruptedException {
        SpeedDialView speedDial = home.findViewById(R.id.fab_menu);
        // The import entry sits inside the speed dial menu, so the menu is opened before its fab
        // is clicked.
        speedDial.open();
        ((FabWithLabelView) home.findViewById(R.id.timer_list_fab_import_file)).getFab().performClick();
        return pick(Uri.fromFile(file), Intent.ACTION_GET_CONTENT);
    }

    private String snackbarText() {
        // Runs pending main-thread work so the snackbar is shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) home.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void clickDialogButton(String tag, int button) {
        // Lets the pending fragment transaction run, so the dialog exists when it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }

    @Test
    public void backupExportsTimersHistoryAndSettingsAndImportsThemBack() throws Exception {
        // Hardness 650 and duration 1788 seconds are compared again after restore, and the dates
        // carry milliseconds that must survive the round trip.
        ExerciseItem run = new ExerciseItem(TimerJsonParser.toJson(new IntervalTimer("Core")).toString(),
                "2025-02-03T18:30:12.345", "2025-02-03T19:00:00.001", "legs tired", 650, 1788);
        history.update(run);
        waitFor(() -> storedHistory().size() == 1);
        // A copy of the three timers, taken before one is deleted, for the containsAll check after
        // import.
        List<IntervalTimer> examples = new ArrayList<>(storedTimers());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        String vibration = app.getString(R.string.preferences_vibration);
        // Set to false now and to true before import, so the final assertFalse proves the backup
        // carried the settings too.
        preferences.edit().putBoolean(vibration, false).commit();
        openHome(null);

        // the app writes through its content resolver, as to the file a picker answers with
        File backup = new File(app.getFilesDir(), "chosen.hiitmibackup");
        // The backup goes to a file the test chooses; it is given as the answer to the
        // create-document request.
        Uri document = Uri.fromFile(backup);
        shadowOf(home).clickMenuItem(R.id.timer_list_options_backup_export);
        Intent create = pick(document, Intent.ACTION_CREATE_DOCUMENT);
        // The name suggested to the create-document request ends in the backup extension.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".hiitmibackup"));
        assertEquals("Backup created", snackbarText());
        JSONObject written = new JSONObject(read(Files.newInputStream(backup.toPath())));
        // The backup holds all three timers and the single history row.
        assertEquals(3, written.getJSONArray("timers").length());
        assertEquals(1, written.getJSONArray("timersHistory").length());
        // The snackbar's action shares the backup: the started chooser wraps a send intent whose
        // stream is the same document URI.
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(document, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Deleting timer 1 and the run, and flipping vibration, leaves two timers and an empty
        // history, so the import has something to restore.
        timers.delete(examples.get(1));
        history.delete(run);
        preferences.edit().putBoolean(vibration, true).commit();
        waitFor(() -> storedTimers().size() == 2 && storedHistory().isEmpty());

        shadowOf(home).clickMenuItem(R.id.timer_list_options_backup_import);
        pick(Uri.fromFile(backup), Intent.ACTION_GET_CONTENT);
        // Import asks for confirmation first; the positive button starts the restore.
        clickDialogButton("ImportBackupDialog", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> storedTimers().size() == 3 && storedHistory().size() == 1);
        assertEquals("Backup restored", snackbarText());
        // containsAll rather than equals, because order after the restore is not checked.
        assertTrue(storedTimers().containsAll(examples));
        ExerciseItem restored = storedHistory().get(0);
        assertEquals(run.getTimerJson(), restored.getTimerJson());
        // Start, end and notes are compared as one string; hardness and duration are checked next.
        assertEquals(run.getDateStart() + run.getDateEnd() + run.getNotes(),
                restored.getDateStart() + restored.getDateEnd() + restored.getNotes());
        assertEquals(650, restored.getHardness());
        assertEquals(1788, restored.getDuration());
        assertFalse(preferences.getBoolean(vibration, true));
    }

    @Test
    public void importSkipsATimerThatExistsAndRenamesOneWhoseNameIsTaken() throws Exception {
        // Index 1 is the timer named "Core" in the reset state, as the later name check shows.
        IntervalTimer core = storedTimers().get(1);
        // A copy of Core with the same name but a different work time.
        IntervalTimer changed = new IntervalTimer(core);
        changed.setWorkTime(99);
        openHome(null);

        // Core is unchanged, so it is skipped. The changed copy is stored as "Core (1)" because
        // "Core" is taken, so exactly one timer is added.
        importFromSpeedDial(write("Core.selroza", shareFile(core, changed)));
        waitFor(() -> storedTimers().size() == 4);
        assertEquals("Core (1) added", snackbarText());
        // New timers are appended: index 3 comes after the three existing ones, and it is flagged
        // unread.
        IntervalTimer added = storedTimers().get(3);
        assertEquals("Core (1)", added.getName());
        assertEquals(99, added.getWorkTime());
        assertTrue(added.isUnread());

        // The snackbar's action undoes the import, removing "Core (1)" and leaving Core at index
        // 1.
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> storedTimers().size() == 3);
        assertEquals("Core", storedTimers().get(1).getName());

        // A file holding only an identical timer adds nothing and gives its own message.
        importFromSpeedDial(write("Core2.selroza", shareFile(core)));
        assertEquals("This timer already exists", snackbarText());
        assertEquals(3, storedTimers().size());
    }

    @Test
    public void foreignBrokenOrUnreadableFilesGiveTheirMessages() throws Exception {
        // A valid timer share file, fed to the backup import to reach the wrong-kind case.
        File timerFile = write("Legs.selroza", shareFile(storedTimers().get(2)));
        openHome(null);
        shadowOf(home).clickMenuItem(R.id.timer_list_options_backup_import);
        Intent backupPicker = pick(Uri.fromFile(timerFile), Intent.ACTION_GET_CONTENT);
        assertEquals("This file is not a backup", snackbarText());
        // the backup picker offers backup files, the timer picker text files as well
        assertArrayEquals(new String[]{"application/octet-stream"}, backupPicker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // Content that is not JSON, sent through the timer import, gives the not-a-timer message
        // rather than the generic error.
        Intent timerPicker = importFromSpeedDial(write("photo.png", "\u0089PNG\r\n\u001a\n\0\0\0\rIHDR"));
        assertEquals("This file is not a timer", snackbarText());
        assertArrayEquals(new String[]{"application/octet-stream", "text/plain"}, timerPicker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // Valid JSON with "timers" as a number fails during parsing. The snackbar shows a fixed
        // prefix before the error text, and no timer is stored.
        importFromSpeedDial(write("broken.selroza", "{\"timers\":5}"));
        // The actual text is the failure message, so a mismatch shows what the app said.
        assertTrue(snackbarText(), snackbarText().startsWith("Something went wrong:\n"));
        assertEquals(3, storedTimers().size());

        Uri denied = Uri.parse("content://com.example.mail/attachment/7");
        // Every read of this content URI throws SecurityException, as a provider does when the app
        // holds no read grant.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(denied, () -> {
            throw new SecurityException("Permission Denial: reading com.example.mail uri " + denied);
        });
        // An ACTION_VIEW launch carries the URI into the home screen, which tries to import it at
        // once.
        openHome(new Intent(Intent.ACTION_VIEW, denied));
        assertEquals("The file could not be read (no permission)", snackbarText());
        TextView tryAgain = home.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Try again", tryAgain.getText().toString());
        // Try again opens the timer picker, so pick can answer it with a readable file.
        tryAgain.performClick();
        IntervalTimer newTimer = new IntervalTimer("Sprints");
        pick(Uri.fromFile(write("Sprints.selroza", shareFile(newTimer))), Intent.ACTION_GET_CONTENT);
        waitFor(() -> storedTimers().size() == 4);
        assertEquals("Sprints added", snackbarText());
        // The timer read back from the file equals the one written, under IntervalTimer's
        // equality.
        assertEquals(newTimer, storedTimers().get(3));
    }

    @Test
    public void sharedTimerIsOfferedAsAFileOfTheProvider() throws Exception {
        IntervalTimer core = storedTimers().get(1);
        openHome(null);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // A long click selects the Core row; its share action is available after the main looper
        // runs.
        list.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.action_share).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Sharing goes through a chooser titled "Share using", which wraps a send intent carrying
        // the file as its stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/octet-stream", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is named after the timer plus .selroza and served by the app's file provider.
        assertEquals("content://com.selroza.fileprovider/shared/Core.selroza", uri.toString());
        // the provider's "shared" path is the cache folder
        assertTrue(new File(app.getCacheDir(), "Core.selroza").exists());
        // Reading through the content resolver proves the provider serves the written file, and
        // that it parses back to Core.
        JSONObject shared = new JSONObject(read(app.getContentResolver().openInputStream(uri)));
        assertEquals(1, shared.getInt("filetype"));
        assertEquals(core, TimerJsonParser.fromJson(shared.getJSONArray("timers").getJSONObject(0)));

        // a "/" in the name does not lead the file out of the cache folder
        ShareHelper.shareTimer(home, new IntervalTimer("Push/Pull"));
        // The slash in "Push/Pull" becomes "_" only in the file name; the JSON keeps the real
        // name.
        send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.selroza.fileprovider/shared/Push_Pull.selroza", uri.toString());
        shared = new JSONObject(read(app.getContentResolver().openInputStream(uri)));
        assertEquals("Push/Pull", shared.getJSONArray("timers").getJSONObject(0).getString("name"));
    }
}

/*
 * Checks the app's timer and history storage through TimerViewModel and HistoryViewModel under
 * Robolectric: what a fresh database holds, a full write, read and delete round trip, and the
 * upgrade of a hand-built version 5 database. Every read goes through loaded, which keeps the
 * LiveData observed and pumps the main looper until a predicate on its value holds, because the
 * stored lists arrive later. The migration test writes and closes its old database file before any
 * view model is created, so the view model finds the old file in place.
 */
package com.selroza.database;

import com.selroza.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.settings.ExerciseItem;
import app.settings.IntervalTimer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerRoomDatabaseTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Robolectric's application instance, handed to each view model as its application.
        app = RuntimeEnvironment.getApplication();
        TestApp.reset();
    }

    /** Observes the data as a screen does and waits, idling the main looper, until it is ready. */
    private static <T> T loaded(LiveData<T> data, Predicate<T> ready) throws InterruptedException {
        // The empty observer makes the LiveData active, so data computed only while observed
        // starts loading; without it getValue could stay null for the whole wait.
        data.observeForever(value -> { });
        // At most 1000 rounds, each advancing the paused main looper by 10 ms and sleeping 10 ms
        // of real time so other threads can post their result: about 10 seconds of real time
        // before the assertion below fails.
        for (int i = 0; i < 1000 && (data.getValue() == null || !ready.test(data.getValue())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Uses the last value seen as the message, so a timeout reports what the list held.
        assertTrue(String.valueOf(data.getValue()), data.getValue() != null && ready.test(data.getValue()));
        return data.getValue();
    }

    @Test
    public void freshDatabaseHoldsTheThreeExampleTimers() throws Exception {
        // Waits for exactly three entries, so the index checks below see the whole list: index 1
        // is the second example and index 2 the third.
        TimerViewModel timers = new TimerViewModel(app);
        List<IntervalTimer> stored = loaded(timers.getAllTimers(), list -> list.size() == 3);
        assertEquals(Arrays.asList("Full body", "Core", "Legs"), timers.getTimerNames());
        assertEquals(9, stored.get(1).getLabels().size());
        assertEquals(10, stored.get(2).getPrepareTime());
    }

    @Test
    public void storedTimerAndRunReadBackEqualAndAreDeleted() throws Exception {
        TimerViewModel timers = new TimerViewModel(app);
        HistoryViewModel history = new HistoryViewModel(app);
        // Waits for the examples first so the new timer lands after them, at index 3, instead of
        // racing with them.
        loaded(timers.getAllTimers(), list -> list.size() == 3);
        // Every field gets a value other than its default, so a column that is lost or swapped in
        // storage fails the equality check below.
        IntervalTimer timer = new IntervalTimer("Stairs");
        timer.setWorkTime(35);
        timer.setRestTime(25);
        timer.setIntervals(2);
        timer.setSetsEnabled(true);
        timer.setSets(3);
        timer.setBreakTime(60);
        timer.setLabelPerSet(true);
        timer.setCooldownEnabled(true);
        timer.setWarmupTime(120);
        timer.setCooldownTime(90);
        timer.setColor(0xff123456);
        timer.setLabels(new ArrayList<>(Arrays.asList("Up", "Down", "Rest")));
        timer.setUnread(true);
        timer.setVideoEnabled(true);
        timer.setVideoUrl("https://example.org/stairs");
        timer.setVideoSyncEnabled(true);
        timer.setVideoOffset(7);
        timer.setMusicEnabled(true);
        timer.setPrepareTime(15);
        // update also inserts: this timer is not stored yet, and it is expected back as a fourth
        // row.
        timers.update(timer);
        // Arguments are the timer JSON, start, end, notes, hardness and duration, matching the
        // getters read back below.
        ExerciseItem run = new ExerciseItem("{\"name\":\"Stairs\"}", "2025-02-03T18:30:12.345",
                "2025-02-03T19:00:00.001", "felt good", 650, 1788);
        history.update(run);

        // Index 3 relies on new timers being listed after the three examples.
        IntervalTimer read = loaded(timers.getAllTimers(), list -> list.size() == 4).get(3);
        assertEquals(timer, read);
        assertEquals(Arrays.asList("Up", "Down", "Rest"), read.getLabels());
        assertTrue(read.isUnread());
        // Written through setMusicEnabled and read through getMusic, so both sides of that mapping
        // are checked.
        assertTrue(read.getMusic().isEnabled());
        ExerciseItem row = loaded(history.getAllHistory(), list -> list.size() == 1).get(0);
        assertEquals(Arrays.asList("{\"name\":\"Stairs\"}", "2025-02-03T18:30:12.345", "2025-02-03T19:00:00.001",
                        "felt good", 650, 1788),
                Arrays.asList(row.getTimerJson(), row.getDateStart(), row.getDateEnd(), row.getNotes(),
                        row.getHardness(), row.getDuration()));

        // Deletes by the same objects that were written; the predicate also checks that this timer
        // is gone, not merely that some row vanished.
        timers.delete(timer);
        history.delete(run);
        loaded(timers.getAllTimers(), list -> list.size() == 3 && !list.contains(timer));
        loaded(history.getAllHistory(), List::isEmpty);
    }

    /** A database of version 5 (its word_table as migration5To6 reads it) is brought to 14, rows kept. */
    @Test
    public void version5DatabaseIsMigratedTo14() throws Exception {
        // The test relies on the app's database using this file name, so that opening it runs the
        // upgrade.
        File file = app.getDatabasePath("word_database");
        file.getParentFile().mkdirs();
        // Plain SQLite writes the version 5 schema by hand, and setVersion stamps the SQLite
        // user_version that the upgrade starts from.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE word_table (`name` TEXT NOT NULL, `work` INTEGER NOT NULL, `rest` INTEGER NOT NULL, "
                + "`intervals` INTEGER NOT NULL, `setsEnable` INTEGER NOT NULL, `sets` INTEGER NOT NULL, "
                + "`setsBreak` INTEGER NOT NULL, `warmupCooldownEnable` INTEGER NOT NULL, `warmup` INTEGER NOT NULL, "
                + "`cooldown` INTEGER NOT NULL, `color` INTEGER NOT NULL, `intervalNames` TEXT, PRIMARY KEY(`name`))");
        // Values in column order: name, work 30, rest 15, intervals 2, setsEnable 1, sets 2,
        // setsBreak 45, warmupCooldownEnable 1, warmup 60, cooldown 70, colour, and intervalNames
        // as a JSON array.
        old.execSQL("INSERT INTO word_table VALUES ('Old', 30, 15, 2, 1, 2, 45, 1, 60, 70, -16776961, '[\"Jump\",\"Run\"]')");
        old.setVersion(5);
        // Closed before the view model opens the same file.
        old.close();

        TimerViewModel timers = new TimerViewModel(app);
        List<IntervalTimer> stored = loaded(timers.getAllTimers(), list -> !list.isEmpty());
        assertEquals(Arrays.asList("Old"), timers.getTimerNames());
        IntervalTimer migrated = stored.get(0);
        // Each old column maps to one getter: 30 to work, 15 to rest, 2 to intervals, 2 to sets,
        // 45 to break, 60 to warmup, 70 to cooldown, colour unchanged; prepare time had no column
        // in version 5 and must come out as 10.
        assertEquals(Arrays.asList(30, 15, 2, 2, 45, 60, 70, -16776961, 10),
                Arrays.asList(migrated.getWorkTime(), migrated.getRestTime(), migrated.getIntervals(),
                        migrated.getSets(), migrated.getBreakTime(), migrated.getWarmupTime(),
                        migrated.getCooldownTime(), migrated.getColor(), migrated.getPrepareTime()));
        // setsEnable 1 and warmupCooldownEnable 1 become the sets and cooldown flags.
        assertTrue(migrated.isSetsEnabled() && migrated.isCooldownEnabled());
        // Fields with no version 5 column must take false here, the empty URL and music off.
        assertFalse(migrated.isLabelPerSet() || migrated.isUnread() || migrated.isVideoEnabled());
        assertEquals(Arrays.asList("Jump", "Run"), migrated.getLabels());
        assertEquals("", migrated.getVideoUrl());
        assertFalse(migrated.getMusic().isEnabled());

        HistoryViewModel history = new HistoryViewModel(app);
        // Version 5 had only word_table, so a history write and read after the upgrade shows the
        // history table exists at version 14.
        history.update(new ExerciseItem("{}", "2025-02-03T18:30", "2025-02-03T19:00", "", 500, 1800));
        assertEquals(1800, loaded(history.getAllHistory(), list -> list.size() == 1).get(0).getDuration());
    }
}

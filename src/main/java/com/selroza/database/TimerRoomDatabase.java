/*
 * Opens and versions the app's single Room database file, which holds interval timers and a
 * history of timer runs. getInstance builds it once under a class lock and registers a chain of
 * migrations from schema 5 up to 14. When no path exists, or the stored version is newer, it falls
 * back to recreating the tables empty. Each migration that changes a table builds a new table with
 * the full column set, copies the old rows with fixed values for new columns, drops the old table
 * and renames the copy. When Room first creates the file, the callback starts a background task
 * that clears the timers and inserts three example timers.
 */
package com.selroza.database;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.settings.ExerciseItem;
import app.settings.IntervalTimer;
import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;
import app.util2.GsonUtils;
import dao.HistoryDao;
import dao.TimerDao;

import java.lang.reflect.InvocationTargetException;

// Version 14 is the schema that migration13To14 leaves. The labels and the music settings are
// stored as JSON text through GsonUtils.
@Database(entities = {IntervalTimer.class, ExerciseItem.class}, version = 14, exportSchema = false)
@TypeConverters(GsonUtils.class)
public abstract class TimerRoomDatabase extends RoomDatabase {

    // Room generates the implementation; callers reach the timer rows only through this DAO taken
    // from the singleton.
    public abstract TimerDao timerDao();

    // Like timerDao, implemented by Room; the history rows live in the table that migrations 6
    // through 12 build.
    public abstract HistoryDao historyDao();

    // Holds the one database built by getInstance; the onCreate callback also reads it to build
    // the seeding task.
    private static TimerRoomDatabase instance;

    // Returns the shared database, building it on the first call. The application context is
    // passed to Room so the database does not keep an Activity or other short-lived context alive.
    static TimerRoomDatabase getInstance(final Context context) throws NoSuchMethodException, InvocationTargetException {

        // The first check skips the lock once the database exists, so later calls do not contend
        // on the class monitor.
        if (instance == null) {

            synchronized (TimerRoomDatabase.class) {

                // Checked again inside the lock because two threads can both pass the outer check
                // before either builds, and only the first may create the database.
                if (instance == null) {

                    // Room picks a path through the registered migrations by their start and end
                    // versions, so the order of the addMigrations calls does not matter. A stored
                    // version of 4 or lower has no path, because the chain starts at 5.
                    // fallbackToDestructiveMigration then drops and recreates every table, losing
                    // the data, and onCreate seeds the examples again. A stored version above 14,
                    // such as 15, is treated the same way through
                    // fallbackToDestructiveMigrationOnDowngrade.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                                    TimerRoomDatabase.class, "word_database")
                            .addMigrations(TimerRoomDatabase.migration5To6)
                            .addMigrations(TimerRoomDatabase.migration6To7)
                            .addMigrations(TimerRoomDatabase.migration7To8)
                            .addMigrations(TimerRoomDatabase.migration8To9)
                            .addMigrations(TimerRoomDatabase.migration9To10)
                            .addMigrations(TimerRoomDatabase.migration10To11)
                            .addMigrations(TimerRoomDatabase.migration11To12)
                            .addMigrations(TimerRoomDatabase.migration12To13)
                            .addMigrations(TimerRoomDatabase.migration13To14)
                            .fallbackToDestructiveMigration()
                            .addCallback(roomCallback)
                            .fallbackToDestructiveMigrationOnDowngrade()
                            .build();
                }
            }
        }
        // Once assigned, the same object is returned on every call; the context argument of later
        // calls is not used.
        return instance;
    }


    // Registered on the builder, so Room calls it whenever it creates or opens the database file.
    private static RoomDatabase.Callback roomCallback = new RoomDatabase.Callback() {

        // Runs only when Room creates the file from nothing, including after a destructive
        // fallback, not after a successful migration. PopulateDbAsync reads both DAOs from
        // instance in its constructor, so this relies on the static field already holding the
        // built database when the file is created.
        @Override
        public void onCreate(final @NonNull SupportSQLiteDatabase db) {
            // Fill a freshly created database with the example timers
            new PopulateDbAsync(instance).execute();
        }

        // Adds nothing beyond the base class; every open, migrated or not, passes through here
        // without seeding.
        @Override
        public void onOpen(final @NonNull SupportSQLiteDatabase db) {
            super.onOpen(db);
        }
    };

    // Seeds the example timers off the main thread, since Room rejects queries on the main thread
    // unless the builder allows them.
    private static class PopulateDbAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Taken from the database in the constructor, before the task starts, so doInBackground
         * only uses the DAO and never reads the static field.
         */
        private final TimerDao timerDao;
        private final HistoryDao historyDao;

        /**
         * Expects a non-null database, because it calls both DAO getters on it immediately.
         */
        PopulateDbAsync(TimerRoomDatabase db) {
            timerDao = db.timerDao();
            historyDao = db.historyDao();
        }

        /**
         * Inserts three timers built the same way: a localized title, the timing values, video
         * settings, nine exercise labels at indexes 0 to 8, a color and a prepare time. Timers 2
         * and 3 reuse the example_timer_1 integer resources for work, rest, intervals, warmup and
         * cooldown. Only the title, video URL, video offset, labels and color differ between the
         * three.
         */
        @Override
        protected Void doInBackground(final Void... params) {

            // The table is new when this runs, so this only matters if rows were already written
            // before the task started. It leaves the history rows alone.
            timerDao.deleteAll();

            // The title comes from string resources, so the example names follow the device
            // language at the moment the database is created and do not change later.
            IntervalTimer aTimer = new IntervalTimer(MyApplication.getAppContext().getResources().getString(R.string.example_timer_1_title));
            aTimer.setWorkTime(AppUtils.getInteger(R.integer.example_timer_1_work));
            aTimer.setRestTime(AppUtils.getInteger(R.integer.example_timer_1_rest));
            aTimer.setIntervals(AppUtils.getInteger(R.integer.example_timer_1_intervals));
            // Cooldown is switched on explicitly, so the warmup and cooldown lengths set below
            // take effect for this example.
            aTimer.setCooldownEnabled(true);
            aTimer.setWarmupTime(AppUtils.getInteger(R.integer.example_timer_1_warmup));
            aTimer.setCooldownTime(AppUtils.getInteger(R.integer.example_timer_1_cooldown));
            aTimer.setVideoEnabled(true);
            aTimer.setVideoUrl(AppUtils.getString(R.string.example_timer_1_video_url));
            aTimer.setVideoSyncEnabled(true);
            aTimer.setVideoOffset(3);
            aTimer.setLabel(0, AppUtils.getString(R.string.example_timer_1_exercise_1));
            aTimer.setLabel(1, AppUtils.getString(R.string.example_timer_1_exercise_2));
            aTimer.setLabel(2, AppUtils.getString(R.string.example_timer_1_exercise_3));
            aTimer.setLabel(3, AppUtils.getString(R.string.example_timer_1_exercise_4));
            aTimer.setLabel(4, AppUtils.getString(R.string.example_timer_1_exercise_5));
            aTimer.setLabel(5, AppUtils.getString(R.string.example_timer_1_exercise_6));
            aTimer.setLabel(6, AppUtils.getString(R.string.example_timer_1_exercise_7));
            aTimer.setLabel(7, AppUtils.getString(R.string.example_timer_1_exercise_8));
            aTimer.setLabel(8, AppUtils.getString(R.string.example_timer_1_exercise_9));
            // ContextCompat resolves the color resource to a packed ARGB int, and that int is what
            // the color column stores.
            aTimer.setColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color04));
            // 10 matches the value migration13To14 gives existing rows for the prepare column, so
            // seeded and upgraded timers start with the same prepare time.
            aTimer.setPrepareTime(10);
            // Writes the first timer before aTimer is reassigned. Each timer is stored by its own
            // insert call, so a failure on a later one leaves the earlier timers in place.
            timerDao.insert(aTimer);

            // A new IntervalTimer object is created rather than editing the one just inserted, so
            // the second timer does not inherit the first timer's labels or video URL.
            aTimer = new IntervalTimer(MyApplication.getAppContext().getResources().getString(R.string.example_timer_2_title));
            aTimer.setWorkTime(AppUtils.getInteger(R.integer.example_timer_1_work));
            aTimer.setRestTime(AppUtils.getInteger(R.integer.example_timer_1_rest));
            aTimer.setIntervals(AppUtils.getInteger(R.integer.example_timer_1_intervals));
            aTimer.setCooldownEnabled(true);
            aTimer.setWarmupTime(AppUtils.getInteger(R.integer.example_timer_1_warmup));
            aTimer.setCooldownTime(AppUtils.getInteger(R.integer.example_timer_1_cooldown));
            aTimer.setVideoEnabled(true);
            aTimer.setVideoUrl(AppUtils.getString(R.string.example_timer_2_video_url));
            aTimer.setVideoSyncEnabled(true);
            aTimer.setVideoOffset(4);
            aTimer.setLabel(0, AppUtils.getString(R.string.example_timer_2_exercise_1));
            aTimer.setLabel(1, AppUtils.getString(R.string.example_timer_2_exercise_2));
            aTimer.setLabel(2, AppUtils.getString(R.string.example_timer_2_exercise_3));
            aTimer.setLabel(3, AppUtils.getString(R.string.example_timer_2_exercise_4));
            aTimer.setLabel(4, AppUtils.getString(R.string.example_timer_2_exercise_5));
            aTimer.setLabel(5, AppUtils.getString(R.string.example_timer_2_exercise_6));
            aTimer.setLabel(6, AppUtils.getString(R.string.example_timer_2_exercise_7));
            aTimer.setLabel(7, AppUtils.getString(R.string.example_timer_2_exercise_8));
            aTimer.setLabel(8, AppUtils.getString(R.string.example_timer_2_exercise_9));
            aTimer.setColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color03));
            aTimer.setPrepareTime(10);
            timerDao.insert(aTimer);

            // Third example, set up like the second but with its own title, video URL, labels and
            // color.
            aTimer = new IntervalTimer(MyApplication.getAppContext().getResources().getString(R.string.example_timer_3_title));
            aTimer.setWorkTime(AppUtils.getInteger(R.integer.example_timer_1_work));
            aTimer.setRestTime(AppUtils.getInteger(R.integer.example_timer_1_rest));
            aTimer.setIntervals(AppUtils.getInteger(R.integer.example_timer_1_intervals));
            aTimer.setCooldownEnabled(true);
            aTimer.setWarmupTime(AppUtils.getInteger(R.integer.example_timer_1_warmup));
            aTimer.setCooldownTime(AppUtils.getInteger(R.integer.example_timer_1_cooldown));
            aTimer.setVideoEnabled(true);
            aTimer.setVideoUrl(AppUtils.getString(R.string.example_timer_3_video_url));
            aTimer.setVideoSyncEnabled(true);
            aTimer.setVideoOffset(4);
            aTimer.setLabel(0, AppUtils.getString(R.string.example_timer_3_exercise_1));
            aTimer.setLabel(1, AppUtils.getString(R.string.example_timer_3_exercise_2));
            aTimer.setLabel(2, AppUtils.getString(R.string.example_timer_3_exercise_3));
            aTimer.setLabel(3, AppUtils.getString(R.string.example_timer_3_exercise_4));
            aTimer.setLabel(4, AppUtils.getString(R.string.example_timer_3_exercise_5));
            aTimer.setLabel(5, AppUtils.getString(R.string.example_timer_3_exercise_6));
            aTimer.setLabel(6, AppUtils.getString(R.string.example_timer_3_exercise_7));
            aTimer.setLabel(7, AppUtils.getString(R.string.example_timer_3_exercise_8));
            aTimer.setLabel(8, AppUtils.getString(R.string.example_timer_3_exercise_9));
            aTimer.setColor(ContextCompat.getColor(MyApplication.getAppContext(), R.color.color02));
            aTimer.setPrepareTime(10);
            timerDao.insert(aTimer);
            // AsyncTask with a Void result type needs an explicit null return.
            return(null);
        }
    }


    // Migrations between database versions.

    // Includes Label for Sets
    static final Migration migration5To6 = new Migration(5, 6) {
        // Rebuilds word_table to add labelsForSets. Every existing timer gets 0 in it, because the
        // SELECT supplies a literal where the old table had no column.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The new table repeats every old column with the same types and constraints. Room
            // checks the migrated table against the entity it expects and throws if names, types
            // or NOT NULL flags differ.
            database.execSQL("CREATE TABLE word_table_new (`name` TEXT NOT NULL, `work` INTEGER NOT NULL, `rest` INTEGER NOT NULL, `intervals` INTEGER NOT NULL, `setsEnable` INTEGER NOT NULL, `sets` INTEGER NOT NULL, `setsBreak` INTEGER NOT NULL, `labelsForSets` INTEGER NOT NULL, `warmupCooldownEnable` INTEGER NOT NULL, `warmup` INTEGER NOT NULL, `cooldown` INTEGER NOT NULL, `color` INTEGER NOT NULL, `intervalNames` TEXT, PRIMARY KEY(`name`))");

            database.execSQL("INSERT INTO word_table_new (name, work, rest, intervals, " +
                    "setsEnable, sets, setsBreak, labelsForSets, warmupCooldownEnable, warmup, cooldown, color, intervalNames) SELECT " +
                    "name, work, rest, intervals, setsEnable, sets, setsBreak, 0, warmupCooldownEnable, warmup, cooldown, color, intervalNames" +
                    " FROM word_table");

            // The drop has to come before the rename, because the new table cannot take the name
            // word_table while the old table still holds it.
            database.execSQL("DROP TABLE word_table");
            database.execSQL("ALTER TABLE word_table_new RENAME TO word_table");
        }
    };

    // Add History Table
    static final Migration migration6To7 = new Migration(6, 7) {
        // Adds the history table. IF NOT EXISTS lets this step pass when the table is already
        // there, and no rows are copied because version 6 had no history.
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE IF NOT EXISTS timer_history_table (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "`timer` TEXT NOT NULL, `date_start` TEXT NOT NULL, `date_end` TEXT NOT NULL, `notes` TEXT NOT NULL)");
        }
    };

    // Change TimeStart to primary key to ensure uniqueness
    static final Migration migration7To8 = new Migration(7, 8) {
        // Rebuilds the history table without the id column and makes date_start the primary key.
        // Old rows that share a date_start would break the new key and make the INSERT, and with
        // it this migration, fail.
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE timer_history_table_new (`timer` TEXT NOT NULL, " +
                    "`date_start` TEXT NOT NULL, `date_end` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`date_start`))");

            // The id column is left out of the copy, so each row keeps only its timer, dates and
            // notes.
            database.execSQL("INSERT INTO timer_history_table_new (timer, date_start, date_end, notes) SELECT " +
                    "timer, date_start, date_end, notes" +
                    " FROM timer_history_table");

            database.execSQL("DROP TABLE timer_history_table");
            database.execSQL("ALTER TABLE timer_history_table_new RENAME TO timer_history_table");
        }
    };

    // Add hardness field
    static final Migration migration8To9 = new Migration(8, 9) {
        // Adds hardness to the history table; every row copied from version 8 gets the fixed value
        // 500.
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE timer_history_table_new (`timer` TEXT NOT NULL, " +
                    "`date_start` TEXT NOT NULL, `date_end` TEXT NOT NULL, `notes` TEXT NOT NULL, `hardness` INTEGER NOT NULL, " +
                     "PRIMARY KEY(`date_start`))");

            database.execSQL("INSERT INTO timer_history_table_new (timer, date_start, date_end, notes, hardness) SELECT " +
                    "timer, date_start, date_end, notes, 500" +
                    " FROM timer_history_table");

            database.execSQL("DROP TABLE timer_history_table");
            database.execSQL("ALTER TABLE timer_history_table_new RENAME TO timer_history_table");
        }
    };

    // Add unread flag
    static final Migration migration9To10 = new Migration(9, 10) {
        // Adds unreadFlag to word_table; every existing timer gets 0, while the other thirteen
        // columns are copied unchanged.
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE word_table_new (`name` TEXT NOT NULL, `work` INTEGER NOT NULL, `rest` INTEGER NOT NULL, `intervals` INTEGER NOT NULL, `setsEnable` INTEGER NOT NULL, `sets` INTEGER NOT NULL, `setsBreak` INTEGER NOT NULL, `labelsForSets` INTEGER NOT NULL, `warmupCooldownEnable` INTEGER NOT NULL, `warmup` INTEGER NOT NULL, `cooldown` INTEGER NOT NULL, `color` INTEGER NOT NULL, `intervalNames` TEXT, `unreadFlag` INTEGER NOT NULL, PRIMARY KEY(`name`))");

            database.execSQL("INSERT INTO word_table_new (name, work, rest, intervals, " +
                    "setsEnable, sets, setsBreak, labelsForSets, warmupCooldownEnable, warmup, cooldown, color, intervalNames, unreadFlag) SELECT " +
                    "name, work, rest, intervals, setsEnable, sets, setsBreak, labelsForSets, warmupCooldownEnable, warmup, cooldown, color, intervalNames, 0" +
                    " FROM word_table");

            database.execSQL("DROP TABLE word_table");
            database.execSQL("ALTER TABLE word_table_new RENAME TO word_table");
        }
    };

    // Add video settings
    static final Migration migration10To11 = new Migration(10, 11) {
        // Adds the four video columns. Existing timers get videoEnable 0, videoSyncEnable 0 and
        // videoOffset 0, and videoUrl gets the empty string, because that column is declared NOT
        // NULL and cannot take null.
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE word_table_new (`name` TEXT NOT NULL, `work` INTEGER NOT NULL, `rest` INTEGER NOT NULL, `intervals` INTEGER NOT NULL, `setsEnable` INTEGER NOT NULL, `sets` INTEGER NOT NULL, `setsBreak` INTEGER NOT NULL, `labelsForSets` INTEGER NOT NULL, `warmupCooldownEnable` INTEGER NOT NULL, `warmup` INTEGER NOT NULL, `cooldown` INTEGER NOT NULL, `color` INTEGER NOT NULL, `intervalNames` TEXT, `unreadFlag` INTEGER NOT NULL, `videoEnable` INTEGER NOT NULL, `videoUrl` TEXT NOT NULL, `videoSyncEnable` INTEGER NOT NULL, `videoOffset` INTEGER NOT NULL, PRIMARY KEY(`name`))");

            database.execSQL("INSERT INTO word_table_new (name, work, rest, intervals, " +
                    "setsEnable, sets, setsBreak, labelsForSets, warmupCooldownEnable, warmup, cooldown, color, intervalNames, " +
                    "unreadFlag, videoEnable, videoUrl, videoSyncEnable, videoOffset) SELECT " +
                    "name, work, rest, intervals, setsEnable, sets, setsBreak, labelsForSets, " +
                    "warmupCooldownEnable, warmup, cooldown, color, intervalNames, unreadFlag, 0, '', 0, 0" +
                    " FROM word_table");

            database.execSQL("DROP TABLE word_table");
            database.execSQL("ALTER TABLE word_table_new RENAME TO word_table");
        }
    };


    // Add value for history duration
    static final Migration migration11To12 = new Migration(11, 12) {
        // Adds duration to the history table. Every copied row gets -1, and date_start stays the
        // primary key from migration7To8.
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            database.execSQL("CREATE TABLE timer_history_table_new (`timer` TEXT NOT NULL, " +
                    "`date_start` TEXT NOT NULL, `date_end` TEXT NOT NULL, `notes` TEXT NOT NULL, `hardness` INTEGER NOT NULL, `duration` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`date_start`))");

            database.execSQL("INSERT INTO timer_history_table_new (timer, date_start, date_end, notes, hardness, duration) SELECT " +
                    "timer, date_start, date_end, notes, hardness, -1" +
                    " FROM timer_history_table");

            database.execSQL("DROP TABLE timer_history_table");
            database.execSQL("ALTER TABLE timer_history_table_new RENAME TO timer_history_table");
        }
    };

     // Music Support
     static final Migration migration12To13 = new Migration(12, 13) {
         // Adds musicParameters to word_table as NOT NULL text, so every existing timer is given
         // the same JSON literal written in the SELECT.
         @Override
         public void migrate(SupportSQLiteDatabase database) {

         database.execSQL("CREATE TABLE word_table_new (`name` TEXT NOT NULL, `work` INTEGER NOT NULL, `rest` INTEGER NOT NULL, `intervals` INTEGER NOT NULL, `setsEnable` INTEGER NOT NULL, `sets` INTEGER NOT NULL, `setsBreak` INTEGER NOT NULL, `labelsForSets` INTEGER NOT NULL, `warmupCooldownEnable` INTEGER NOT NULL, `warmup` INTEGER NOT NULL, `cooldown` INTEGER NOT NULL, `color` INTEGER NOT NULL, `intervalNames` TEXT, `unreadFlag` INTEGER NOT NULL, `videoEnable` INTEGER NOT NULL, `videoUrl` TEXT NOT NULL, `videoSyncEnable` INTEGER NOT NULL, `videoOffset` INTEGER NOT NULL, `musicParameters` TEXT NOT NULL, PRIMARY KEY(`name`))");

         // The single quotes delimit the SQL string, and the escaped double quotes belong to the
         // JSON. Each copied row gets enable false and three playlists typed MAIN, WARMUP and
         // COOLDOWN, each with a url array of seven empty strings. The class comment says
         // GsonUtils reads this column, so the literal has to keep a shape that GsonUtils can turn
         // back into the music settings.
         database.execSQL("INSERT INTO word_table_new (name, work, rest, intervals, " +
                 "setsEnable, sets, setsBreak, labelsForSets, warmupCooldownEnable, warmup, cooldown, color, intervalNames, " +
                 "unreadFlag, videoEnable, videoUrl, videoSyncEnable, videoOffset, musicParameters) SELECT " +
                 "name, work, rest, intervals, setsEnable, sets, setsBreak, labelsForSets, " +
                 "warmupCooldownEnable, warmup, cooldown, color, intervalNames, unreadFlag, " +
                 "videoEnable, videoUrl, videoSyncEnable, videoOffset, " +
                 "'{\"enable\":false," +
                 "\"playlists\":" +
                 "[" +
                 "{\"id\":\"dayofweek\",\"type\":\"MAIN\",\"url\":[\"\",\"\",\"\",\"\",\"\",\"\",\"\"]}," +
                 "{\"id\":\"sameasmain\",\"type\":\"WARMUP\",\"url\":[\"\",\"\",\"\",\"\",\"\",\"\",\"\"]}," +
                 "{\"id\":\"sameasmain\",\"type\":\"COOLDOWN\",\"url\":[\"\",\"\",\"\",\"\",\"\",\"\",\"\"]}" +
                 "]" +
                 "}'" +
                 " FROM word_table");

         database.execSQL("DROP TABLE word_table");
         database.execSQL("ALTER TABLE word_table_new RENAME TO word_table");
        }
     };

     // Prepare Time setting
     static final Migration migration13To14 = new Migration(13, 14) {
         // Adds the prepare column, which gives version 14 twenty columns with name still the
         // primary key. Every existing timer gets 10, the same prepare time the seeding task sets.
         @Override
         public void migrate(SupportSQLiteDatabase database) {

         database.execSQL("CREATE TABLE word_table_new (`name` TEXT NOT NULL, `work` INTEGER NOT NULL, `rest` INTEGER NOT NULL, `intervals` INTEGER NOT NULL, `setsEnable` INTEGER NOT NULL, `sets` INTEGER NOT NULL, `setsBreak` INTEGER NOT NULL, `labelsForSets` INTEGER NOT NULL, `warmupCooldownEnable` INTEGER NOT NULL, `warmup` INTEGER NOT NULL, `cooldown` INTEGER NOT NULL, `color` INTEGER NOT NULL, `intervalNames` TEXT, `unreadFlag` INTEGER NOT NULL, `videoEnable` INTEGER NOT NULL, `videoUrl` TEXT NOT NULL, `videoSyncEnable` INTEGER NOT NULL, `videoOffset` INTEGER NOT NULL, `musicParameters` TEXT NOT NULL, `prepare` INTEGER NOT NULL, PRIMARY KEY(`name`))");

         // musicParameters is copied as is, so the JSON that migration12To13 wrote, or the
         // settings saved after it, carry over unchanged.
         database.execSQL("INSERT INTO word_table_new (name, work, rest, intervals, " +
                 "setsEnable, sets, setsBreak, labelsForSets, warmupCooldownEnable, warmup, cooldown, color, intervalNames, " +
                 "unreadFlag, videoEnable, videoUrl, videoSyncEnable, videoOffset, musicParameters, prepare) SELECT " +
                 "name, work, rest, intervals, setsEnable, sets, setsBreak, labelsForSets, " +
                 "warmupCooldownEnable, warmup, cooldown, color, intervalNames, unreadFlag, " +
                 "videoEnable, videoUrl, videoSyncEnable, videoOffset, " +
                 "musicParameters, 10" +
                 " FROM word_table");

         // Drops the old table only after all rows are copied into word_table_new. The rename then
         // brings back the table name that the version 14 schema expects.
         database.execSQL("DROP TABLE word_table");
         database.execSQL("ALTER TABLE word_table_new RENAME TO word_table");
        }
     };
}

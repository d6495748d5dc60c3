package dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.settings.IntervalTimer;

import java.util.List;

/**
 * Timers in word_table, keyed by name.
 */
@Dao
public interface TimerDao {

    // A timer whose name is already stored replaces the stored one, so this also saves edits.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(IntervalTimer timer);

    /**
     * Room matches by primary key, the name; if no row matches, nothing is removed.
     */
    @Delete
    void delete(IntervalTimer timer);

    @Query("DELETE FROM word_table")
    void deleteAll();

    /**
     * No ORDER BY, so the order is not fixed; Room re-runs the query whenever the table changes.
     */
    @Query("SELECT * FROM word_table")
    LiveData<List<IntervalTimer>> getAllTimers();
}

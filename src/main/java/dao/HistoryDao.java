package dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.settings.ExerciseItem;

import java.util.List;

/**
 * Finished runs in timer_history_table, keyed by their start time.
 */
@Dao
public interface HistoryDao {

    // An entry with the same start time replaces the stored one.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ExerciseItem item);

    /**
     * Room matches by primary key, the start time; if no row matches, nothing is removed.
     */
    @Delete
    void delete(ExerciseItem item);

    @Query("DELETE FROM timer_history_table")
    void deleteAll();

    /**
     * No ORDER BY, so the order is not fixed; Room re-runs the query whenever the table changes.
     */
    @Query("SELECT * FROM timer_history_table")
    LiveData<List<ExerciseItem>> getAllHistory();
}

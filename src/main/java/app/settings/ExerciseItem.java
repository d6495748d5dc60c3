/*
 * A Room entity for one run in the timer history table, holding a serialized timer, start and end
 * times, notes, a hardness score and a duration. It has no setters, so Room fills it through the
 * constructor, whose parameter names match the fields. Observable's inherited changed and obs
 * fields are kept out of the table.
 */
package app.settings;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Observable;

// One row of timer_history_table, the record of a finished run.
/**
 * Model class representing an exercise item
 */
@Entity(tableName = "timer_history_table", ignoredColumns = {"changed", "obs"})
public class ExerciseItem extends Observable {
    @ColumnInfo(name = "timer")
    @NonNull
    private String timerJson;
    @ColumnInfo(name = "date_end")
    @NonNull
    private String dateEnd;
    // As the key, dateStart decides identity: two runs with the same start string map to one row.
    @PrimaryKey
    @ColumnInfo(name = "date_start")
    @NonNull
    private String dateStart;
    @ColumnInfo(name = "notes")
    @NonNull
    private String notes;
    @ColumnInfo(name = "hardness")
    private int hardness;
    @ColumnInfo(name = "duration")
    private int duration;

    public ExerciseItem(String timerJson, String dateStart, String dateEnd,
                        String notes, int hardness, int duration) {
        this.timerJson = timerJson;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.notes = notes;
        this.hardness = hardness;
        this.duration = duration;
    }

    public String getTimerJson() { return timerJson; }
    public String getDateEnd() { return dateEnd; }
    public String getDateStart() { return dateStart; }
    public String getNotes() { return notes; }
    public int getHardness() { return hardness; }
    public int getDuration() { return duration; }
}

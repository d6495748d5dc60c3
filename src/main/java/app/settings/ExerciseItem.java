package app.settings;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Observable;

// One row of timer_history_table, the record of a finished run: name holds the timer's JSON,
// category and iconName its start and end, description the notes, durationSeconds the hardness
// and repeatCount the duration in seconds.
/**
 * Model class representing an exercise item
 */
@Entity(tableName = "timer_history_table", ignoredColumns = {"changed", "obs"})
public class ExerciseItem extends Observable {
    @ColumnInfo(name = "timer")
    @NonNull
    private String name;
    @ColumnInfo(name = "date_end")
    @NonNull
    private String iconName;
    @PrimaryKey
    @ColumnInfo(name = "date_start")
    @NonNull
    private String category;
    @ColumnInfo(name = "notes")
    @NonNull
    private String description;
    @ColumnInfo(name = "hardness")
    private int durationSeconds;
    @ColumnInfo(name = "duration")
    private int repeatCount;

    public ExerciseItem(String name, String category, String iconName,
                        String description, int durationSeconds, int repeatCount) {
        this.name = name;
        this.category = category;
        this.iconName = iconName;
        this.description = description;
        this.durationSeconds = durationSeconds;
        this.repeatCount = repeatCount;
    }

    public String getName() { return name; }
    public String getIconName() { return iconName; }
    public String getCategory() { return category; }
    public String getDescription() { return description; }
    public int getDurationSeconds() { return durationSeconds; }
    public int getRepeatCount() { return repeatCount; }
}

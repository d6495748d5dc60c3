package app.settings;

import java.util.Observable;

/**
 * Model class representing an exercise item
 */
public class ExerciseItem extends Observable {
    private String name;
    private String iconName;
    private String category;
    private String description;
    private int durationSeconds;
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

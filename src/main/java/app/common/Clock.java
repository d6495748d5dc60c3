package app.common;

import org.threeten.bp.LocalDateTime;

/**
 * The current time as the history and statistics compare it: a local date-time in the device's
 * time zone.
 */
public final class Clock {

    private Clock() {
    }

    public static LocalDateTime now() {
        // Uses the system default time zone, so readings shift if the device's zone changes.
        return LocalDateTime.now();
    }
}

package util;

import app.common.Clock;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The current local date-time as ISO text, for example "2024-03-05T18:30:12.345", the form the
     * history reads back with LocalDateTime.parse.
     */
    public static String now() {
        // The text carries no zone, so it is read back as the device's local time.
        return Clock.now().toString();
    }
}

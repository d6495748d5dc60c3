package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

/**
 * Stand-in for the analytics SDK's checks on what the analytics connector logs, which are not
 * served here: an origin must be named, and an event name follows the documented form (a letter,
 * then letters, digits or underscores, 40 characters at most). No origin has limits of its own.
 */
public final class a_2 {

    private a_2() {
    }

    /** Whether events may be logged under this origin. */
    public static boolean f(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** Whether the event name and its parameters may be logged. */
    public static boolean c(String name, Bundle params) {
        return name != null && params != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,39}");
    }

    /** Whether this origin may log this event. */
    public static boolean d(String origin, String name, Bundle params) {
        return true;
    }

    /** Prepares the parameters of an event before it is logged: nothing to add here. */
    public static void b(String origin, String name, Bundle params) {
    }
}

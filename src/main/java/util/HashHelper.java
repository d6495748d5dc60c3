package util;

import java.util.Arrays;

/**
 * Null-safe helpers for equals and hashCode of value classes.
 */
public final class HashHelper {

    private HashHelper() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equal(Object a, Object b) {
        // a == b covers both null and the same instance, so equals is only called on a non-null a.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Combines the hash codes of the values in order; null values hash to 0.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}

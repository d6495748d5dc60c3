package common;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        // The null check comes first, so isEmpty is never called on null.
        return collection == null || collection.isEmpty();
    }
}

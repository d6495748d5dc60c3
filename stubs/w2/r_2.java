package w2;

import android.os.Bundle;

/**
 * Stand-in for the analytics SDK's event listener interface, which is not served here: the
 * measurement stand-in calls it for every event it logs.
 */
public interface r_2 {

    void a(String origin, String name, Bundle params, long timestampMillis);
}

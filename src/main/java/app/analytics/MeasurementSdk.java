package app.analytics;

import android.os.Bundle;

/**
 * The measurement calls the analytics connector makes; MeasurementBridge is the one that does them.
 */
public interface MeasurementSdk {

    /**
     * Takes the origin, event name and parameters of one analytics event.
     */
    void logEvent(String origin, String name, Bundle params);
}

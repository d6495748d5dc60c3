package app.analytics2;

import android.os.Bundle;

/**
 * Connects an origin (a part of the app or a library) to analytics: it logs events under that
 * origin and registers one listener per origin.
 */
public interface AnalyticsConnector {

    /** Listens for analytics messages of the origin it was registered for. */
    interface AnalyticsConnectorListener {
    }

    /** Returned for a registration that was accepted. */
    interface AnalyticsConnectorHandle {
    }

    /**
     * Registers a listener for the given origin; the returned handle stands for an accepted
     * registration.
     */
    AnalyticsConnectorHandle registerListener(String origin, AnalyticsConnectorListener listener);

    void logEvent(String origin, String name, Bundle bundle);
}

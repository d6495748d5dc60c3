package com.google.firebase.analytics.connector.internal;

import app.analytics.MeasurementSdk;
import app.analytics2.AnalyticsConnector;

/**
 * Stand-in for the analytics SDK's listener proxy of the "clx" origin, which is not served here:
 * it holds the measurement and the listener registered for that origin.
 */
public class f_2 {
    private final MeasurementSdk measurement;
    private final AnalyticsConnector.AnalyticsConnectorListener listener;

    public f_2(MeasurementSdk measurement, AnalyticsConnector.AnalyticsConnectorListener listener) {
        this.measurement = measurement;
        this.listener = listener;
    }
}

/*
 * Passes event logging and listener registration straight to the wrapped measurement delegate and
 * adds no logic of its own.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.h2_2;

import w2.r_2;

/**
 * Each call hands its arguments unchanged to the delegate given at construction.
 */
public class MeasurementBridge implements MeasurementSdk {
    private final h2_2 delegate;

    public MeasurementBridge(h2_2 delegate) {
        this.delegate = delegate;
    }

    public void logEvent(String origin, String name, Bundle params) {
        delegate.y(origin, name, params);
    }
    public interface EventListener extends r_2 {
    }
    public void registerListener(EventListener listener) {
        delegate.t(listener);
    }

}

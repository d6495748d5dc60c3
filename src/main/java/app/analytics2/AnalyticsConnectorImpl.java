/*
 * Holds one process-wide analytics connector that forwards events to a MeasurementSdk and keeps at
 * most one listener proxy per origin. getInstance builds the singleton once, with a Bundle of
 * start-up options, and every later call returns that same object whatever arguments it gets.
 * registerListener fills the listeners map, and logEvent passes checked events on to the
 * measurement object.
 */
package app.analytics2;

import android.content.Context;
import android.os.Bundle;

import c5.d_2;

import com.google.android.gms.internal.measurement.h2_2;

import e4.b_2;
import e4.f_2;

import i2.n_2;

import app.analytics.MeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile AnalyticsConnector instance;
    private final MeasurementSdk measurement;
    /**
     * Keyed by origin string, one proxy per origin; registerListener never replaces an entry that
     * is already there.
     */
    final Map listeners;

    private AnalyticsConnectorImpl(MeasurementSdk measurementSdk) {
        n_2.i(measurementSdk);
        this.measurement = measurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(f_2 firebaseApp, Context context, d_2 componentContainer) {
        n_2.i(firebaseApp);
        n_2.i(context);
        n_2.i(componentContainer);
        n_2.i(context.getApplicationContext());
        // Checked again inside the lock because another thread may have built the instance between
        // the first check and taking the lock.
        if(instance == null) {
            synchronized(AnalyticsConnectorImpl.class) {
                if(instance == null) {
                    Boolean disabled = Boolean.FALSE;
                    Bundle bundle = new Bundle(1);
                    // Only when firebaseApp.u() is true does it subscribe to b_2 events and put
                    // dataCollectionDefaultEnabled into the start-up bundle; otherwise the bundle
                    // stays empty. The subscription runs each event on the posting thread and,
                    // when e() equals FALSE, calls a() with firebaseApp.t().
                    if(firebaseApp.u()) {
                        componentContainer.a(b_2.class, (runnable) -> {
                            runnable.run();
                        }, (event) -> {
                            if(disabled.equals(((b_2)event.b()).e())) {
                                ((b_2)event.b()).a(firebaseApp.t());
                            }

                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.t());
                    }

                    instance = new AnalyticsConnectorImpl(h2_2.f(context, null, null, null, bundle).w());
                }
            }
        }

        return instance;
    }

    /**
     * False for an empty origin, and also when the key is absent or mapped to null.
     */
    private final boolean hasListener(String origin) {
        return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
    }

    @Override
    public synchronized AnalyticsConnector.AnalyticsConnectorHandle registerListener(String origin, AnalyticsConnector.AnalyticsConnectorListener listener) {
        n_2.i(listener);
        // Returns null without registering when the origin fails a_2.f, already has a listener, or
        // is neither "fiam" nor "clx"; the first listener for an origin stays in place.
        if(!com.google.firebase.analytics.connector.internal.a_2.f(origin)) {
            return null;
        } else if(!this.hasListener(origin)) {
            Object proxy = null;
            MeasurementSdk measurementSdk = this.measurement;
            if("fiam".equals(origin)) {
                proxy = new com.google.firebase.analytics.connector.internal.d_2(measurementSdk, listener);
            } else if("clx".equals(origin)) {
                proxy = new com.google.firebase.analytics.connector.internal.f_2(measurementSdk, listener);
            }

            if(proxy != null) {
                this.listeners.put(origin, proxy);
                // The handle has no methods of its own; a non-null result only tells the caller
                // that registration took place.
                return new AnalyticsConnector.AnalyticsConnectorHandle() {
                };
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        Bundle params = bundle;
        // A null bundle becomes an empty one, so the checks and the measurement call always get a
        // Bundle.
        if(bundle == null) {
            params = new Bundle();
        }

        // All three a_2 checks must pass or the event is dropped with no error; a_2.b runs on the
        // params before they go to the measurement object.
        if(com.google.firebase.analytics.connector.internal.a_2.f(origin) && com.google.firebase.analytics.connector.internal.a_2.c(name, params) && com.google.firebase.analytics.connector.internal.a_2.d(origin, name, params)) {
            com.google.firebase.analytics.connector.internal.a_2.b(origin, name, params);
            this.measurement.logEvent(origin, name, params);
        }

    }
}

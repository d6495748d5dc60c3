package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.analytics.MeasurementBridge;
import app.analytics.MeasurementSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import w2.r_2;

/**
 * Stand-in for the analytics SDK's measurement client, which is not served here. One client per
 * process: it writes each event to the log and hands it to every registered listener.
 */
public class h2_2 {
    private static final String TAG = "Measurement";
    private static h2_2 instance;

    private final List<r_2> listeners = new CopyOnWriteArrayList<>();
    private final MeasurementSdk sdk = new MeasurementBridge(this);

    /** Returns the process's client; the context, ids and options are not needed here. */
    public static synchronized h2_2 f(Context context, String origin, String appId, String appIdOrigin, Bundle options) {
        if (instance == null) {
            instance = new h2_2();
        }
        return instance;
    }

    /** The calls the analytics connector makes on this client. */
    public MeasurementSdk w() {
        return sdk;
    }

    /** Logs an event and hands it to the listeners. */
    public void y(String origin, String name, Bundle params) {
        Log.i(TAG, "event " + name + " from " + origin + ": " + params);
        long timestamp = System.currentTimeMillis();
        for (r_2 listener : listeners) {
            listener.a(origin, name, params, timestamp);
        }
    }

    /** Registers a listener for the events logged from now on. */
    public void t(r_2 listener) {
        listeners.add(listener);
    }
}

/*
 * Checks the analytics connector against a listener registered on a MeasurementBridge over the
 * same application context. Events with a valid name reach that listener as "origin/name/parameter
 * count" strings, and "1bad" never does. getInstance returns one shared connector whatever later
 * calls pass. registerListener gives a handle once per accepted origin, and null for a repeat or
 * an unlisted origin.
 */
package app.analytics2;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Bundle;

import app.analytics.MeasurementBridge;

import com.google.android.gms.internal.measurement.h2_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {

    @Test
    public void logsValidEventsToTheListenersAndKeepsOneListenerPerOrigin() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // Registered before any event is logged, so the list holds every delivered event in order;
        // a null Bundle arrives with zero parameters.
        new MeasurementBridge(h2_2.f(context, null, null, null, null)).registerListener(
                (origin, name, params, time) -> heard.add(origin + "/" + name + "/" + params.size()));
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(new e4.f_2(true, true), context, new c5.d_2());
        // Different constructor arguments on this second call still return the first instance.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(new e4.f_2(false, false), context, new c5.d_2()));

        connector.logEvent("fiam", "my_event", null);
        Bundle params = new Bundle();
        params.putString("k", "v");
        connector.logEvent("clx", "other_event", params);
        // A name that starts with a digit is not delivered, so the list stays at two entries.
        connector.logEvent("fiam", "1bad", null);
        assertEquals(List.of("fiam/my_event/0", "clx/other_event/1"), heard);

        AnalyticsConnector.AnalyticsConnectorListener listener = new AnalyticsConnector.AnalyticsConnectorListener() { };
        assertNotNull(connector.registerListener("fiam", listener));
        // Null because "fiam" already holds a registration.
        assertNull(connector.registerListener("fiam", listener));
        assertNotNull(connector.registerListener("clx", listener));
        // "other" is not accepted as an origin, unlike "fiam" and "clx".
        assertNull(connector.registerListener("other", listener));
    }
}

package com.selroza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selroza.database.TimerRoomDatabase;
import com.selroza.general.MyApplication;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests that run the app share: {@link #reset()} drops the statics that outlive a test in one Robolectric
 * run, where a device drops them with its process (the database, lifecycle's view model factory, which keeps the
 * first test's application and so its database file, the file provider's paths, the broadcast manager and the
 * service reference); {@link #waitFor} waits for the app's background work; {@link #texts} reads a screen.
 */
public final class TestApp {

    private TestApp() {
    }

    public static void reset() {
        // The statics are reached by their field names; renaming one of these fields in the app or
        // a library makes reflection fail here.
        TimerRoomDatabase database = ReflectionHelpers.getStaticField(TimerRoomDatabase.class, "instance");
        if (database != null) {
            // Closed before it is dropped, so the next test opens the database file anew.
            database.close();
        }
        ReflectionHelpers.setStaticField(TimerRoomDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MyApplication.setTimerService(null);
    }

    /** Idles the main looper until the condition holds: Room and AsyncTask work on their own threads. */
    public static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds, each advancing 20 ms of looper time and sleeping 10 ms: about 20 s
        // of looper time and 10 s of real time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real sleep gives the background threads time to post their results to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again after the loop so that running out of rounds fails the test.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Adds the texts of the view and of every view inside it to the list. */
    public static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            // Empty texts are added, and hidden views are not skipped.
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

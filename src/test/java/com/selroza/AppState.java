package com.selroza;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selroza.database.TimerRoomDatabase;
import com.selroza.general.MyApplication;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Statics that outlive a test in one Robolectric run, where a device drops them with its process: the
 * database, lifecycle's view model factory (it keeps the first test's application, and so its database file),
 * the file provider's paths (the first test's data folder), the broadcast manager and the service reference.
 * Each test that runs the app starts with {@link #reset()}.
 */
public final class AppState {

    private AppState() {
    }

    public static void reset() {
        TimerRoomDatabase database = ReflectionHelpers.getStaticField(TimerRoomDatabase.class, "instance");
        if (database != null) {
            database.close();
        }
        ReflectionHelpers.setStaticField(TimerRoomDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        MyApplication.setTimerService(null);
    }
}

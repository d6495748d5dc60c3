/*
 * Runs the launcher path: the manifest's launcher activity is started, must finish, and must start
 * exactly one next screen. That screen is the home screen normally and the countdown while a timer
 * service is alive. launch asserts all of this and returns the started intent, so each test only
 * checks where it leads. The service built by the second test is destroyed after it, since
 * MyApplication.getTimerService hands out that instance.
 */
package com.selroza.general;

import com.selroza.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selroza.TestApp.texts;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selroza.R;
import com.selroza.countdown.CountdownActivity;
import com.selroza.countdown.TimerControllerService;
import com.selroza.timerList.HomeActivityTabs;

import app.settings.IntervalTimer;
import app.timer.TimerStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The process start and the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Set only by the test that builds the timer service; it stays null otherwise.
     */
    private ServiceController<TimerControllerService> service;

    @Before
    public void freshDatabase() {
        TestApp.reset();
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Launches the manifest's launcher activity as a launcher does and returns the intent it starts. */
    private static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Takes the launch intent from the package manager, so the test fails if the manifest
        // names another launcher activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher);
        // Lifecycle steps up to resume; a second of main-looper time after them lets delayed
        // routing run.
        splash.create().start().postCreate(null).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // A second started intent would mean the splash routed twice.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Tears the splash down so it does not outlive the helper.
        splash.pause().stop().destroy();
        return next;
    }


    @Test
    public void startOpensHomeWithTheExampleTimers() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MyApplication.getAppContext());
        assertNotNull(MyApplication.getAnalytics());

        Intent next = launch();
        assertEquals(HomeActivityTabs.class.getName(), next.getComponent().getClassName());
        // Built from the splash's intent so the home screen sees whatever the splash passed on.
        HomeActivityTabs home = Robolectric.buildActivity(HomeActivityTabs.class, next).setup().get();
        // The home screen wires the billing manager; with no store here billing is unavailable.
        assertNotNull(MyApplication.getBillingManager());

        List<String> shown = new ArrayList<>();
        // Up to 100 rounds of 20 ms sleep plus 50 ms of looper time, about 7 seconds, until the
        // third example's title shows; the texts are gathered afresh from the whole window each
        // round.
        for (int i = 0; i < 100 && !shown.contains(app.getString(R.string.example_timer_3_title)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shown.clear();
            texts(home.getWindow().getDecorView(), shown);
        }
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.example_timer_1_title)));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.example_timer_2_title)));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.example_timer_3_title)));
        // Three adapter items means the list holds just the examples, with none added twice.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(MyApplication.getBillingManager().isBillingUnavailable());
    }

    @Test
    public void runningTimerServiceOpensTheCountdown() {
        // A run in progress: the started timer is stored, and its service is alive and answers the
        // splash's ping.
        TimerStorage.setCurrentTimer(new IntervalTimer("Run"));
        TimerStorage.saveCurrentState(60, true, 0, false, 0);
        // Only create runs, and that is enough for the service to be returned by
        // MyApplication.getTimerService, as the next assertion checks.
        service = Robolectric.buildService(TimerControllerService.class).create();
        assertEquals(service.get(), MyApplication.getTimerService());

        Intent next = launch();
        // With the service alive the splash goes to the countdown instead of the home screen.
        assertEquals(CountdownActivity.class.getName(), next.getComponent().getClassName());
    }
}

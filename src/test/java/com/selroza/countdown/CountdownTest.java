package com.selroza.countdown;

import com.selroza.TestApp;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.selroza.R;
import com.selroza.database.HistoryViewModel;
import com.selroza.general.SplashActivity;
import com.selroza.timerList.HomeActivityTabs;
import com.selroza.timerSetup.TimerSetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.settings.IntervalTimer;
import app.timer.TimerStorage;

/**
 * Running a timer. The service ticks with a java.util.Timer on its own thread in real time, so the
 * waits block on the main looper until a tick posts its broadcast, then let the looper run.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

    @Before
    public void freshApp() {
        // Runs before each test, so every test starts without statics from the one before.
        TestApp.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TimerControllerService> service;

    /** The system's part: a service left running is destroyed, so no later test hears its answers. */
    @After
    public void destroyService() {
        // Null when the test never built a service.
        if (service != null) service.destroy();
    }

    @Test
    public void runsAShortTimerToTheEndAndStoresTheRun() {
        Activity countdown = startFromSetup(quickTimer(30, 2, 1)).get();
        // The test calls onInit itself with SUCCESS, so the countdown's speech takes effect.
        ShadowTextToSpeech voice = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Prepare", text(countdown, R.id.currentState));
        assertEquals("Squats", text(countdown, R.id.currentLabel));
        assertEquals("Get ready for", text(countdown, R.id.nextText));
        // 0:35 = prepare 30 + work 2 + rest 1 + work 2; the setup gives two rounds.
        assertEquals("0:35", text(countdown, R.id.textTotalTime));

        click(countdown, R.id.btnPause);
        assertFalse(service.get().getTimer().isRunning());
        assertEquals(R.drawable.ic_play_circle_72dp, icon(countdown, R.id.btnPause));
        // While paused, the screen shows exactly the timer's remaining seconds.
        assertEquals(String.valueOf(service.get().getTimer().getRemainingTime()), text(countdown, R.id.timeRemaining));

        // Next from the notification skips the rest of prepare and starts round 1 of work with its
        // full 2 s.
        notificationButton(R.id.noti_next);
        assertEquals("Work", text(countdown, R.id.currentState));
        assertEquals("2", text(countdown, R.id.timeRemaining));
        assertEquals("1/2", text(countdown, R.id.currentInterval));

        // The sound button goes on from sound to vibration, then to both.
        click(countdown, R.id.btnSound);
        assertEquals("Vibration", text(countdown, R.id.btnSoundText));
        click(countdown, R.id.btnSound);
        assertEquals("Sound &\nVibration", text(countdown, R.id.btnSoundText));

        notificationButton(R.id.noti_play_pause);
        assertEquals(R.drawable.ic_pause_circle_72dp, icon(countdown, R.id.btnPause));
        await(() -> "2/2".equals(text(countdown, R.id.currentInterval)));
        // Waiting only on the screen could let the finish broadcast be handled before the timer
        // thread completes its last tick.
        awaitFinishTick();
        assertEquals("Finished", text(countdown, R.id.currentState));
        Intent finish = shadowOf(countdown).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(countdown.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Stopping the service leaves no notification behind.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        Activity finishScreen = Robolectric.buildActivity(FinishActivity.class, finish).setup().get();
        assertEquals("Quick", text(finishScreen, R.id.finish_timer_name));
        assertEquals("Total time 0:35", text(finishScreen, R.id.finish_total_time));
        // Cues came from the ticks: phase names spoken, the finish vibrated.
        await(() -> voice.getSpokenTextList().contains("Finished. Selroza"));
        // Only ticks that cross into a segment speak. The skip into the first work spoke nothing,
        // so "Work" is heard once, for round 2.
        assertEquals(Arrays.asList("Get ready", "Rest", "Work", "Finished. Selroza"), voice.getSpokenTextList());
        assertEquals("[0, 100, 300, 100, 300, 100, 300, 100, 300, 500]", Arrays.toString(
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()));

        // The next start: no service answers the splash, so home opens, and its list writes the
        // finished run into the history.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume().get();
        // One second of looper time lets the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivityTabs.class.getName(), home.getComponent().getClassName());
        HomeActivityTabs homeScreen = Robolectric.buildActivity(HomeActivityTabs.class, home).setup().get();
        HistoryViewModel history = new ViewModelProvider(homeScreen).get(HistoryViewModel.class);
        // The observer makes the history LiveData active; without one, Room does not run the query
        // and getValue stays null.
        history.getAllHistory().observeForever(runs -> { });
        // The run is found by the start and end dates that TimerStorage kept for it.
        await(() -> history.getAllHistory().getValue() != null && history.getAllHistory().getValue().stream()
                .anyMatch(run -> run.getDateStart().equals(TimerStorage.getStartDate())
                        && run.getDateEnd().equals(TimerStorage.getEndDate())));
        // The flag is cleared once the run has been written.
        assertFalse(TimerStorage.isSaveToHistory());
    }

    /**
     * A run paused in its first work with 12 of 20 s left, brought back by the system after the
     * process died; the splash finds the service and reopens the countdown on that state.
     * Previous restarts a segment after its first two seconds and steps back within them; replay
     * goes back five seconds, into the segment before when fewer have passed.
     */
    @Test
    public void relaunchComesBackToTheRunAndPreviousAndReplayStepBack() {
        TimerStorage.setCurrentTimer(quickTimer(10, 20, 5));
        TimerStorage.saveCurrentState(12, false, 1, false, 18);
        service = Robolectric.buildService(TimerControllerService.class).create();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume().get();
        // Lets the splash find the running service and start the countdown.
        shadowOf(Looper.getMainLooper()).idle();
        Activity countdown = open(shadowOf(splash).getNextStartedActivity()).get();
        assertEquals("Work 12 1/2", state(countdown));

        // Replay adds 5 s: 12 → 17.
        click(countdown, R.id.btnReplay);
        assertEquals("Work 17 1/2", state(countdown));
        // Three seconds of the segment have passed (20 − 17), more than two, so Previous restarts
        // it at 20.
        click(countdown, R.id.btnPrev);
        assertEquals("Work 20 1/2", state(countdown));
        // No time has passed, so Previous steps back to prepare.
        click(countdown, R.id.btnPrev);
        assertEquals("Prepare 10 1/2", state(countdown));
        // Prepare is the first segment, so Previous stays on it.
        click(countdown, R.id.btnPrev);
        assertEquals("Prepare 10 1/2", state(countdown));
        // Two Next presses go from prepare to work, then to rest.
        click(countdown, R.id.btnNext);
        click(countdown, R.id.btnNext);
        assertEquals("Rest 5 1/2", state(countdown));
        // No time has passed in rest, so replay goes back into the work before it, to 5 of its 20
        // s.
        click(countdown, R.id.btnReplay);
        assertEquals("Work 5 1/2", state(countdown));
        // Fifteen seconds of that work have passed, so Previous restarts it.
        notificationButton(R.id.noti_previous);
        assertEquals("Work 20 1/2", state(countdown));
        // None of these steps resumes the paused run.
        assertFalse(service.get().getTimer().isRunning());
    }

    @Test
    public void touchToPauseAndTheQuitDialog() {
        // commit writes synchronously, so the setting is in place before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preferences_touch_screen_to_pause), true).commit();
        CountdownActivity countdown = startFromSetup(quickTimer(10, 20, 5)).get();
        assertTrue(service.get().getTimer().isRunning());
        click(countdown, R.id.touch_screen_to_pause_linear_layout);
        assertFalse(service.get().getTimer().isRunning());
        click(countdown, R.id.touch_screen_to_pause_linear_layout);
        assertTrue(service.get().getTimer().isRunning());

        // Close pauses and asks; cancel, a dismiss and a resume from the notification each go on.
        click(countdown, R.id.button_close);
        assertFalse(service.get().getTimer().isRunning());
        // The negative button resumes the run.
        quitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().getTimer().isRunning());
        click(countdown, R.id.button_close);
        quitDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().getTimer().isRunning());
        click(countdown, R.id.button_close);
        // Resuming from the notification also closes the open dialog.
        notificationButton(R.id.noti_play_pause);
        assertFalse(quitDialog().isShowing());
        assertTrue(service.get().getTimer().isRunning());

        // A call pauses the run; quit while it lasts, and its end starts nothing again.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The service notices the call on its own thread, hence the wait.
        audio.setMode(AudioManager.MODE_IN_CALL);
        await(() -> !service.get().getTimer().isRunning());
        // Back opens the same quit dialog as the close button.
        countdown.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        quitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(countdown.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(TimerStorage.isFinished());
        // Quitting opens no finish screen.
        assertNull(shadowOf(countdown).getNextStartedActivity());
        audio.setMode(AudioManager.MODE_NORMAL);
        // 2.5 s of real time after the call ends, to show the run does not resume.
        long end = System.currentTimeMillis() + 2_500;
        await(() -> System.currentTimeMillis() > end);
        assertFalse(service.get().getTimer().isRunning());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Settings written while a run is shown take effect at once, whatever String object names the key. */
    @Test
    public void settingsChangedDuringTheRunTakeEffect() {
        IntervalTimer timer = quickTimer(10, 20, 5);
        timer.setMusicEnabled(true);
        CountdownActivity countdown = startFromSetup(timer).get();
        assertEquals(View.GONE, countdown.findViewById(R.id.btnMusicSkip).getVisibility());
        // Literal keys here, rather than getString as above, so a key that is equal but a
        // different String object must still be recognised.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("preferences_touch_screen_to_pause", true)
                .putBoolean("preferences_music_enable", true).commit();
        // Delivers the preference change to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, countdown.findViewById(R.id.btnMusicSkip).getVisibility());
        click(countdown, R.id.touch_screen_to_pause_linear_layout);
        assertFalse(service.get().getTimer().isRunning());
        click(countdown, R.id.btnMusicSkip);
        Intent music = shadowOf(app).getNextStartedActivity();
        assertTrue(music.getDataString().startsWith("https://open.spotify.com/playlist/"));
    }

    /**
     * Music on: the phase's playlist opens on its own shortly after the run starts and pauses it;
     * back on the screen the run goes on, and the skip button opens the playlist again.
     */
    @Test
    public void musicOpensWithThePhasePausesTheRunAndSkips() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preferences_music_enable), true).commit();
        IntervalTimer timer = quickTimer(10, 20, 5);
        timer.setMusicEnabled(true);
        ActivityController<CountdownActivity> screen = startFromSetup(timer);
        // The playlist opens after the run has started, not at once.
        await(TimerStorage::isPausedByOpenMusic);
        assertFalse(service.get().getTimer().isRunning());
        Intent music = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, music.getAction());
        assertTrue(music.getDataString().startsWith("https://open.spotify.com/playlist/"));

        // The screen is shown again, as on coming back from the playlist.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().getTimer().isRunning());
        assertFalse(TimerStorage.isPausedByOpenMusic());

        click(screen.get(), R.id.btnMusicSkip);
        assertEquals(music.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(service.get().getTimer().isRunning());
    }

    /** The order the service ticks through: warm-up, prepare, work and rest per round, a break between sets, cool-down. */
    @Test
    public void segmentsFollowWarmupSetsBreaksAndCooldown() {
        IntervalTimer timer = quickTimer(10, 20, 5);
        timer.setCooldownEnabled(true);
        timer.setByKey("warmup", 30);
        timer.setByKey("cooldown", 40);
        timer.setSetsEnabled(true);
        timer.setByKey("sets", 2);
        timer.setByKey("break", 15);
        // Each entry is phase, seconds left, round/set, then the label when there is one. Total
        // 185 = warm-up 30 + prepare 10 + 2 sets × (20 + 5 + 20) + break 15 + cool-down 40; work
        // 80 = 4 × 20.
        assertEquals("WARMUP 30 1/1, PREPARE 10 1/1 Squats, WORK 20 1/1 Squats, REST 5 1/1, WORK 20 2/1, "
                + "BREAK 15 2/1 Squats, WORK 20 1/2 Squats, REST 5 1/2, WORK 20 2/2, COOLDOWN 40 2/2, FINISHED 0 0/0", walk(timer));
        assertEquals(185, timer.getTotalTime());
        assertEquals(80, timer.getTotalWorkTime());

        // Without rest the rounds follow each other; a break of 0 takes the rest time.
        timer.setByKey("rest", 0);
        timer.setByKey("break", 0);
        timer.setCooldownEnabled(false);
        // With rest 0 there is no rest and no break segment, even though break is 0.
        assertEquals("PREPARE 10 1/1 Squats, WORK 20 1/1 Squats, WORK 20 2/1, WORK 20 1/2 Squats, WORK 20 2/2, FINISHED 0 0/0", walk(timer));
        timer.setByKey("rest", 5);
        timer.setByKey("prepare", 0);
        // Without prepare, the first work carries the label; the break of 0 becomes the rest time
        // of 5.
        assertEquals("WORK 20 1/1 Squats, REST 5 1/1, WORK 20 2/1, BREAK 5 2/1 Squats, WORK 20 1/2 Squats, REST 5 1/2, WORK 20 2/2, FINISHED 0 0/0", walk(timer));
    }

    /** Prepare, then two rounds of work and rest; the first round is labelled. */
    private static IntervalTimer quickTimer(int prepare, int work, int rest) {
        IntervalTimer timer = new IntervalTimer("Quick");
        timer.setByKey("prepare", prepare);
        timer.setByKey("work", work);
        timer.setByKey("rest", rest);
        timer.setByKey("intervals", 2);
        timer.setLabel(0, "Squats");
        return timer;
    }

    private static String walk(IntervalTimer timer) {
        StringBuilder segments = new StringBuilder();
        // At most 20 segments, so a sequence that never reaches FINISHED still ends. nextSegment
        // runs after each entry, and the loop stops once FINISHED has been added.
        for (int i = 0; i < 20 && segments.indexOf("FINISHED") < 0; i++, timer.nextSegment()) {
            segments.append(i == 0 ? "" : ", ").append(timer.getCurrentPhase()).append(' ').append(timer.getRemainingTime())
                    .append(' ').append(timer.getRound()).append('/').append(timer.getSegmentSet())
                    .append(timer.getSegmentLabel().isEmpty() ? "" : " " + timer.getSegmentLabel());
        }
        return segments.toString();
    }

    /** Opens the timer in its setup screen and presses start, then runs what that start sent. */
    private ActivityController<CountdownActivity> startFromSetup(IntervalTimer timer) {
        TimerStorage.setCurrentTimer(timer);
        TimerStorage.setOpenedTimer(timer);
        // Granted so that the run's notification is posted; notificationButton presses its
        // buttons.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity setup = Robolectric.buildActivity(TimerSetupActivity.class).setup().get();
        click(setup, R.id.btn_start);
        Intent started = shadowOf(setup).getNextStartedService();
        assertEquals(TimerControllerService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not start the service by itself: this builds it from the intent that
        // was sent, with flags 0 and start id 1.
        service = Robolectric.buildService(TimerControllerService.class, started).create().startCommand(0, 1);
        return open(shadowOf(setup).getNextStartedActivity());
    }

    /** Opens the countdown screen; its binding reaches the running service. */
    private ActivityController<CountdownActivity> open(Intent intent) {
        assertEquals(CountdownActivity.class.getName(), intent.getComponent().getClassName());
        // bindService returns this binder, taken from the service that is already running, so the
        // screen reaches that service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimerControllerService.class), service.get().onBind(intent));
        ActivityController<CountdownActivity> controller = Robolectric.buildActivity(CountdownActivity.class, intent).setup();
        // Delivers the service connection to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Presses a button of the posted notification; the system starts the service it names. */
    private void notificationButton(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        while (shadowOf(app).getNextStartedService() != null) ;
        // The notification has id 1. Its remote view is inflated into a throwaway parent so the
        // button can be clicked.
        shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app)).findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog quitDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String state(Activity countdown) {
        return text(countdown, R.id.currentState) + " " + text(countdown, R.id.timeRemaining) + " " + text(countdown, R.id.currentInterval);
    }

    private static int icon(Activity activity, int id) {
        // The resource id the button's drawable was created from.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lets ticks and queued work run until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // 20 s of real time, since the ticks run in real time.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Waits for the tick that ends the run to complete on the timer's thread (its last step
     * releases the wake lock) before the screen handles the broadcasts and stops the service.
     */
    private void awaitFinishTick() {
        long deadline = System.currentTimeMillis() + 20_000;
        // Finished alone is not enough: the wake lock is released as the final step of the tick.
        while (!service.get().getTimer().isFinished() || ShadowPowerManager.getLatestWakeLock().isHeld()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
        }
        // Only now are the queued broadcasts handled.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

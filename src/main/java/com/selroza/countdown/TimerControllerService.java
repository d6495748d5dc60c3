/*
 * Runs a foreground service that drives an interval timer: on creation it restores the timer from
 * TimerStorage, then a one-second TickTimer advances it. After each tick the new state goes out to
 * voice cues, vibration, a package-scoped broadcast, a custom notification and TimerStorage. The
 * public controls (next, previous, replay, reset, togglePlayPause) move the timer, set skipTick so
 * the following tick plays no cues, refresh, and restart the countdown. When the call-pause
 * setting is on, a call pauses the countdown and an idle TickTimer polls the audio mode until the
 * call ends, then resumes it. A partial wake lock is held while counting down and released on
 * pause, finish and shutdown.
 */
package com.selroza.countdown;

import app.settings.IntervalTimer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;
import util.DateUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.timer.MusicController;
import app.timer.TickTimer;
import app.timer.TimerStorage;
import app.timer.VibrationTimer;
import app.timer.VoiceCuePlayer;

/**
 * Clients bind through LocalBinder. onCreate must have run before any control method, because it
 * assigns timer, prefs, wakeLock and the cue helpers those methods use.
 */
public class TimerControllerService extends Service {

    /**
     * Set either from the stored preference in loadSoundPrefs or from soundMode in applySoundMode;
     * refreshState plays voice cues only while it is true.
     */
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    /**
     * Read from preferences; only when true does refreshState pause a running timer on an incoming
     * call.
     */
    private boolean pauseDuringCall;
    /**
     * Picks the dark or light notification layouts and the colorized background; loadThemePrefs
     * forces it false below API 26 unless the theme override sets it.
     */
    private boolean darkTheme;

    public MusicController musicController;
    /**
     * Package-scoped broadcast sent on every refreshState, so listeners in this app learn of each
     * state change.
     */
    private Intent updateIntent;
    private SharedPreferences prefs;
    /**
     * Created in onCreate after the first notification and before restoreTimer, which may acquire
     * it; both helpers check isHeld first, so repeated acquire or release calls are harmless.
     */
    private PowerManager.WakeLock wakeLock;

    private Intent nextIntent;
    private Intent previousIntent;
    private Intent playPauseIntent;
    private PendingIntent contentIntent;
    /**
     * Most recently built notification; onCreate passes it to startForeground, and
     * showNotification reposts it under id 1.
     */
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Rebuilt only when needsNotification is true; later calls reuse it and only swap the content
     * views.
     */
    private NotificationCompat.Builder notificationBuilder;

    private RemoteViews smallView;
    private RemoteViews bigView;
    private RemoteViews smallFinishedView;
    private RemoteViews bigFinishedView;

    /**
     * Created lazily on the main looper by ensureHandler, so the music task runs on the main
     * thread.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * At most one is pending, because scheduleDelayedTask removes the previous task before posting
     * a new one.
     */
    private Runnable delayedTask;

    private AudioManager audioManager;

    private IntervalTimer timer;
    private TickTimer countdownTimer, idleTimer;
    /**
     * A single thread, so voice cue jobs (state change, focus release, get-ready) run one at a
     * time in submission order; each helper creates it lazily.
     */
    private ExecutorService executor;

    private SoundMode soundMode;

    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
    BroadcastReceiver pingReceiver;
    /**
     * Number of seconds replay moves back.
     */
    private int skipSeconds = 5;
    /**
     * tickCount counts ticks and is persisted on every refresh. maxSeconds is the length of each
     * TickTimer run. maxSeconds * 1000 is int arithmetic, and the tick code casts milliseconds to
     * int before dividing, so it must stay at or below 2,147,483.
     */
    private int tickCount = 0,
            delayMillis = 500,
            maxSeconds = 2000000,
            elapsedOffset = 0;
    /**
     * skipTick is a one-shot flag read by shouldUpdate. needsNotification forces the builder to be
     * rebuilt and is cleared after a successful build. finished marks the tick that reached
     * FINISHED until consumeFinished or restoreTimer clears it.
     */
    private boolean skipTick = false,
            pausedByCall = false,
            autoResume = false,
            needsNotification = true,
            finished = false;

    private final IBinder binder = new LocalBinder();

    /**
     * With a non-empty segment label the phase picks the form: PREPARE gives the get-ready text
     * plus the label, BREAK or REST gives the next text, a colon and the label, WORK gives the
     * bare label, and any other phase gives an empty string. With an empty label the phase label
     * is used instead.
     */
    private String getNotificationTitle() {
        if (!timer.getSegmentLabel().equals("")) {
            if (timer.getCurrentPhase() == IntervalTimer.Phase.PREPARE)
                return AppUtils.getString(R.string.countdown_get_ready_for) + " " + timer.getSegmentLabel();
            if (timer.getCurrentPhase() == IntervalTimer.Phase.BREAK || timer.getCurrentPhase() == IntervalTimer.Phase.REST)
                return AppUtils.getString(R.string.countdown_next) + ": " + timer.getSegmentLabel();
            if (timer.getCurrentPhase() == IntervalTimer.Phase.WORK)
                return timer.getSegmentLabel();
            return "";
        }
        return timer.getPhaseLabel();
    }

    /**
     * Returns false exactly once after skipTick is set, then true again. The tick right after a
     * manual jump therefore plays no sound or vibration, but still refreshes the UI.
     */
    private boolean shouldUpdate() {
        if (this.skipTick) {
            this.skipTick = false;
            return false;
        }
        return true;
    }

    private void onMusicToggled() { }

    /**
     * The flag is persisted first, so a recreated service's restoreTimer restarts the idle watch.
     * pauseCountdown releases the wake lock, and the last step takes it again so the CPU stays
     * awake while the idle watch polls.
     */
    private void pauseForCall() {
        this.autoResume = true;
        TimerStorage.setPausedForCall(true);
        pauseCountdown();
        startIdleWatch();
        acquireWakeLock();
    }

    /**
     * Queued on the single executor, so the release runs after any cue already submitted and never
     * blocks the caller.
     */
    private void releaseFocusInBackground() {
        if (executor == null)
            executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                voiceCuePlayer.releaseFocus();
            }
        });
    }

    /**
     * Releases only while held. A RuntimeException whose message starts with the under-locked text
     * is recorded to Crashlytics and swallowed; any other RuntimeException is rethrown.
     */
    private void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (RuntimeException e) {
                if (e.getMessage().startsWith("WakeLock under-locked ")) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("WakeLock under-locked ignored."));
                } else {
                    throw e;
                }
            }
        }
    }

    private void resetIdle() {
    }

    /**
     * MODE_IN_COMMUNICATION is included, so VoIP and video calls count as calls as well as
     * telephony.
     */
    private boolean isInCall() {
        int mode = audioManager.getMode();
        return (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * In a call, the first sighting sets pausedByCall, persists it and stops the idle watch, then
     * returns without touching autoResume. Out of a call, it clears pausedByCall and autoResume
     * along with their stored copies, which stops the idle watch from resuming again.
     */
    private void updateCallState() {
        if (isInCall()) {
            if (!pausedByCall) {
                pausedByCall = true;
                TimerStorage.setRunDuringCall(true);
                cancelIdleWatch();
            }
            return;
        }
        if (pausedByCall) {
            pausedByCall = false;
            TimerStorage.setRunDuringCall(false);
        }
        if (this.autoResume) {
            this.autoResume = false;
            TimerStorage.setPausedForCall(false);
        }
    }

    /**
     * The four cases cover every mode, so both flags are always assigned before they are written.
     * The written keys are ones the change listener watches, and loadSoundPrefs maps the same pair
     * back to the same mode.
     */
    private void applySoundMode() {
        switch (getSoundMode()) {
            case SILENT:
                this.soundEnabled = false;
                this.vibrationEnabled = false;
                break;
            case SOUND:
                this.soundEnabled = true;
                this.vibrationEnabled = false;
                break;
            case VIBRATION:
                this.soundEnabled = false;
                this.vibrationEnabled = true;
                break;
            case VIBRATIONANDSOUND:
                this.soundEnabled = true;
                this.vibrationEnabled = true;
                break;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(AppUtils.getString(R.string.preferences_sounds), this.soundEnabled);
        editor.putBoolean(AppUtils.getString(R.string.preferences_vibration), this.vibrationEnabled);
        editor.apply();
    }

    /**
     * Each run counts down from maxSeconds and elapsedOffset shifts it onto the segment. Example
     * with maxSeconds 2,000,000 and 30 seconds left: elapsedOffset is 1,999,970. A tick at
     * 2,000,000,000 ms gives 2,000,000 − 1,999,970 = 30, and one second later 29. tickCount is
     * lowered by one before each restart.
     */
    private void startCountdown(int secondsInFuture) {
        cancelCountdown();
        // Ticks count down from maxSeconds; elapsedOffset maps them onto the segment's remaining time.
        this.elapsedOffset = this.maxSeconds - secondsInFuture;
        this.tickCount--;
        this.countdownTimer = new TickTimer(this.maxSeconds * 1000, 1000, 0) {
            @Override
            public void onTick(long remainingTime) {
                // remaining is the field, not a local, so the last value survives between ticks.
                remaining = (int) remainingTime / 1000 - elapsedOffset;
                timer.setRemainingTime(remaining);
                tickCount++;
                // Zero or below means the segment is over; nextSegment runs before the refresh so
                // cues and the notification describe the new segment.
                if (remaining > 0) {
                    refreshState(shouldUpdate(), true);
                } else if (remaining <= 0) {
                    timer.nextSegment();
                    refreshState(shouldUpdate(), true);
                    // Re-bases the offset so the next tick reads the new duration minus one.
                    // Example: the segment ends at tick 1,999,970 (offset 1,999,970, remaining 0)
                    // and the next lasts 45 s, so the offset becomes 1,999,925. Tick 1,999,969
                    // then reads 44. A negative remaining carries its overshoot into the new
                    // segment.
                    elapsedOffset = (remaining + elapsedOffset) - timer.getCurrentDuration();
                    // Reaching FINISHED records the end date and the history flag, repaints
                    // without cues or playlist change, stops ticking and lets the CPU sleep.
                    if (timer.getCurrentPhase() == IntervalTimer.Phase.FINISHED) {
                        finished = true;
                        TimerStorage.setEndDate(DateUtils.now());
                        TimerStorage.setSaveToHistory(true);
                        refreshState(false, false);
                        cancelCountdown();
                        releaseWakeLock();
                    }
                }
            }

            @Override
            public void onFinish() {
                onTick(0);
                startCountdown(timer.getRemainingTime());
            }
        };
        this.countdownTimer.start();
    }

    /**
     * Polls once a second. It resumes only when no call is active and autoResume is still set,
     * then stops itself; its onFinish does nothing.
     */
    private void startIdleWatch() {
        cancelIdleWatch();
        this.idleTimer = new TickTimer(this.maxSeconds * 1000, 1000, 0) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isInCall() && autoResume) {
                    resumeCountdown();
                    cancelIdleWatch();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        this.idleTimer.start();
    }

    private void releaseThread(HandlerThread thread) {
    }

    /**
     * Order matters: cues and vibration first, then call checks, the music task, the broadcast,
     * the notification, and finally persistence. pauseForCall can fire from inside a tick; its
     * pauseCountdown calls refreshState(false, false) again, which cannot recurse further because
     * the timer is then stopped.
     */
    private void refreshState(boolean shouldPlayCues, boolean schedulePlaylist) {
        if (shouldPlayCues && this.soundEnabled)
            notifyStateChanged();
        if (shouldPlayCues && this.vibrationEnabled)
            this.vibrationTimer.vibrateForPhase();
        // A running timer is paused here when a call starts and the call-pause setting is on.
        if (this.timer.isRunning() && !this.pausedByCall && this.pauseDuringCall && isInCall())
            pauseForCall();
        // While a call-flagged timer keeps running, each refresh rechecks the call so the flags
        // clear once it ends.
        if (this.timer.isRunning() && this.pausedByCall)
            updateCallState();
        if (schedulePlaylist)
            scheduleDelayedTask();
        sendBroadcast(this.updateIntent);
        showNotification();
        // The saved snapshot is what onCreate reloads, so every refresh keeps storage in step with
        // the live timer, including tickCount.
        TimerStorage.saveCurrentState(this.timer.getRemainingTime(), this.timer.isRunning(), this.timer.getSegmentIndex(), this.timer.isFinished(), this.tickCount);
    }

    /**
     * Runs the voice cue on the executor thread so the tick callback is not held up by audio work.
     */
    private void notifyStateChanged() {
        if (this.executor == null)
            this.executor = Executors.newSingleThreadExecutor();
        this.executor.execute(new Runnable() {
            public void run() {
                voiceCuePlayer.onStateChanged();
            }
        });
    }

    /**
     * The task runs delayMillis after the latest refresh that asked for it. With one-second ticks
     * and a 500 ms delay, each tick's task normally runs before the next tick replaces it.
     */
    private void scheduleDelayedTask() {
        ensureHandler();
        this.handler.removeCallbacks(this.delayedTask);
        this.delayedTask = new Runnable() {
            @Override
            public void run() {
                musicController.tryChangeMusic();
            }
        };
        this.handler.postDelayed(this.delayedTask, (long) this.delayMillis);
    }

    /**
     * Failures are recorded and swallowed here, so the retry loop in onCreate only sees exceptions
     * from startForeground. The RemoteViews are recreated on every call, while the builder and
     * intents are rebuilt only when needsNotification is set.
     */
    private void showNotification() {
        try {
            if (this.needsNotification) {
                Intent notificationIntent = new Intent(this, CountdownActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // From API 31 the content intent is immutable; earlier releases get no flags.
                int flags = PendingIntent.FLAG_IMMUTABLE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    this.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags);
                } else {
                    this.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                }
                this.nextIntent = new Intent(this, NotificationIntentService.class);
                this.nextIntent.setAction("next");
                this.playPauseIntent = new Intent(this, NotificationIntentService.class);
                this.playPauseIntent.setAction("togglePlayPause");
                this.previousIntent = new Intent(this, NotificationIntentService.class);
                this.previousIntent.setAction("previous");

                this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel();
                }
                // The channel id must match the id used in createNotificationChannel.
                this.notificationBuilder = new NotificationCompat.Builder(this, "com.selroza");
                int backgroundColor = darkTheme ?
                        ContextCompat.getColor(this, R.color.windowBackground) :
                        ContextCompat.getColor(this, R.color.lightWindowBackground);

                // The background colour and colorization are applied only on API 26 and up; older
                // builders get no colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.notificationBuilder
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setColor(backgroundColor)
                            .setColorized(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(false)
                            .setContentIntent(this.contentIntent);
                } else {
                    this.notificationBuilder
                            .setOngoing(true)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                            .setOnlyAlertOnce(true)
                            .setShowWhen(false)
                            .setContentIntent(this.contentIntent);
                }
            }
            if (darkTheme) {
                smallView = new RemoteViews(getPackageName(), R.layout.notification_small);
                bigView = new RemoteViews(getPackageName(), R.layout.notification_big);
            } else {
                smallView = new RemoteViews(getPackageName(), R.layout.notification_small_theme_light);
                bigView = new RemoteViews(getPackageName(), R.layout.notification_big_theme_light);
            }

            // All three service intents share request code 0. They differ by action, so each gets
            // its own PendingIntent, and FLAG_UPDATE_CURRENT updates it in place.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = flags | PendingIntent.FLAG_IMMUTABLE;
            }

            smallView.setOnClickPendingIntent(
                    R.id.noti_next,
                    PendingIntent.getService(this, 0, nextIntent, flags));
            bigView.setOnClickPendingIntent(
                    R.id.noti_next,
                    PendingIntent.getService(this, 0, nextIntent, flags));
            smallView.setOnClickPendingIntent(
                    R.id.noti_play_pause,
                    PendingIntent.getService(this, 0, playPauseIntent, flags));
            bigView.setOnClickPendingIntent(
                    R.id.noti_play_pause,
                    PendingIntent.getService(this, 0, playPauseIntent, flags));
            smallView.setOnClickPendingIntent(
                    R.id.noti_previous,
                    PendingIntent.getService(this, 0, previousIntent, flags));
            bigView.setOnClickPendingIntent(
                    R.id.noti_previous,
                    PendingIntent.getService(this, 0, previousIntent, flags));

            smallView.setTextViewText(R.id.noti_title, getNotificationTitle());
            smallView.setTextViewText(R.id.noti_subtitle, getSubtitle());
            bigView.setTextViewText(R.id.noti_title, getNotificationTitle());
            bigView.setTextViewText(R.id.noti_subtitle, getSubtitle());
            bigView.setTextViewText(R.id.noti_bigText, getBigText());

            // Shows the pause icon while the timer counts down (isRunning() true) and the play icon
            // otherwise.
            if (this.timer.isRunning()) {
                smallView.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_pause_white_24dp);
                bigView.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_pause_white_24dp);
            } else {
                smallView.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_play_arrow_white_24dp);
                bigView.setImageViewResource(R.id.noti_play_pause, R.drawable.ic_play_arrow_white_24dp);
            }

            this.notificationBuilder.setCustomContentView(this.smallView);
            this.notificationBuilder.setCustomBigContentView(this.bigView);
            this.notificationBuilder.setContent(this.smallView);

            // A finished timer swaps in the finished layouts, which carry only the title; the
            // transport buttons and texts set above are not shown.
            if (this.timer.getCurrentPhase() == IntervalTimer.Phase.FINISHED) {
                if (darkTheme) {
                    smallFinishedView = new RemoteViews(getPackageName(), R.layout.notification_small_finished);
                    bigFinishedView = new RemoteViews(getPackageName(), R.layout.notification_big_finished);
                } else {
                    smallFinishedView = new RemoteViews(getPackageName(), R.layout.notification_small_finished_theme_light);
                    bigFinishedView = new RemoteViews(getPackageName(), R.layout.notification_big_finished_theme_light);
                }
                smallFinishedView.setTextViewText(R.id.noti_title, getNotificationTitle());
                bigFinishedView.setTextViewText(R.id.noti_title, getNotificationTitle());
                this.notificationBuilder.setCustomContentView(this.smallFinishedView);
                this.notificationBuilder.setCustomBigContentView(this.bigFinishedView);
                this.notificationBuilder.setContent(this.smallFinishedView);
            }
            this.notification = this.notificationBuilder.build();

            // A finished timer posts only while finished is set, on the tick that ended the run;
            // later refreshes of a finished timer leave the last notification as it was.
            if (!this.timer.isFinished() || this.finished)
                this.notificationManager.notify(1, this.notification);
            // Reached only without an exception, so a failed build leaves the flag set and the
            // next call rebuilds the builder.
            this.needsNotification = false;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Defaults come from boolean resources. The four branches cover every combination of the two
     * flags, so soundMode always matches them afterwards.
     */
    private void loadSoundPrefs() {
        this.soundEnabled = this.prefs.getBoolean(AppUtils.getString(R.string.preferences_sounds), AppUtils.getBoolean(R.bool.preferences_sounds_default));
        this.vibrationEnabled = this.prefs.getBoolean(AppUtils.getString(R.string.preferences_vibration), AppUtils.getBoolean(R.bool.preferences_vibration_default));
        this.pauseDuringCall = this.prefs.getBoolean(AppUtils.getString(R.string.preferences_pause_during_call), AppUtils.getBoolean(R.bool.preferences_pause_during_call_default));
        if (!this.soundEnabled && !this.vibrationEnabled) {
            this.soundMode = SoundMode.SILENT;
        } else if (this.soundEnabled && !this.vibrationEnabled) {
            this.soundMode = SoundMode.SOUND;
        } else if (!this.soundEnabled && this.vibrationEnabled) {
            this.soundMode = SoundMode.VIBRATION;
        } else if (this.soundEnabled && this.vibrationEnabled) {
            this.soundMode = SoundMode.VIBRATIONANDSOUND;
        }
    }

    /**
     * Dark is the default. Below API 26 it is forced to light, and an app-wide theme override wins
     * over both. The rebuild flag makes the next notification pick up the new colour.
     */
    private void loadThemePrefs() {
        this.darkTheme = this.prefs.getBoolean(AppUtils.getString(R.string.preferences_dark_theme), true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.darkTheme = false;
        }
        if (AppUtils.hasThemeOverride())
            this.darkTheme = AppUtils.themeOverrideValue();
        this.needsNotification = true;
    }

    private void acquireWakeLock() {
        if (!this.wakeLock.isHeld())
            this.wakeLock.acquire();
    }

    private void playGetReadyCue() {
        if (this.executor == null)
            this.executor = Executors.newSingleThreadExecutor();
        this.executor.execute(new Runnable() {
            public void run() {
                voiceCuePlayer.playGetReadySound();
            }
        });
    }

    /**
     * IMPORTANCE_LOW keeps updates silent; the badge is off and full content shows on the lock
     * screen. It runs on every builder rebuild; creating a channel with an existing id is allowed
     * by the platform and only updates its name and description.
     */
    private void createNotificationChannel() {
        CharSequence name = AppUtils.getString(R.string.notification_name);
        String description = AppUtils.getString(R.string.notification_description);
        NotificationChannel mChannel = new NotificationChannel("com.selroza", name, NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Always returns true; callers use it only for the side effect.
     */
    private boolean ensureHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return true;
    }

    /**
     * Example: round 2 of 8 with sets on, set 1 of 3, gives "2/8", the separator, "1/3", the
     * separator, then elapsed and total text.
     */
    private String getBigText() {
        String sets = "";
        if (this.timer.isSetsEnabled()) {
            sets = AppUtils.getString(R.string.parameter_separator) + this.timer.getSegmentSet() + "/" + this.timer.getSets();
        }
        String big = this.timer.getRound() + "/" + this.timer.getIntervals() + sets;
        big += AppUtils.getString(R.string.parameter_separator) + this.timer.getElapsedText() + "/" + this.timer.getTotalText();
        return big;
    }

    private String getSubtitle() {
        return this.timer.getRemainingTimeText();
    }

    /**
     * Resumes after the service is recreated. A running timer (isRunning() true and not finished)
     * restarts its countdown. A stopped timer that was paused by a call restarts only the idle
     * watch. Any other state returns without touching the wake lock.
     */
    public void restoreTimer() {
        // Inside this branch the timer is finished or stopped.
        if (this.timer.isFinished() || !this.timer.isRunning()) {
            // Continues only for a stopped, unfinished timer still waiting to resume after a call.
            if (this.timer.isRunning() || this.timer.isFinished() || !this.autoResume) {
                return;
            }
            startIdleWatch();
        } else {
            // The call flags are refreshed before ticking resumes, so the first tick sees the
            // current call state.
            updateCallState();
            startCountdown(this.timer.getRemainingTime());
        }

        refreshState(false, false);
        this.finished = false;
        acquireWakeLock();
    }

    /**
     * getService is package-private, so only classes in this package can reach the service through
     * the binder.
     */
    public class LocalBinder extends Binder {
        TimerControllerService getService() {
            return TimerControllerService.this;
        }
    }

    /**
     * Declaration order is the cycle order used by cycleSoundMode; next wraps VIBRATIONANDSOUND
     * back to SILENT through the modulo.
     */
    public enum SoundMode {
        SILENT,
        SOUND,
        VIBRATION,
        VIBRATIONANDSOUND;

        /**
         * values() returns a new array on each call, so it is cached once here.
         */
        private static SoundMode[] modes = values();

        public SoundMode next() {
            return modes[(this.ordinal() + 1) % modes.length];
        }
    }

    /**
     * Remaining seconds computed by the last tick.
     */
    int remaining = 0;
    private VoiceCuePlayer voiceCuePlayer;
    private VibrationTimer vibrationTimer;

    /**
     * onCreate registers a local receiver that answers each PING broadcast with a PONG broadcast.
     */
    public static final String PING_ACTION = TimerControllerService.class.getName() + ".PING";
    public static final String PONG_ACTION = TimerControllerService.class.getName() + ".PONG";

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * A configuration change can switch the system theme, so the theme flags are re-read and the
     * notification rebuilt on its next refresh.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        loadThemePrefs();
    }

    @Override
    public void onCreate() {
        // The timer is loaded before the cue helpers are built, because each takes it. Preferences
        // are loaded before the first notification, which needs darkTheme. The wake lock exists
        // before restoreTimer, which may acquire it.
        this.updateIntent = new Intent("com.selroza.countdown_broadcast");
        this.updateIntent.setPackage(getPackageName());
        // Restores the timer from storage, with its stored running flag.
        this.timer = TimerStorage.loadCurrentTimer();
        // Steps onto the stored segment as a tick does, so the phase its duration is read from
        // comes along with the index.
        this.timer.setSegmentIndex(TimerStorage.getCurrentSegmentIndex() - 1);
        this.timer.nextSegment();
        this.timer.setRemainingTime(TimerStorage.getCurrentRemaining());
        this.timer.setRunning(TimerStorage.isCurrentTimerRunning());
        this.timer.setSegmentIndex(TimerStorage.getCurrentSegmentIndex());
        // Restores the call flags, so a service recreated during or after a call continues the
        // call handling.
        this.pausedByCall = TimerStorage.isRunDuringCall();
        this.autoResume = TimerStorage.isPausedForCall();
        this.tickCount = TimerStorage.getCurrentDuration();
        // The service registers itself with the application only when the app context is already
        // set.
        if (MyApplication.getAppContext() != null) {
            MyApplication.setTimerService(this);
        }
        this.voiceCuePlayer = new VoiceCuePlayer(timer);
        this.vibrationTimer = new VibrationTimer(this.timer);
        this.musicController = new MusicController(this.timer, this);
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Sound, vibration, call-pause and both music keys reload the sound settings; the
                // dark-theme key reloads the theme instead.
                if (AppUtils.getString(R.string.preferences_sounds).equals(key) ||
                        AppUtils.getString(R.string.preferences_vibration).equals(key) ||
                        AppUtils.getString(R.string.preferences_pause_during_call).equals(key) ||
                        AppUtils.getString(R.string.preferences_music_enable).equals(key) ||
                        AppUtils.getString(R.string.preferences_music_auto_open).equals(key)) {
                    loadSoundPrefs();
                } else if (AppUtils.getString(R.string.preferences_dark_theme).equals(key)) {
                    loadThemePrefs();
                }
                if (getString(R.string.preferences_music_enable).equals(key)) {
                    onMusicToggled();
                }
            }
        };
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefChangeListener);
        loadSoundPrefs();
        loadThemePrefs();
        // Tries up to three times to post the notification and enter the foreground. After the
        // third failure it records the exception, shows a toast and continues without foreground
        // status.
        int failures = 0;
        while (true) {
            try {
                showNotification();
                startForeground(1, this.notification);
                break;
            } catch (Exception ex) {
                failures++;
                if (failures == 3) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    Toast.makeText(MyApplication.getAppContext(), "Problem with notification and foreground service", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
        this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "selroza::BackgroundServiceWakelock");
        restoreTimer();

        pingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The receiver is registered only for PING_ACTION, so this check only filters
                // stray deliveries.
                if(action.equals(PING_ACTION)) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(PONG_ACTION));
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(pingReceiver,new IntentFilter(PING_ACTION));
        onMusicToggled();
    }

    @Override
    public void onDestroy() {
        // shutdown always returns true, so the superclass call always runs.
        if (shutdown()) {
            super.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TimerControllerService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Returns true at most once per finish, then clears the flag.
     */
    public boolean consumeFinished() {
        if (this.finished) {
            this.finished = false;
            return true;
        }
        return false;
    }

    /**
     * Skipping into FINISHED marks a stopped timer running (isRunning() true), so restartCountdown
     * runs the tick that finishes the run. Voice focus is released and the next tick's cues are
     * suppressed.
     */
    public void next() {
        // The cues of the next tick are suppressed, and restartCountdown starts the new segment
        // from its full duration.
        this.timer.nextSegment();
        if (!this.timer.isRunning() && this.timer.getCurrentPhase() == IntervalTimer.Phase.FINISHED)
            this.timer.setRunning(true);
        releaseFocusInBackground();
        this.skipTick = true;
        refreshState(false, false);
        restartCountdown();
    }

    /**
     * Safe to call when already paused in the sense that focus is still released, the UI refreshed
     * and the wake lock released.
     */
    public void pauseCountdown() {
        if (this.timer.isRunning()) {
            this.timer.setRunning(false);
            cancelCountdown();
            onPlayStateChanged(false);
        }
        releaseFocusInBackground();
        refreshState(false, false);
        releaseWakeLock();
    }

    public void onPlayStateChanged(boolean isPlaying) { }

    /**
     * Continues from the stored remaining seconds, not the full segment. skipTick silences the cue
     * on the first resumed tick.
     */
    public void resumeCountdown() {
        if (!this.timer.isRunning()) {
            updateCallState();
            this.timer.setRunning(true);
            this.skipTick = true;
            startCountdown(this.timer.getRemainingTime());
            acquireWakeLock();
            resetIdle();
        }
        refreshState(false, false);
    }

    /**
     * Calls tryStartMusic, not a skip or track-change method.
     */
    public void skipMusic() {
        musicController.tryStartMusic();
    }

    /* Skip to the previous segment. If not within the first two seconds
     * of a segment, it resets the current segment instead. */
    public void previous() {
        // Example: 1 s into a segment it steps back to the previous one; 5 s in, it calls
        // updateRemaining on the current one. Either way restartCountdown then counts the full
        // current duration.
        if (this.timer.getElapsedInSegment() < 2) {
            this.timer.previousSegment();
        } else {
            this.timer.updateRemaining();
        }
        releaseFocusInBackground();
        this.skipTick = true;
        refreshState(false, false);
        restartCountdown();
    }

    /* Moves back by skipSeconds; close to a segment's start it steps into the previous segment. */
    public void replay() {
        if (this.timer.getElapsedInSegment() > this.skipSeconds) {
            this.timer.setRemainingTime(this.timer.getRemainingTime() + this.skipSeconds);
        } else {
            int elapsed = this.timer.getElapsedInSegment();
            if (this.timer.getSegmentIndex() == 0) {
                this.timer.previousSegment();
            } else {
                this.timer.previousSegment();
                if (this.skipSeconds - elapsed < this.timer.getCurrentDuration()) {
                    this.timer.setRemainingTime(this.skipSeconds - elapsed);
                }
            }
        }
        // A running countdown restarts from the new remaining time; a paused one just shows it.
        if (this.timer.isRunning()) {
            startCountdown(this.timer.getRemainingTime());
        }
        releaseFocusInBackground();
        this.skipTick = true;
        refreshState(false, false);
    }

    /**
     * Follows the same steps as next, but starts with stepBackToEnd instead of nextSegment.
     */
    public void reset() {
        this.timer.stepBackToEnd();
        if (!this.timer.isRunning() && this.timer.getCurrentPhase() == IntervalTimer.Phase.FINISHED)
            this.timer.setRunning(true);
        releaseFocusInBackground();
        this.skipTick = true;
        refreshState(false, false);
        restartCountdown();
    }

    /**
     * Each press moves to the next mode, saves it, and gives a preview: the get-ready cue if sound
     * is on and a tick vibration if vibration is on.
     */
    public void cycleSoundMode() {
        this.soundMode = this.soundMode.next();
        applySoundMode();

        if (this.soundEnabled) {
            playGetReadyCue();
        }
        if (this.vibrationEnabled) {
            this.vibrationTimer.vibrateTick();
        }
    }

    /*
     * Restart the countdown for the current segment and update the UI.
     */
    public void restartCountdown() {
        if (this.timer.isRunning()) {
            startCountdown(this.timer.getCurrentDuration());
            refreshState(false, false);
            acquireWakeLock();
        }
    }

    /*
     * Stop everything and exit, regardless of the current state
     */
    public boolean shutdown() {
        // Tickers stop first so no tick runs during teardown; the foreground notification is
        // removed before stopSelf.
        cancelCountdown();
        cancelIdleWatch();
        if (this.executor != null) this.executor.shutdown();
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefChangeListener);
        if (this.voiceCuePlayer != null) this.voiceCuePlayer.shutdown();
        releaseThread(this.handlerThread);
        releaseWakeLock();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pingReceiver);
        stopForeground(true);
        stopSelf();
        return true;
    }

    /* Toggle the paused state. */
    public void togglePlayPause() {
        if (this.timer.isRunning()) {
            pauseCountdown();
        } else {
            resumeCountdown();
        }
    }

    /* Reload voice/vibration/theme settings. */
    public void reloadPrefs() {
        loadSoundPrefs();
        loadThemePrefs();
        voiceCuePlayer.reloadPreferences();
        voiceCuePlayer.reload();
        vibrationTimer.reloadPreferences();
    }

    /**
     * Stops ticking; the field keeps the stopped instance, and startCountdown replaces it.
     */
    public void cancelCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.stop();
        }
    }

    public void cancelIdleWatch() {
        if (this.idleTimer != null) {
            this.idleTimer.stop();
        }
    }

    public SoundMode getSoundMode() { return this.soundMode; }

    public IntervalTimer getTimer() { return this.timer; }
}

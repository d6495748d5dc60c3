/*
 * Runs the on-screen interval countdown. It binds to TimerControllerService in onStart, takes the
 * IntervalTimer from the service once connected, and repaints the ring, progress bar, labels and
 * buttons from that timer in updateDisplay. updateDisplay runs on connect and on each countdown
 * broadcast. Clicks and long clicks call into the service and then refresh the control icons.
 * Leaving through the close button or a back press pauses the timer, records in wasRunning whether
 * it was running, and shows a quit dialog whose callbacks either resume from that flag or stop the
 * service and finish.
 */
package com.selroza.countdown;

import app.settings.IntervalTimer;
import app.settings.ThemedActivity;
import app.timer.TimerStorage;
import binding.CountdownBindingBase;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.selroza.R;
import com.selroza.Settings.SettingsActivity;
import com.selroza.general.MyApplication;

import androidx.activity.result.ActivityResultCallback;

import androidx.activity.result.contract.ActivityResultContracts;

import app.util2.AppUtils;
import util.DialogFactory;

/**
 * Countdown screen bound to TimerControllerService; it redraws whenever a
 * "com.selroza.countdown_broadcast" arrives, and every control delegates to the bound service, so
 * timerService must be non-null before any click is handled.
 */
public class CountdownActivity extends ThemedActivity implements View.OnClickListener, DialogFactory.DialogListener, View.OnLongClickListener {
    /**
     * Main-thread handler created in onCreate; it is used only to post the delayed fade of the
     * sound label.
     */
    private Handler uiHandler;
    private TextView timeRemainingText;
    private TextView currentIntervalText;
    private TextView currentSetText;
    private TextView nextText;
    private TextView currentStateText;
    private TextView currentLabelText;
    private TextView totalTimeText;
    private CountdownCircle countdownView;
    private ProgressBar progressBar;
    private IntervalsIndicator intervalsIndicator;
    private ConstraintLayout bottomLine;
    private LinearLayout touchScreenLayout;
    /**
     * Color resource for the current phase. It starts as colorWork in onCreate and is left
     * unchanged in the FINISHED phase, so the texts keep the previous phase's color.
     */
    private int stateColorRes;
    private ImageButton pauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton closeButton;
    private ImageButton playVideoButton;
    private ImageButton musicSkipButton;
    private int screenWidth;
    private int screenHeight;
    private Typeface robotoTypeface;
    private Typeface robotoCondensedTypeface;
    private BroadcastReceiver timerReceiver;
    private DialogFragment quitDialog;
    /**
     * Set by rememberRunningState before this screen pauses the timer (quit dialog, opening
     * settings) and cleared when resumeTimerIfWasRunning acts on it. A timer the user had already
     * paused therefore stays paused.
     */
    private boolean wasRunning;
    /**
     * True only between a successful bindService and the matching unbind. It guards unbindService,
     * which both onStop and stopTimerService reach, so the connection is unbound at most once.
     */
    private boolean serviceBound;
    /**
     * Assigned in onServiceConnected and set to null in onServiceDisconnected; unbindTimerService
     * does not change it.
     */
    private TimerControllerService timerService;
    private CountdownBindingBase binding;
    private ImageButton replayButton;
    private ImageButton soundButton;
    private TextView soundText;
    private ObjectAnimator fadeAnimator;
    private Runnable fadeRunnable;
    /**
     * The service's own timer object, fetched on connect; the circle, progress bar and intervals
     * indicator are all handed this same instance.
     */
    private IntervalTimer timer;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private ConstraintLayout intervalsSets;

    /**
     * Preference-backed flags filled by loadPreferences; touchScreenToPause takes effect only when
     * initViews runs.
     */
    private boolean touchScreenToPause;
    private boolean musicEnabled;
    private boolean showTotalTime;
    private TextView elapsedTimeText;


    /**
     * Category passed to AppUtils.logEvent with each user action on this screen.
     */
    private String analyticsTag = "countdown";

    /**
     * The settings launcher is registered during construction because registerForActivityResult
     * must be called before the activity is started.
     */
    public CountdownActivity() {

        this.wasRunning = false;
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to the service's LocalBinder, which hands back the service
                // object directly.
                TimerControllerService.LocalBinder binder = (TimerControllerService.LocalBinder) service;
                timerService = binder.getService();
                timer = timerService.getTimer();
                // Draws at once, so the screen shows the current state before the first broadcast
                // arrives.
                updateDisplay();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After this, updateControls and updateDisplay skip their service-dependent steps.
                timerService = null;
            }
        };
        // When settings closes, the service re-reads its preferences and the timer resumes only if
        // it was running when the sound-button long press paused it.
        settingsLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback() {
                    // The untyped callback receives an Object, which is cast to ActivityResult;
                    // the result code is not inspected, so any return from settings triggers the
                    // reload.
                    public void onActivityResult(Object o) {
                        this.onSettingsResult((ActivityResult) o);
                    }

                    public void onSettingsResult(ActivityResult result) {
                        if (timerService != null) {
                            timerService.reloadPrefs();
                            resumeTimerIfWasRunning();
                        }

                    }
                });
    }

    /**
     * Order matters: the running state is captured before pausing, otherwise wasRunning would
     * always read false and dismissing or cancelling the dialog could never resume the timer.
     */
    private void exitCountdown() {
        this.rememberRunningState();
        this.timerService.pauseCountdown();
        this.updateControls();
        this.showQuitDialog();
    }

    private void openFinishActivity() {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing FinishActivity forward instead of
        // stacking another one. The service is then stopped and this screen finished.
        Intent intent = new Intent(this, FinishActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        this.stopTimerService();
        this.finish();
    }

    private void stopTimerService() {
        // Writes a fixed state record through TimerStorage before the service goes away.
        TimerStorage.saveCurrentState(0, false, 0, true, -100);
        // Unbinds before asking for shutdown, because a service bound with BIND_AUTO_CREATE stays
        // alive while any client remains bound.
        this.unbindTimerService();
        // Tries the bound reference first, then the one held by MyApplication, and finally
        // stopService. The service is therefore stopped even if this activity never connected.
        if (this.timerService != null) {
            this.timerService.shutdown();
        } else if (MyApplication.getTimerService() != null) {
            MyApplication.getTimerService().shutdown();
        } else {
            Intent intent = new Intent(this, TimerControllerService.class);
            this.stopService(intent);
        }
    }

    /**
     * The play/pause icon follows timer.isRunning(), so timer must already be set. The sound icon
     * and label are updated only once the service is connected.
     */
    private void updateControls() {
        if (this.timer.isRunning()) {
            this.pauseButton.setImageResource(R.drawable.ic_pause_circle_72dp);
        } else {
            this.pauseButton.setImageResource(R.drawable.ic_play_circle_72dp);
        }

        if (timerService != null) {
            switch (timerService.getSoundMode()) {
                case SILENT:
                    this.soundButton.setImageResource(R.drawable.ic_no_sound_32dp);
                    this.soundText.setText(MyApplication.getAppContext().getResources().getString(R.string.sound_mode_mute));
                    break;
                case SOUND:
                    this.soundButton.setImageResource(R.drawable.ic_sound_active_32dp);
                    this.soundText.setText(MyApplication.getAppContext().getResources().getString(R.string.sound_mode_sound));
                    break;
                case VIBRATION:
                    this.soundButton.setImageResource(R.drawable.ic_vibration_active_32dp);
                   this.soundText.setText(MyApplication.getAppContext().getResources().getString(R.string.sound_mode_vibrate));
                   break;
                case VIBRATIONANDSOUND:
                    this.soundButton.setImageResource(R.drawable.ic_sound_vibration_active_32dp);
                    // The combined mode shows both labels on two lines: the sound label and the
                    // ampersand string, a line break, then the vibrate label.
                    this.soundText.setText(MyApplication.getAppContext().getResources().getString(R.string.sound_mode_sound) + AppUtils.getString(R.string.ampersand) + "\n" +MyApplication.getAppContext().getResources().getString(R.string.sound_mode_vibrate));
                    break;
            }
        }

    }

    /**
     * Does nothing until the timer has been obtained from the service. consumeFinished is checked
     * first, so a finished run starts FinishActivity, and the views are still updated in the same
     * call afterwards.
     */
    private void updateDisplay() {
        if (this.timer != null) {
            if (this.timerService != null && this.timerService.consumeFinished()) {
                this.openFinishActivity();
            }

            this.countdownView.setTimer(this.timer);
            this.countdownView.invalidate();
            this.progressBar.setTimer(this.timer);
            this.progressBar.invalidate();
            this.intervalsIndicator.setTimer(this.timer);
            this.intervalsIndicator.invalidate();

            this.updateControls();

            // Font size and type handling
            if (this.timer.getRemainingTimeText().length() <= 2) {
                this.timeRemainingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.largeTextSize);
                this.timeRemainingText.setTypeface(this.robotoTypeface);
            } else if (this.timer.getRemainingTimeText().length() == 4) {
                this.timeRemainingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mediumTextSize);
                this.timeRemainingText.setTypeface(this.robotoTypeface);
            } else if (this.timer.getRemainingTimeText().length() >= 5) {
                this.timeRemainingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.smallTextSize);
                this.timeRemainingText.setTypeface(this.robotoCondensedTypeface);
            }

            // Setting timer text
            this.timeRemainingText.setText(this.timer.getRemainingTimeText());

            // Setting phase text
            this.currentStateText.setText("" + this.timer.getPhaseLabel());

            // Setting segment text
            this.currentLabelText.setText(this.timer.getSegmentLabel());

            // Setting next text
            if (this.timer.getCurrentPhase() == IntervalTimer.Phase.PREPARE) {
                if (!this.timer.getSegmentLabel().equals("")) {
                    this.nextText.setText(MyApplication.getAppContext().getResources().getString(R.string.countdown_get_ready_for));
                } else {
                    this.currentLabelText.setText("");
                    this.nextText.setText("");
                }
            } else if ((this.timer.getCurrentPhase() == IntervalTimer.Phase.BREAK ||
                    this.timer.getCurrentPhase() == IntervalTimer.Phase.REST)
                    && !this.timer.getSegmentLabel().equals("")) {
                this.nextText.setText(MyApplication.getAppContext().getResources().getString(R.string.countdown_next));
            } else {
                this.nextText.setText("");
            }

            // Interval set handling
            this.currentIntervalText.setText(this.timer.getRound() + "/" + this.timer.getIntervals());
            this.currentSetText.setText(this.timer.getSegmentSet() + "/" + this.timer.getSets());

            // The set counter is hidden when sets are disabled; this method has no branch that
            // sets it visible.
            if (!this.timer.isSetsEnabled()) {
                this.currentSetText.setVisibility(View.GONE);
            }

            // Time left text
            if (this.showTotalTime) {
                this.totalTimeText.setText("-" + this.timer.getTimeLeftText());
            } else {
                this.totalTimeText.setText(this.timer.getTotalText());
            }
            // Elapsed time text
            this.elapsedTimeText.setText(this.timer.getElapsedText());

            // Changing the UI and colors based on the state
            switch (this.timer.getCurrentPhase()) {
                case PREPARE:
                    this.stateColorRes = R.color.colorPrepare;
                    showPrepareLayout();
                    break;

                case WORK:
                    this.stateColorRes = R.color.colorWork;
                    showAllControls();
                    break;

                case BREAK:
                case REST:
                    this.stateColorRes = R.color.colorBreak;
                    this.showAllControls();
                    break;

                case WARMUP:
                    this.stateColorRes = R.color.colorWarmup;
                    this.showPrepareLayout();
                    break;

                case COOLDOWN:
                    this.stateColorRes = R.color.colorCooldown;
                    this.showPrepareLayout();
                    break;
                case FINISHED:
                    break;

                default:
                    this.stateColorRes = R.color.colorWork;
                    break;
            }

            this.timeRemainingText.setTextColor(ContextCompat.getColor(this, this.stateColorRes));
            this.currentStateText.setTextColor(ContextCompat.getColor(this, this.stateColorRes));

            // getShowsDialog serves as this screen's open mark: showQuitDialog sets it true and
            // onQuitDialogDismiss sets it false. A dialog still marked open while the timer runs
            // is closed here.
            if (quitDialog != null && this.timer.isRunning()) {
                if (quitDialog.getShowsDialog()) {
                    // Close the quit dialog while the timer is running
                    quitDialog.onDismiss(null);
                }
            }

            // The video button appears only when the timer has video enabled. The music skip
            // button needs both the music preference and the timer's music to be enabled.
            if(this.timer.isVideoEnabled() == true){
                this.playVideoButton.setVisibility(View.VISIBLE);
            }else{
                this.playVideoButton.setVisibility(View.GONE);
            }

            if(this.musicEnabled == true && this.timer.getMusic().isEnabled()) {
                this.musicSkipButton.setVisibility(View.VISIBLE);
            }else{
                this.musicSkipButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Layout for lead-in phases: the bottom line stays, but the progress bar and round/set block
     * are removed from layout.
     */
    private void showPrepareLayout() {
        this.progressBar.setVisibility(View.GONE);
        this.bottomLine.setVisibility(View.VISIBLE);
        this.intervalsSets.setVisibility(View.GONE);

    }

    /**
     * Restarts the fade on every call: any pending fade and running animation are cancelled and
     * the view is made fully opaque. After 2000 ms it fades to transparent over 500 ms, so two
     * presses one second apart keep the label visible until two seconds after the second press.
     */
    private void fadeOutView(final View view) {
        uiHandler.removeCallbacks(fadeRunnable);
        if (fadeAnimator != null) fadeAnimator.cancel();

        view.setAlpha(1f);

        fadeRunnable = new Runnable() {
            @Override
            public void run() {
                fadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
                fadeAnimator.setDuration(500);
                fadeAnimator.start();
            }
        };

        uiHandler.postDelayed(fadeRunnable, 2000);
    }


    private void showAllControls() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.bottomLine.setVisibility(View.VISIBLE);
        this.intervalsSets.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onCreate and again when a watched preference changes. Each call sets the content
     * view from the layout again, so all view references and listeners are looked up and attached
     * anew.
     */
    private void initViews() {
        this.binding = androidx.databinding.DataBindingUtil.setContentView(this, R.layout.countdown);
        this.timeRemainingText = this.findViewById(R.id.timeRemaining);
        this.currentIntervalText = this.findViewById(R.id.currentInterval);
        this.currentSetText = this.findViewById(R.id.currentSet);
        this.nextText = this.findViewById(R.id.nextText);
        this.currentLabelText = this.findViewById(R.id.currentLabel);
        this.currentStateText = this.findViewById(R.id.currentState);
        this.totalTimeText = this.findViewById(R.id.textTotalTime);
        this.elapsedTimeText = this.findViewById(R.id.textElapsedTime);

        this.pauseButton = this.findViewById(R.id.btnPause);
        this.prevButton = this.findViewById(R.id.btnPrev);
        this.nextButton = this.findViewById(R.id.btnNext);
        this.closeButton = this.findViewById(R.id.button_close);
        this.replayButton = this.findViewById(R.id.btnReplay);
        this.soundButton = this.findViewById(R.id.btnSound);
        this.soundText = this.findViewById(R.id.btnSoundText);
        this.playVideoButton = this.findViewById((R.id.btnPlayVideo));
        this.musicSkipButton = this.findViewById(R.id.btnMusicSkip);



        this.pauseButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        // Next and sound also take long presses, handled in onLongClick.
        this.nextButton.setOnLongClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.replayButton.setOnClickListener(this);
        this.soundButton.setOnClickListener(this);
        this.soundButton.setOnLongClickListener(this);
        this.playVideoButton.setOnClickListener(this);
        this.musicSkipButton.setOnClickListener(this);



        this.countdownView = this.findViewById(R.id.countdownView);
        this.progressBar = findViewById(R.id.progrssBar);
        this.intervalsIndicator = findViewById(R.id.intervalsIndicator);
        this.bottomLine = findViewById(R.id.bottomLine);
        this.intervalsSets = findViewById(R.id.intervalsSets);
        this.touchScreenLayout = findViewById(R.id.touch_screen_to_pause_linear_layout);

        // Reads the full display size in pixels; only the height is used below.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;

        // Text sizes are fractions of screen height. A 2000 px portrait screen gives large 400,
        // medium 270 and small 240. In landscape each is multiplied by 1.75, so a height of 1080
        // gives large 216 × 1.75 = 378.
        if (MyApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.largeTextSize = this.largeRatio * this.screenHeight;
            this.mediumTextSize = this.mediumRatio * this.screenHeight;
            this.smallTextSize = this.smallRatio * this.screenHeight;

        } else {
            this.largeTextSize = this.largeRatio * this.screenHeight * this.landscapeFactor;
            this.mediumTextSize = this.mediumRatio * this.screenHeight * this.landscapeFactor;
            this.smallTextSize = this.smallRatio * this.screenHeight * this.landscapeFactor;
        }

        // The tap-anywhere handler is attached only when the preference is on. Because initViews
        // sets the content view again, turning the preference off leaves the new views without it.
        if(this.touchScreenToPause){
            this.touchScreenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.logEvent(analyticsTag, "touchScreenToPause");
                    timerService.togglePlayPause();
                    updateControls();
                }
            });
        }
    }

    // Font size ratios based on screensize
    private float largeTextSize;
    private float largeRatio = 0.2f;
    private float mediumTextSize;
    private float mediumRatio = 0.135f;
    private float smallTextSize;
    private float smallRatio = 0.12f;
    /**
     * Multiplier used only in landscape orientation.
     */
    private float landscapeFactor = 1.75f;

    /**
     * Acts only when this screen paused a running timer, then clears the flag so a later dismiss
     * or settings return cannot resume a second time.
     */
    public void resumeTimerIfWasRunning() {
        if (this.wasRunning) {
            this.timerService.resumeCountdown();
            this.wasRunning = false;
        }
    }

    /**
     * Must be called before pauseCountdown, because after pausing isRunning reports false.
     */
    public void rememberRunningState() {
        this.wasRunning = this.timer.isRunning();
    }

    /**
     * The "QuitDialog" tag is what the DialogListener callbacks check before acting.
     * setShowsDialog(true) marks the dialog open so updateDisplay can close it if the timer runs
     * again.
     */
    public void showQuitDialog() {
        quitDialog = DialogFactory.createDialog(DialogFactory.QUIT, this);
        quitDialog.show(this.getSupportFragmentManager(), "QuitDialog");
        quitDialog.setShowsDialog(true);
    }

    /**
     * Dismiss and cancel both resume a timer that was running before the dialog; only dismiss
     * clears the open mark.
     */
    @Override
    public void onQuitDialogDismiss(DialogFragment dialog) {
        if (dialog.getTag().equals("QuitDialog")) {
            AppUtils.logEvent(this.analyticsTag, "quit_dialog_dismiss");
            this.resumeTimerIfWasRunning();
            this.updateControls();
            dialog.setShowsDialog(false);
        }
    }

    @Override
    public void onQuitDialogCancel(DialogFragment dialog) {
        if (dialog.getTag().equals("QuitDialog")) {
            AppUtils.logEvent(this.analyticsTag, "quit_dialog_cancel");
            this.resumeTimerIfWasRunning();
            this.updateControls();
        }
    }


    @Override
    public void onQuitDialogQuit(DialogFragment dialog) {
        if (dialog.getTag().equals("QuitDialog")) {
            AppUtils.logEvent(this.analyticsTag, "quit_dialog_quit");
            // Cleared so nothing tries to resume the timer after the service has been stopped.
            this.wasRunning = false;
            this.stopTimerService();
            this.finish();
        }
    }

    /**
     * bindService returns false when the service cannot be found or bound. serviceBound then stays
     * false, and a later unbind is skipped.
     */
    void bindTimerService() {
        Intent intent = new Intent(this, TimerControllerService.class);
        if (this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE)) {
            this.serviceBound = true;
        } else {
            Log.e("MY_APP_TAG", "Error: The requested service doesn't " +
                    "exist, or this client isn't allowed access to it.");
        }
    }

    void unbindTimerService() {
        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
    }

    /**
     * Created in the constructor; the same instance must be passed to bindService and
     * unbindService.
     */
    private ServiceConnection serviceConnection;

    /**
     * Default shared preferences of the application context, assigned in
     * registerPreferenceListener. loadPreferences reads from it, so registration must come first.
     */
    private SharedPreferences preferences;

    /**
     * Listens for changes in the preferences.
     */
    public void registerPreferenceListener() {

        // Only the three keys this screen uses trigger a reload. initViews then re-applies
        // tap-to-pause and recomputes text sizes.
        this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Calling equals on the resource string rather than on key avoids a
                // NullPointerException when the listener is called with a null key.
                if (AppUtils.getString(R.string.preferences_touch_screen_to_pause).equals(key)
                        || AppUtils.getString(R.string.preferences_music_enable).equals(key)
                        || AppUtils.getString(R.string.preferences_show_total_time_remaining).equals(key)
                ) {
                    loadPreferences();
                    initViews();
                }
            }
        };
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly, and an unreferenced one can be garbage-collected and stop firing.
        this.preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
        this.loadPreferences();
    }

    /**
     * Each flag falls back to its boolean resource default when the key has never been stored.
     */
    public void loadPreferences() {
        this.touchScreenToPause = this.preferences.getBoolean(MyApplication.getAppContext().getResources().getString(R.string.preferences_touch_screen_to_pause), AppUtils.getBoolean(R.bool.preferences_touch_screen_to_pause_default));
        this.musicEnabled = this.preferences.getBoolean(this.getResources().getString(R.string.preferences_music_enable), AppUtils.getBoolean(R.bool.preferences_music_enable_default));
        this.showTotalTime = this.preferences.getBoolean(this.getResources().getString(R.string.preferences_show_total_time_remaining), AppUtils.getBoolean(R.bool.preferences_show_total_time_remaining_default));

    }


    /**
     * Pause, previous, next and replay break out to the updateControls call at the end. The other
     * buttons return early, either refreshing the controls themselves or needing no icon change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPause:
                AppUtils.logEvent(this.analyticsTag, "btnPause");
                timerService.togglePlayPause();
                break;
            case R.id.btnPrev:
                AppUtils.logEvent(this.analyticsTag, "btnPrev");
                timerService.previous();
                break;
            case R.id.btnNext:
                AppUtils.logEvent(this.analyticsTag, "btnNext");
                timerService.next();
                break;
            case R.id.button_close:
                AppUtils.logEvent(this.analyticsTag, "button_close");
                this.exitCountdown();
                return;
            case R.id.btnReplay:
                AppUtils.logEvent(this.analyticsTag, "btnReplay");
                timerService.replay();
                break;
            case R.id.btnPlayVideo:
                AppUtils.logEvent(this.analyticsTag, "btnPlayVideo");
                // Pauses the countdown and calls onPlayStateChanged(true) before opening the
                // timer's video URL through AppUtils, which also receives the timer.
                this.timerService.pauseCountdown();
                timerService.onPlayStateChanged(true);
                AppUtils.openUrlAtPosition(this, this.timer.getVideoUrl(), this.timer);
                return;
            case R.id.btnSound:
                AppUtils.logEvent(this.analyticsTag, "btnSound");
                // Cycles the sound mode, redraws its icon and label at once, then starts the
                // two-second label fade.
                timerService.cycleSoundMode();
                this.updateControls();
                this.fadeOutView(this.soundText);
                return;
            case R.id.btnMusicSkip:
                AppUtils.logEvent(this.analyticsTag, "btnMusicSkip");
                timerService.skipMusic();
                return;
            default:
                return;
        }

        this.updateControls();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.registerPreferenceListener();

        this.initViews();
        // Hardware volume keys adjust the media stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keeps the display awake for the whole countdown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        this.robotoTypeface = AppUtils.getFont(R.font.roboto);
        this.robotoCondensedTypeface = AppUtils.getFont(R.font.roboto_condensed_regular);
        this.timerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateDisplay();
            }
        };
        this.stateColorRes = R.color.colorWork;
        this.uiHandler = new Handler(Looper.getMainLooper());

        // Register back handler here
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppUtils.logEvent(analyticsTag, "back");
                exitCountdown();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        super.onDestroy();
    }

    /**
     * Returns true for the two handled buttons, so the press is not also delivered as a click;
     * other views return false.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                AppUtils.logEvent(this.analyticsTag, "btnNext_long_click");
                timerService.reset();
                return true;
            case R.id.btnSound:
                AppUtils.logEvent(this.analyticsTag, "btnSound_long_click");
                // The running state is captured before pausing, so the settings result callback
                // can resume the timer.
                this.rememberRunningState();
                this.timerService.pauseCountdown();
                Intent settingsIntent = new Intent(MyApplication.getAppContext(), SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                settingsLauncher.launch(settingsIntent);
                return true;
        }
        return false;

    }

    ActivityResultLauncher<Intent> settingsLauncher;


    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Uses the service reference held by MyApplication, because onRestart runs before onStart,
        // where this activity binds again.
        if (TimerStorage.isPausedByOpenMusic() ) {
            TimerStorage.setPausedByOpenMusic(false);
            MyApplication.getTimerService().resumeCountdown();

        }
        super.onRestart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The receiver is registered before binding, so broadcasts sent after the connection reach
        // updateDisplay. The flag overload exists from API 33, and RECEIVER_NOT_EXPORTED stops
        // other apps' broadcasts from reaching the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.timerReceiver, new IntentFilter("com.selroza.countdown_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.timerReceiver, new IntentFilter("com.selroza.countdown_broadcast"));
        }

        // If the stored state says the run is finished, the service is not bound. A timer still
        // marked running hands off to FinishActivity; otherwise the screen simply closes.
        if (!TimerStorage.isFinished()) {
            this.bindTimerService();
        } else {
            if (TimerStorage.isCurrentTimerRunning()) {
                this.openFinishActivity();
            } else {
                this.finish();
            }
        }



        super.onStart();
    }

    @Override
    protected void onStop() {

        // Pairs with bindTimerService in onStart. The receiver is also dropped, so no redraws
        // happen while the screen is stopped.
        this.unbindTimerService();
        try {
            this.unregisterReceiver(this.timerReceiver);
        } catch (Exception e) {
            // Ignore; the receiver may already be unregistered
        }
        super.onStop();
    }
}

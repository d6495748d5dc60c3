/*
 * Edits one interval timer loaded from TimerStorage through a three-page tab pager, an editable
 * name field in the toolbar and an options menu, then finishes with a result code that tells the
 * caller which exit was taken. The timer object t is shared: onCreate registers it as the app's
 * active timer and observes it so the start button always shows its total time. onPause commits
 * the name and writes t to the view model unless saveUponOnPause has been cleared by delete,
 * discard or an unchanged back-out of a requestCode 1 launch. Starting may first pass through a
 * notification permission screen; startTimer then resets TimerStorage run state, starts
 * TimerControllerService and opens CountdownActivity, and returning from it saves and finishes.
 */
package com.selroza.timerSetup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selroza.R;
import com.selroza.countdown.CountdownActivity;
import com.selroza.countdown.TimerControllerService;
import com.selroza.database.TimerViewModel;
import com.selroza.general.MyApplication;
import com.selroza.utilities.ClearableEditText;
import com.thebluealliance.spectrum.SpectrumDialog;

import app.settings.IntervalTimer;
import app.settings.ThemedActivity;
import app.share.ShareHelper;
import app.timer.TimerStorage;

import app.util2.AppUtils;
import util.DateUtils;
import util.DialogFactory;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the click listener for the start button, as an Observer of the edited timer, and as the
 * listener for the discard dialog's three outcomes.
 */
public class TimerSetupActivity extends ThemedActivity implements View.OnClickListener, Observer, DialogFactory.DialogListener {

    /**
     * Set in onCreate; supplies the timer name list and the delete and update calls used when
     * saving or removing.
     */
    private TimerViewModel db;
    /**
     * The timer being edited; the same instance is registered as MyApplication's active timer, so
     * the running countdown uses these edits.
     */
    private IntervalTimer t;

    private Button startButton;
    private ClearableEditText nameEdit;
    private TextInputLayout nameInput;
    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;
    private BadgeDrawable mediaTabBadge;
    private SetupPagerAdapter myAdapter;
    private Toolbar mToolbar;

    /**
     * onPause deletes the opened row and writes t only while this is true; delete, discard and an
     * unchanged back-out clear it, while save, duplicate and dialog dismiss or cancel set it
     * again.
     */
    private boolean saveUponOnPause = true;              // default = save

    /**
     * Tag used for the start and back analytics events; menu events are logged under their own
     * tag.
     */
    private final String screenName = "timer_setup";

    /**
     * Handles switching tabs (to hide the media tab badge)
     */
    ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        // Only index 2 has an action; mediaTabBadge was created when the mediator configured tab
        // 2, so it is already set here.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                // media tab index = 2
                case (2): {
                    // Clears the stored flag as well as the dot, so the badge stays hidden on
                    // later visits too.
                    setMediaBadgeShown(false);      // clear preference, to hide badge on startup of app
                    mediaTabBadge.setVisible(false);     // hide the red dot on the tab
                }
                break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only delegates to the base class; scrolling has no effect of its own.
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    };

    /**
     * Return from Countdown Activity
     */
    ActivityResultLauncher<Intent> countdownLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Any result, cancel included, leads to saveAndFinish, so coming back from the
                // countdown closes this screen with the plain save result.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // nothing to check on the result
                    saveAndFinish();
                }
            }

    );

    /**
     * Return from NotificationPermissionActivity
     */
    ActivityResultLauncher<Intent> requestNotificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Only result code 2 blocks the start; RESULT_OK, RESULT_CANCELED or any other
                // code still starts the timer, with or without the permission.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // result code 2: don't start the timer
                    if (result.getResultCode() != 2) {
                        startTimer();
                    }
                }
            }

    );

    /**
     * Returns null until onCreate has created the view model.
     */
    private TimerViewModel getDatabase() {
        return db;
    }

    // ==============================================================
    // ==========  Show or clear the media tab badge
    // ==============================================================
    private boolean shouldShowMediaBadge() {
        // Reads the no-backup preferences file; a missing key yields false, and the if/else
        // returns the stored flag unchanged.
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);
        if (prefs.getBoolean(AppUtils.getString(R.string.preferences_nobackup_show_badge_on_media_tab), false) == true) {
            return true;
        } else {
            return false;
        }
    }

    // ==============================================================
    // ==========  Save and exit timer
    // ==============================================================
    private void saveAndReturn() {
        // Runs first so the equality check below sees the committed name and trimmed labels, not
        // the raw field text.
        saveTimer();
        // Defaults to 0 when the launcher sent no extra; with 2 or any value other than 1 the
        // opened timer is never deleted here, and onPause replaces it as usual.
        final int requestCode = getIntent().getIntExtra("requestCode", 0);
        // With request code 1 and no real change since opening, the opened timer is removed and
        // onPause skips its save.
        if (TimerStorage.getOpenedTimer().isEqualTo(t) && requestCode == 1) {
            // don't save on pause; keep the timer as it was opened
            saveUponOnPause = false;
            // This delete has to happen before finish, because onPause will skip its own write
            // once saveUponOnPause is false.
            getDatabase().delete(TimerStorage.getOpenedTimer());
        }
        // RESULT_FIRST_USER + 1 marks a back or home exit, and is set whether or not the unchanged
        // timer was removed.
        setResult(RESULT_FIRST_USER + 1, new Intent());
        finish();
    }

    private void saveAndFinish() {
        // Commits the name first; finish then triggers onPause, which does the actual database
        // write.
        saveTimer();
        // Forced true so the following onPause stores t even if a discard earlier cleared the
        // flag.
        saveUponOnPause = true;
        Intent intent = new Intent();
        // RESULT_FIRST_USER is the plain save result; the other exits use offsets 1 to 4 from it.
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }

    /**
     * Called from onPrepareOptionsMenu, so after the color picker invalidates the menu the icon
     * picks up the new color; expects the inflated menu to contain options_change_color.
     */
    private void tintMenuIcon(Menu menu) {
        // Get the color item
        MenuItem item = menu.findItem(R.id.options_change_color);
        // Get the drawable, and tint it to the current timer color
        Drawable drawable = item.getIcon();
        AppUtils.tintDrawable(drawable, t.getColor());

        item.setIcon(drawable);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later read in this process already sees the new value.
     */
    private void setMediaBadgeShown(boolean shouldShow) {
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_show_badge_on_media_tab), shouldShow);
        mEditor.apply();
    }

    private void setupViewPager(@NonNull ViewPager2 viewPager) {
        // Adapter and page callback must be in place before the mediator attaches, since attach
        // builds the tabs from the adapter's item count.
        myAdapter = new SetupPagerAdapter(this);
        viewPager.setAdapter(myAdapter);
        viewPager.registerOnPageChangeCallback(pageChangeListener);

        // Assigned here, and onCreate later adds its tab listener to it, so this method has to run
        // before that.
        mTabLayout = findViewById(R.id.tabs);

        // The mediator calls this once per page; the indices must match the adapter order: 0
        // timer, 1 exercises, 2 media.
        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position) {
                    case (0):
                        tab.setText(MyApplication.getAppContext().getResources().getString(R.string.tab_timer));
                        break;
                    case (1):
                        tab.setText(MyApplication.getAppContext().getResources().getString(R.string.tab_exercises));
                        break;
                    case (2): {
                        tab.setText(MyApplication.getAppContext().getResources().getString(R.string.tab_media));
                        // The badge is created hidden and only shown if the saved preference asks
                        // for it; mediaTabBadge is set here and used when the page is selected.
                        mediaTabBadge = tab.getOrCreateBadge();
                        // The badge starts hidden and becomes visible only when the stored
                        // preference is true.
                        mediaTabBadge.setVisible(false);

                        if (shouldShowMediaBadge()) {
                            mediaTabBadge.setVisible(true);
                        }
                    }
                    break;
                }
            }
        });
        // Links tabs and pages and triggers onConfigureTab; until then mediaTabBadge is still
        // null.
        mediator.attach();
    }

    private void showColorPicker() {
        // Resolves the dialog style from this activity's theme, because the builder is given the
        // application context, which carries no activity theme.
        int theme = AppUtils.getThemeColor(this, R.attr.customDialogStyle);
        SpectrumDialog.Builder builder = new SpectrumDialog.Builder(MyApplication.getAppContext(), theme);
        // Offers the colorpicker palette with the timer's current color preselected, closing as
        // soon as a color is tapped.
        builder.setColors(R.array.colorpicker)
                .setSelectedColor(t.getColor())
                .setDismissOnColorSelected(true)
                .setOutlineWidth(0)
                .setTitle("")
                .setNegativeButtonText(MyApplication.getAppContext().getResources().getString(R.string.dialog_cancel))
                .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                        // A negative result leaves the color untouched; after a pick,
                        // invalidateOptionsMenu re-runs onPrepareOptionsMenu, which re-tints the
                        // color icon.
                        if (positiveResult) {
                            t.setColor(color);
                            TimerSetupActivity.this.invalidateOptionsMenu();        // change label icon tint
                        }
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "colorpicker_dialog");
    }

    private void startTimer() {
        // t is replaced by the active timer set in onCreate, so the timer that runs is the
        // shared instance the service sees.
        t = MyApplication.getActiveTimer();

        // Segments are rebuilt before the remaining time and segment index are read, so the stored
        // run state comes from the current settings.
        t.rebuildSegments();
        TimerStorage.saveCurrentState(
                t.getRemainingTime(),
                true,
                t.getSegmentIndex(),
                false,
                0);
        // Also resets the call-related flags and stamps the start time, so no state from a
        // previous run carries over.
        TimerStorage.setCurrentTimer(t);
        TimerStorage.setRunDuringCall(false);
        TimerStorage.setPausedForCall(false);
        TimerStorage.setStartDate(DateUtils.now());

        // reset media playlist type
        TimerStorage.setMusicPlaylistType(PlaylistSelector.PlaylistType.EMPTY);

        // reset this when starting a new timer
        TimerStorage.setPausedByOpenMusic(false);

        // start the timer service
        startService(new Intent(this, TimerControllerService.class));

        // Start next activity (running countdown)
        Intent intent = new Intent(this, CountdownActivity.class);
        // Reorders an existing CountdownActivity in the task to the front instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Its result arrives in countdownLauncher, which calls saveAndFinish.
        countdownLauncher.launch(intent);

        // Log analytics START TIMER event
        Bundle params = new Bundle();
        // The serialized timer is cut to 100 characters before being logged as the event
        // parameter.
        params.putString("timer_parameters_v01", AppUtils.truncate(t.serialize(), 100));
        FirebaseAnalytics mFirebaseAnalytics = MyApplication.getAnalytics();
        // Analytics may be unavailable; then the start event is silently skipped.
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("timer_start", params);
    }

    /**
     * Joins the start label, " - ", the total-time label, a space and t's total text; runs at
     * setup and on every change the timer reports.
     */
    private void updateStartButton() {
        String startButtonText = getResources().getString(R.string.btn_start_start)
                + " - "
                + getResources().getString(R.string.btn_start_total_time)
                + " "
                + t.getTotalText();
        startButton.setText(startButtonText);
    }

    /**
     * Reached only on Android 13 and above; the granted path also informs AppUtils before
     * starting.
     */
    private void checkNotificationPermissionAndStart() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            AppUtils.onNotificationPermissionGranted();
            startTimer();
        } else {
            // check if user has already dismissed notification permission request
            @SuppressWarnings("ConstantConditions")
            SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE);
            // Defaults to true, so the permission screen is shown until this preference is set to
            // false, after which the timer starts without asking.
            boolean showRationale = prefs.getBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_show), true);
            if (showRationale) {

                // show alert / request permission
                Intent nPermissionIntent = new Intent(TimerSetupActivity.this, NotificationPermissionActivity.class);
                nPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                requestNotificationPermissionLauncher.launch(nPermissionIntent);

            } else {
                startTimer();
            }
        }
    }

    /**
     * With no error the trimmed text becomes the name; an already-exists error gets a unique
     * variant from AppUtils.makeUniqueName; any other error leaves t's name as it was. Example:
     * clearing a timer named "Legs" raises the empty error, so t stays "Legs" and the field is
     * reset to "Legs".
     */
    private void commitNameInput() {
        String newName = nameEdit.getText().toString().trim();
        if (nameInput.getError() != null) {
            if (nameInput.getError().equals(getString(R.string.error_timer_already_exists))) {
                String correctedName = AppUtils.makeUniqueName(newName, getDatabase(), MyApplication.getAppContext());
                t.setName(correctedName);
            } else if (nameInput.getError().equals(getString(R.string.error_timer_name_empty))) {

            } else if (nameInput.getError().equals(getString(R.string.error_timer_name_too_long))) {

            }
        } else {
            t.setName(newName);
        }
        // setText fires the text watcher again; the restored text equals t's own name, so the
        // duplicate error clears.
        nameEdit.setText(t.getName());
    }

    /**
     * Only prepares t (name and labels); storing happens in onPause.
     */
    private void saveTimer() {
        // updating/saving the timer is also necessary for onPause
        commitNameInput();
        t.trimLabels();
    }

    // ==============================================================
    // ==========  Dialog action
    // ==============================================================
    public void showDiscardDialog() {
        // The dialog reports back through the onQuitDialog methods below.
        DialogFragment dialog = DialogFactory.createDialog(DialogFactory.DISCARD, this);
        dialog.show(getSupportFragmentManager(), "SetupDiscardDialog");
    }

    @Override
    public void onQuitDialogQuit(DialogFragment dialog) {
        // saveUponOnPause was cleared by the discard menu item, so the following onPause writes
        // nothing and the stored timer stays as it was opened.
        setResult(RESULT_FIRST_USER + 2, new Intent());
        finish();
    }

    @Override
    public void onQuitDialogDismiss(DialogFragment dialog) {
        // Restores saving so a later pause still stores the edits after the dialog is dismissed.
        saveUponOnPause = true;
    }

    @Override
    public void onQuitDialogCancel(DialogFragment dialog) {
        saveUponOnPause = true;
    }

    // ==============================================================
    // ==========  Start Countdown button
    // ==============================================================
    @Override
    public void onClick(View v) {
        // Only the start button is handled; other views do nothing.
        switch (v.getId()) {
            case (R.id.btn_start): {
                AppUtils.logEvent(screenName, "start_timer");
                // Below TIRAMISU the timer starts at once; at TIRAMISU or higher the notification
                // permission is checked first.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Android 13+ requires runtime permission to show notifications
                    startTimer();
                } else {
                    checkNotificationPermissionAndStart();
                }
            }
            break;
        }
    }

    // ==============================================================
    // ==========  OnCreate
    // ==============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timer_setup);

        // The view model is scoped to this activity and survives configuration changes.
        db = new ViewModelProvider(this).get(TimerViewModel.class);

        // observe the timer list while this screen lives (no action needed on change)
        db.getAllTimers().observe(this, new androidx.lifecycle.Observer<List>() {
            @Override
            public void onChanged(@Nullable final List timerList) {
            }
        });

        // Observe the timer to update the total time on the start button
        t = TimerStorage.loadCurrentTimer();
        // Made the active timer so startTimer later runs this same edited instance.
        MyApplication.setActiveTimer(t);
        // Every change to t now refreshes the start button; the observer is removed in onDestroy.
        t.addObserver(this);

        // volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // ==============================================================
        // ==========  Toolbar
        // ==============================================================
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is emptied because the name is shown in the editable field; the up arrow
        // arrives as android.R.id.home and runs saveAndReturn.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // ==============================================================
        // ==========  Pager
        // ==============================================================
        mViewPager = findViewById(R.id.viewpager);
        // Must precede the tab listener set up below, which uses the mTabLayout this assigns.
        setupViewPager(mViewPager);

        // ==============================================================
        // ==========  Start button
        // ==============================================================
        startButton = findViewById(R.id.btn_start);
        // Sets the initial total before any change notification arrives.
        updateStartButton();
        startButton.setOnClickListener(this);

        // ==============================================================
        // ==========  Editable Toolbar label
        // ==============================================================
        nameEdit = findViewById(R.id.toolbarEditText);
        nameInput = findViewById(R.id.toolbarEditTextLayout);

        // Set before the text watcher is added, so loading the name does not run validation.
        nameEdit.setText(t.getName());

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Trimmed before comparing, so "  Arms " is checked as "Arms".
                String newName = nameEdit.getText().toString().trim();

                // The name list comes from the view model; the observer added in onCreate keeps
                // the underlying list loaded.
                List<String> existingTimerNames = getDatabase().getTimerNames();
                // if name exists and is not this timer's name
                if (existingTimerNames.contains(newName) && !newName.equals(t.getName())) {
                    // Example: editing "Legs" while "Arms" exists: typing "Arms" sets this error,
                    // typing "Legs" passes because it is this timer's own name.
                    nameInput.setError(getString(R.string.error_timer_already_exists));
                } else {

                    if (newName.isEmpty()) {

                        // The duplicate check runs first, so this error appears only when the
                        // empty name is not in the stored list.
                        nameInput.setError(getString(R.string.error_timer_name_empty));
                    } else {
                        nameInput.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Clear focus and save name when clicking elsewhere
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus, by touch elsewhere, tab change or Done, commits the name.
                if (!hasFocus) {
                    commitNameInput();
                }
            }
        });

        // Clear focus and save name when selecting action_done
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // clearFocus already commits through the focus listener; the second commit finds
                // the field holding t's name and changes nothing. Returning true consumes the Done
                // action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(v);
                    v.clearFocus();
                    commitNameInput();
                    return true;
                }
                return false;
            }
        });

        // On touch on the "editText":
        // Request focus
        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the layout go on handling the touch normally.
                nameEdit.requestFocus();
                AppUtils.showKeyboard(v);

                return false;
            }
        });


        // Hide keyboard on tab selected to
        // prevent keyboard after moving to another tab from the name tab
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing focus also commits the name through the focus listener.
                if (nameEdit.hasFocus()) {
                    AppUtils.hideKeyboard(nameEdit);
                    nameEdit.clearFocus();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // =============================================================
        // Handle back press, to save automatically on back press
        // =============================================================
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                // The callback is enabled from creation, so every back press saves and returns
                // instead of the default finish.
                AppUtils.logEvent(screenName, "back");
                saveAndReturn();
            }
        };
        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Called when the observed timer changes
     */
    @Override
    public void update(Observable observable, Object data) {
        // The update data is ignored; any change recomputes the total shown.
        updateStartButton();
    }

    // ==============================================================
    // ==========  Menu
    // ==============================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Titles and the icon tint are applied later, in onPrepareOptionsMenu.
        inflater.inflate(R.menu.timer_setup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Commits a pending edit first so save, share, duplicate and the other actions use the
        // typed name.
        if (nameEdit.hasFocus()) {
            AppUtils.hideKeyboard(nameEdit);
            nameEdit.clearFocus();
            commitNameInput();
        }

        switch (item.getItemId()) {
            case (android.R.id.home):
                AppUtils.logEvent("timer_setup_options_menu", "options_home");
                saveAndReturn();
                return true;
            case (R.id.action_save):
                AppUtils.logEvent("timer_setup_options_menu", "action_save");
                saveAndFinish();
                return true;
            case R.id.options_change_color:
                AppUtils.logEvent("timer_setup_options_menu", "options_change_color");
                showColorPicker();
                return true;
            case R.id.options_rename:
                AppUtils.logEvent("timer_setup_options_menu", "options_rename");
                nameEdit.focusAndShowKeyboard();
                return true;
            case R.id.options_duplicate:
                AppUtils.logEvent("timer_setup_options_menu", "options_duplicate");
                // Keeps saving on, so onPause stores the edits before the caller handles the
                // duplicate result (RESULT_FIRST_USER + 4).
                saveUponOnPause = true;
                setResult(RESULT_FIRST_USER + 4, new Intent());
                finish();
                return true;
            case R.id.options_delete:
                AppUtils.logEvent("timer_setup_options_menu", "options_delete");
                // Saving is switched off and the opened row is removed, so onPause writes nothing
                // back and the caller gets RESULT_FIRST_USER + 3.
                saveUponOnPause = false;
                // don't save on pause; keep the timer as it was opened
                getDatabase().delete(TimerStorage.getOpenedTimer());
                setResult(RESULT_FIRST_USER + 3, new Intent());
                finish();
                return true;
            case R.id.options_discard:
                AppUtils.logEvent("timer_setup_options_menu", "options_discard");
                // Cleared before the dialog opens; dismiss or cancel turn it back on, and quitting
                // finishes with saving still off.
                saveUponOnPause = false;
                showDiscardDialog();
                return true;
            // share
            case R.id.options_share:
                AppUtils.logEvent("timer_setup_options_menu", "options_share");
                // Shares t with its committed name and current settings.
                ShareHelper.shareTimer(this, t);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ==============================================================
    // ==========  OnPause
    // ==============================================================
    @Override
    public void onPause() {
        // Runs whenever the screen leaves the foreground, including while the countdown or the
        // permission screen is open; name commit and TimerStorage's current timer are updated even
        // when saving is off.
        saveTimer();
        TimerStorage.setCurrentTimer(t);
        // Example: "Legs" renamed to "Legs 2" removes the "Legs" row and then stores "Legs 2".
        if (saveUponOnPause) {
            // The opened timer is removed before t is stored, so a timer renamed here does not stay
            // stored under its old name.
            getDatabase().delete(TimerStorage.getOpenedTimer());
            getDatabase().update(t);
        }
        super.onPause();
    }

    /**
     * Runs when the screen is destroyed; t lives on as the active timer.
     */
    @Override
    protected void onDestroy() {
        // t outlives this screen as the active timer, so it stops reporting to it here
        t.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // requestCode 1 titles the item "discard" and 2 "discard changes"; any other value keeps
        // the title from the menu resource.
        int requestCode = getIntent().getIntExtra("requestCode", 0);
        switch (requestCode) {
            case 1:
                menu.findItem(R.id.options_discard).setTitle(R.string.action_discard);
                break;
            case 2:
                menu.findItem(R.id.options_discard).setTitle(R.string.action_discard_changes);
                break;
        }
        // Re-tinted on every prepare, so a new color shows after invalidateOptionsMenu.
        tintMenuIcon(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    // ==============================================================
    // ==========  Pager Adapter
    // ==============================================================
    class SetupPagerAdapter extends FragmentStateAdapter {
        /**
         * Must match the three positions handled in createFragment and in the tab configuration.
         */
        final int NUM_ITEMS = 3; // actual total

        public SetupPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public int getItemCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment createFragment(int position) {
            // Every position other than 0 or 1 yields the media page; the adapter may call this
            // again to recreate a page, and each call builds a new fragment.
            if (position == 0) {
                return new TimerSetupFragment();
            } else if (position == 1) {
                return new ExercisesFragment();
            } else
                return new TimerSetupMediaFragment();
        }

    }
}

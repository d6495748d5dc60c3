/*
 * Hosts the home screen: a bottom navigation bar swaps a timer list fragment and a statistics
 * fragment into one container, and back presses are routed so that the timer tab is the way out.
 * On each resume it refreshes purchases and may show dialogs about the device maker's background
 * handling and about background restriction. Answers to these dialogs are stored as flags in a
 * no-backup preferences file and arrive through the DialogListener callbacks, which tell dialogs
 * apart by fragment tag. A data URI opened with the app, at launch or through onNewIntent, is
 * passed to the backup helper and its result is imported or shown in the timer list.
 */
package com.selroza.timerList;

import app.settings.BillingManager;
import app.settings.ThemedActivity;
import app.share.BackupHelper;
import app.statistics.StatisticsFragment;
import app.timerlist.TimerListFragment;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;
import util.DialogFactory;

public class HomeActivityTabs extends ThemedActivity implements DialogFactory.DialogListener {

    private BottomNavigationView bottomNavigation;
    private TimerListFragment timerListFragment;
    private StatisticsFragment statisticsFragment;
    /**
     * Holds the selected navigation menu item id, not a position; written when state is saved and
     * read back in onCreate.
     */
    private int currentTab;
    private BillingManager restrictionHelper;
    private String bottomTabEvent = "home_bottom_tab";
    private String dialogEvent = "home_dialog";
    private String statisticsDialogEvent = "statistics_dialog";
    /**
     * Intent whose data URI is checked for an import, taken from the launch intent or from
     * onNewIntent.
     */
    private Intent launchIntent = null;
    /**
     * The three dialog fields double as guards: a non-null value keeps the same dialog from being
     * created again.
     */
    private DialogFragment manufacturerDialog;
    private DialogFragment restrictedDialog;
    private DialogFragment restrictedInstructionsDialog;
    /**
     * Each maker name is matched case-insensitively against Build.MANUFACTURER.
     */
    private String huaweiName = "huawei";
    private String oneplusName = "oneplus";
    private String xiaomiName = "xiaomi";
    private String samsungName = "samsung";
    /**
     * Set once the user has been sent to the app settings; after that a still-restricted app gets
     * the instructions dialog directly.
     */
    private boolean restrictionSettingsOpened = false;
    
    /**
     * Selecting an item, whether by touch or by setSelectedItemId, shows the matching fragment;
     * returning true marks the item selected, while an unknown item returns false and leaves the
     * selection as it was.
     */
    BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
        new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.timers) {
                    AppUtils.logEvent(bottomTabEvent, "tab_timers");
                    // The action mode and the speed dial are closed before either tab is displayed.
                    timerListFragment.finishActionMode();
                    timerListFragment.closeSpeedDial();
                    showFragment(timerListFragment);
                    return true;
                } else if (itemId == R.id.statistics) {
                    AppUtils.logEvent(bottomTabEvent, "tab_statistics");
                    timerListFragment.finishActionMode();
                    timerListFragment.closeSpeedDial();
                    showFragment(statisticsFragment);
                    return true;
                }
                return false;
            }
        };

    /**
     * Picks a maker-specific URL resource in the same order as the dialog checks, and does nothing
     * on other devices.
     */
    private void openManufacturerUrl() {
        String url = null;
        if (isHuawei()) {
            url = MyApplication.getAppContext().getResources().getString(R.string.url_dontkillmi_huawei);
        } else if (isOnePlus()) {
            url = MyApplication.getAppContext().getResources().getString(R.string.url_dontkillmi_oneplus);
        } else if (isXiaomi()) {
            url = MyApplication.getAppContext().getResources().getString(R.string.url_dontkillmi_xiaomi);
        } else if (isSamsungAndroid11()) {
            url = MyApplication.getAppContext().getResources().getString(R.string.url_dontkillmi_samsung);
        } else {
            return;
        }
        AppUtils.openUrl(this, url);
    }

    /**
     * isBackgroundRestricted exists only from API 28, so older versions skip the check.
     */
    private void checkBackgroundRestricted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (activityManager.isBackgroundRestricted()) {
                showRestrictedDialog();
            }
        }
    }

    private void showManufacturerDialogIfNeeded() {
        if (isHuawei() || isOnePlus() || isXiaomi() || isSamsungAndroid11()) {
            showManufacturerDialog();
        }
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Selects the timer tab first so the import dialog or message appears in the timer list.
     */
    private void handleIncomingIntent() {
        if (launchIntent != null) {
            Uri uri = launchIntent.getData();
            if (uri != null) {
                bottomNavigation.setSelectedItemId(R.id.timers);
                // the import result is either a numeric status code or an error message
                String message = BackupHelper.detectFileType(this, uri);
                // Code 2 asks the user first, code 1 imports directly, code 3 reports a
                // permission problem and code 0 a file that is not a timer. Any other result is an
                // error message, shown as text.
                if (message.equals(Integer.toString(2))) {
                    timerListFragment.showImportDialog();
                } else if (message.equals(Integer.toString(1))) {
                    timerListFragment.importTimers();
                } else if (message.equals(Integer.toString(3))) {
                    timerListFragment.showMessage(AppUtils.getString(R.string.import_failed_permission_problem), true);
                } else if (message.equals(Integer.toString(0))) {
                    timerListFragment.showMessage(AppUtils.getString(R.string.import_failed_share_filetype), false);
                } else {
                    timerListFragment.showMessage(message, false);
                }
            }
        }
    }

    private boolean isHuawei() {
        return getManufacturer().equalsIgnoreCase(huaweiName);
    }

    private boolean isOnePlus() {
        return getManufacturer().equalsIgnoreCase(oneplusName);
    }

    private boolean isSamsungAndroid11() {
        // Matches only when the platform is also at API 30 or later.
        return getManufacturer().equalsIgnoreCase(samsungName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    private boolean isXiaomi() {
        return getManufacturer().equalsIgnoreCase(xiaomiName);
    }

    /**
     * Stores false under the maker flag, so showManufacturerDialog, which reads it with a default
     * of true, stays silent from then on.
     */
    private void disableManufacturerDialog() {
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_manufacturer_show), false);
        editor.apply();
    }

    private void disableRestrictedDialog() {
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_restricted_show), false);
        editor.apply();
    }

    /**
     * Shows at most once per activity instance, because manufacturerDialog is never cleared, and
     * not at all once the flag is false. Devices matching no maker return without creating a
     * dialog.
     */
    public void showManufacturerDialog() {
        if (manufacturerDialog == null) {
            SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE);
            if (settings.getBoolean(AppUtils.getString(R.string.preferences_nobackup_manufacturer_show), true)) {
                int manufacturerDialogCode;
                if (isHuawei()) {
                    manufacturerDialogCode = DialogFactory.MANUFACTURER_HUAWEI;
                } else if (isOnePlus()) {
                    manufacturerDialogCode = DialogFactory.MANUFACTURER_ONEPLUS;
                } else if (isXiaomi()) {
                    manufacturerDialogCode = DialogFactory.MANUFACTURER_XIAOMI;
                } else if (isSamsungAndroid11()) {
                    manufacturerDialogCode = DialogFactory.MANUFACTURER_SAMSUNG;
                } else {
                    return;
                }
                manufacturerDialog = DialogFactory.createDialog(manufacturerDialogCode, this);
                manufacturerDialog.show(getSupportFragmentManager(), "ManufacturerDialog");
            }
        }
    }

    /**
     * Called on each resume while the app is background-restricted and the flag is still true.
     * After a visit to the settings it goes straight to the instructions; otherwise it shows the
     * first dialog unless one has already been created.
     */
    public void showRestrictedDialog() {
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE);
        if (settings.getBoolean(AppUtils.getString(R.string.preferences_nobackup_restricted_show), true)) {
            if (restrictionSettingsOpened) {
                showRestrictedInstructionsDialog();
            } else if (restrictedDialog == null) {
                restrictedDialog = DialogFactory.createDialog(DialogFactory.RESTRICTED, this);
                restrictedDialog.show(getSupportFragmentManager(), "RestrictedDialog");
            }
        }
    }

    public void showRestrictedInstructionsDialog() {
        if (restrictedInstructionsDialog == null) {
            restrictedInstructionsDialog = DialogFactory.createDialog(DialogFactory.RESTRICTED_INSTRUCTIONS, this);
            restrictedInstructionsDialog.show(getSupportFragmentManager(), "RestrictedInstructionsDialog");
        }
    }

    /**
     * Only logs; dismissing the instructions dialog is not recorded.
     */
    @Override
    public void onDialogDismissed(DialogFragment dialog) {
        if (dialog.getTag().equals("ManufacturerDialog")) {
            AppUtils.logEvent(dialogEvent, "manufacturer_dismiss");
        } else if (dialog.getTag().equals("RestrictedDialog")) {
            AppUtils.logEvent(dialogEvent, "restricted_dismiss");
        }
    }

    /**
     * For the maker dialog the neutral button opens the instructions page and disables future
     * showings; for the restricted dialog it is the don't-show-again choice.
     */
    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
        if (dialog.getTag().equals("ManufacturerDialog")) {
            AppUtils.logEvent(dialogEvent, "manufacturer_instructions");
            openManufacturerUrl();
            disableManufacturerDialog();
        } else if (dialog.getTag().equals("RestrictedDialog")) {
            AppUtils.logEvent(dialogEvent, "restricted_dont_show_again");
            disableRestrictedDialog();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog.getTag().equals("ManufacturerDialog")) {
            AppUtils.logEvent(dialogEvent, "manufacturer_got_it");
            disableManufacturerDialog();
        } else if (dialog.getTag().equals("RestrictedDialog")) {
            AppUtils.logEvent(dialogEvent, "restricted_fix");
            showRestrictedInstructionsDialog();
        } else if (dialog.getTag().equals("RestrictedInstructionsDialog")) {
            // Clearing both references lets the dialogs be created again on a later resume, and
            // the flag makes the next one the instructions dialog.
            restrictedDialog = null;
            restrictedInstructionsDialog = null;
            restrictionSettingsOpened = true;

            // Opens the system details screen for this app's own package.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * restrictionHelper is null until onCreate has run, hence the check.
     */
    public void dismissBanner() {
        if (restrictionHelper != null) {
            restrictionHelper.refreshPurchases();
        }
    }

    /**
     * Replaces whatever is in the container and records each switch on the back stack; back itself
     * is handled by the callback registered in onCreate.
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // a touch outside the shown snackbar dismisses it
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if (timerListFragment.getSnackbar() != null) {
                    if (timerListFragment.getSnackbar().isShown()) {
                        Rect snackbarFrame = new Rect();
                        timerListFragment.getSnackbar().getView().getHitRect(snackbarFrame);
                        if (!snackbarFrame.contains((int) event.getX(), (int) event.getY())) {
                            timerListFragment.getSnackbar().dismiss();
                            // Clearing the fragment's reference makes later touches skip the check
                            // until a new snackbar is set.
                            timerListFragment.setSnackbar(null);
                        }
                    }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timer_list);

        bottomNavigation = findViewById(R.id.bottom_navigation_view);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        // Fragments are restored only if they were added when state was saved; missing ones are
        // created fresh. Setting the saved item id fires the navigation listener, which shows that
        // tab.
        if (savedInstanceState != null) {
            timerListFragment = (TimerListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "timerListFragment");
            statisticsFragment = (StatisticsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "statisticsOverviewFragment");
            if (timerListFragment == null) {
                timerListFragment = new TimerListFragment();
            }
            if (statisticsFragment == null) {
                statisticsFragment = new StatisticsFragment();
            }
            currentTab = savedInstanceState.getInt("currentTab");
            bottomNavigation.setSelectedItemId(currentTab);
        } else {
            timerListFragment = new TimerListFragment();
            statisticsFragment = new StatisticsFragment();
            bottomNavigation.setSelectedItemId(R.id.timers);
            // Only a fresh start takes the launch intent; after re-creation it stays null, so the
            // same data is not imported a second time.
            launchIntent = getIntent();
        }

        // Must be created here because onResume refreshes purchases through it on every resume.
        restrictionHelper = new BillingManager(this);
        handleIncomingIntent();
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppUtils.logEvent(bottomTabEvent, "back");
                // On the timer tab, back closes an open speed dial, and closes the activity only
                // when none was open. On another tab, back returns to timers.
                if (timerListFragment.isVisible()) {
                    if (!timerListFragment.closeSpeedDial()) {
                        finish();
                    }
                } else {
                    // Selecting the timer item fires the navigation listener, which swaps the
                    // timer list back in.
                    bottomNavigation.setSelectedItemId(R.id.timers);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so data sent to the already running activity is handled the
        // same way as data at launch.
        launchIntent = intent;
        handleIncomingIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Purchases are refreshed and both dialog checks run again on every return to the screen,
        // so a dialog can appear when the user comes back from the settings.
        restrictionHelper.refreshPurchases();
        showManufacturerDialogIfNeeded();
        checkBackgroundRestricted();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // putFragment requires the fragment to be attached, so only added fragments are saved;
        // onCreate creates the others anew.
        if (timerListFragment.isAdded()) {
            getSupportFragmentManager().putFragment(savedInstanceState, "timerListFragment", timerListFragment);
        }
        if (statisticsFragment.isAdded()) {
            getSupportFragmentManager().putFragment(savedInstanceState, "statisticsOverviewFragment", statisticsFragment);
        }

        // The selected menu item id is saved and later passed to setSelectedItemId to reopen the
        // same tab.
        currentTab = bottomNavigation.getSelectedItemId();
        savedInstanceState.putInt("currentTab", currentTab);
    }
}

/*
 * Screen that explains and requests the notification permission, recording earlier refusals in the
 * no-backup shared preferences file so that a later request can fall back to the system app
 * settings. A grant tap either launches the runtime request or, once two refusals are recorded and
 * no rationale is offered, opens the app's details page in settings. Both paths end in a grant
 * check that calls AppUtils.onNotificationPermissionGranted and finishes. The denied-twice flag is
 * only written after denied-once is set; the don't-show option, skip and back each close the
 * screen, and back also sets result code 2.
 */
package com.selroza.timerSetup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.settings.ThemedActivity;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.util2.AppUtils;

// Activity created to ask the user for the notification permission with nice wording and ability to ask for the second time.
public class NotificationPermissionActivity
        extends ThemedActivity
        implements View.OnClickListener {

    // Result launchers
    ActivityResultLauncher<Intent> settingsLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            handleResult(result);
        }
        // Ignores the returned result and rechecks the permission itself; if it is still not
        // granted, the screen stays open for another try.
        public void handleResult(ActivityResult result) {
            if (ContextCompat.checkSelfPermission(NotificationPermissionActivity.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                AppUtils.onNotificationPermissionGranted();
                finish();
            }
        }
    });
    /**
     * Both launchers are registered as field initializers, which run before the activity starts,
     * as registerForActivityResult requires.
     */
    ActivityResultLauncher<String> permissionLauncher = this.registerForActivityResult( new  ActivityResultContracts.RequestPermission(), isGranted -> {
        handlePermissionResult(isGranted);
    });
    
    private Button grantButton;
    private Button skipButton;
    private Button dontShowAgainButton;
    
    // Settings fields
    private String screenName = "notification_permission";

    // Event handlers
    private void handlePermissionResult(Boolean isGranted) {
        // A grant finishes at once; a refusal only updates the refusal flags and leaves the screen
        // open.
        if (isGranted) {
            AppUtils.onNotificationPermissionGranted();
            finish();
        }
        else {
            // Check if hasn't been asked yet.
            if (!MyApplication.getAppContext()
                    .getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE)
                    .getBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_denied_once), false)
                    && shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Save the state to shared preferences
                SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), Context.MODE_PRIVATE).edit();
                // First refusal while a rationale is still offered: remember it so that a later
                // denial can be recognised as the second.
                editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_denied_once), true);
                editor.apply();
            }
            else if (MyApplication.getAppContext()
                    .getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE)
                    .getBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_denied_once), false)
                    && !MyApplication.getAppContext()
                    .getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE)
                    .getBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_denied_twice), false)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Save the preference info
                SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE).edit();
                // Recorded only after a first refusal once the system no longer offers a
                // rationale; the grant button reads it to switch to the settings path. Example: a
                // denial with the rationale shown sets denied_once, and a later denial with no
                // rationale sets denied_twice.
                editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_denied_twice), true);
                editor.apply();
            }
        }
        
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            
            case R.id.btn_dont_show_again:
                AppUtils.logEvent(screenName, "btn_dont_show_again");
                // Set the don't show again key to false so we don't show this activity again.
                SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE).edit();
                editor.putBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_show), false);
                editor.apply();
                finish();
                break;

            case R.id.btn_grant_permission:
                AppUtils.logEvent(screenName, "btn_grant_permission");
                // The runtime request is skipped for the settings page only when two refusals are
                // recorded and no rationale is available.
                if (MyApplication.getAppContext()
                        .getSharedPreferences(AppUtils.getString(R.string.preferences_nobackup_filename), MODE_PRIVATE)
                        .getBoolean(AppUtils.getString(R.string.preferences_nobackup_notification_denied_twice), false)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // Permission total deny
                    // Redirect to settings
                    // Open app settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The package-scheme URI points the details settings screen at this app.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    settingsLauncher.launch(intent); // Checks the permission again when the user returns from the settings
                }
                else {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
                break;
                
            case R.id.btn_skip:
                // Finish this activity
                AppUtils.logEvent(screenName, "btn_skip");
                finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_permission_activity);
        grantButton = findViewById(R.id.btn_grant_permission);
        skipButton = findViewById(R.id.btn_skip);
        dontShowAgainButton = findViewById(R.id.btn_dont_show_again);

        grantButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        dontShowAgainButton.setOnClickListener(this);
        
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AppUtils.logEvent(screenName, "back");
                // Handle the back button event
                Intent intent = new Intent();
                // Back returns result code 2 with an empty intent, unlike skip and the grant
                // paths, which finish without setting a result.
                setResult(2, intent);
                finish(); // Finish the activity
            }
        };
        // Passing this activity as lifecycle owner makes the callback replace the default back
        // behaviour only while the activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }


}

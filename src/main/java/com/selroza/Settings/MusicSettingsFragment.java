/*
 * Shows the music settings page, whose main switch changes freely only for users that
 * AppUtils.isProUser accepts. onCreatePreferences inflates the XML, finds the switch and the
 * auto-pause entry, and registers an activity-result launcher. onPreferenceChange lets pro users
 * through and otherwise hands the decision, along with that launcher, to
 * SettingsFragment.checkProOrPurchase. A later result code of 10 turns the switch on.
 */
package com.selroza.Settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.selroza.R;
import com.selroza.general.MyApplication;

import app.settings2.SettingsFragment;

import app.util2.AppUtils;

public class MusicSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private SwitchPreference musicEnablePreference;
    private Preference autoPausePreference;
    /**
     * Static, so every instance shares it. Each call to onCreatePreferences replaces it with the
     * launcher registered by the newest fragment.
     */
    private static ActivityResultLauncher resultLauncher;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.preferences_music, rootKey);

        // Found by its key string resource. The listener set on the next line routes every toggle
        // through onPreferenceChange.
        musicEnablePreference = (SwitchPreference)getPreferenceScreen().findPreference(MyApplication.getAppContext().getResources().getString(R.string.preferences_music_enable));
        musicEnablePreference.setOnPreferenceChangeListener(this);
        musicEnablePreference.setTitle(MyApplication.getAppContext().getResources().getString(R.string.preferences_category_music));

        // Registered while the fragment is being created, because the Activity Result API requires
        // registration before the fragment is started.
        resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<androidx.activity.result.ActivityResult>() {
                @Override
                public void onActivityResult(androidx.activity.result.ActivityResult result) {
                    // Here, no request code
                    int code = result.getResultCode();
                    // Only result code 10 turns the switch on. Any other code leaves it as it was.
                    if (code == 10) {
                        if(musicEnablePreference != null)
                            musicEnablePreference.setChecked(true);
                    }
                }
            });

        autoPausePreference = getPreferenceScreen().findPreference(AppUtils.getString(R.string.preferences_screen_music_auto_pause));
        autoPausePreference.setTitle(AppUtils.getString(R.string.preferences_screen_music_auto_pause_title));
    }

    @Override
    public void setDivider(Drawable divider) {
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setDividerHeight(int height) {
        super.setDividerHeight(0);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Returning true stores the new value and returning false rejects the toggle. Pro users
        // are accepted at once. Everyone else gets whatever checkProOrPurchase returns for this
        // key. That call also receives the launcher, so a later result of 10 can check the switch.
        if(preference.getKey().equals(MyApplication.getAppContext().getResources().getString(R.string.preferences_music_enable))){
            if (AppUtils.isProUser(MyApplication.getAppContext()))
                return true;
            return SettingsFragment.checkProOrPurchase(MyApplication.getAppContext().getResources().getString(R.string.preferences_music_enable), resultLauncher);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Title is the music category name followed by whatever AppUtils.proSuffix returns.
        getActivity().setTitle(AppUtils.getString(R.string.preferences_category_music) + AppUtils.proSuffix());
    }
}

/*
 * Shows the get-ready preference page, inflated from its XML resource. Both divider setters ignore
 * their argument, so dividers are transparent and zero high. The activity title is reapplied on
 * every resume, which keeps it right when the page returns from the back stack.
 */
package com.selroza.Settings;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.selroza.R;

import app.util2.AppUtils;

public class GetReadySettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_get_ready, rootKey);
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
    public void onResume() {
        super.onResume();

        getActivity().setTitle(AppUtils.getString(R.string.preferences_screen_get_ready_title));
    }
}

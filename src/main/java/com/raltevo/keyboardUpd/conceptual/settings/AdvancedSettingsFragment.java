/*
 * Shows the advanced keyboard preferences, built from one XML resource.
 */
package com.raltevo.keyboardUpd.conceptual.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.raltevo.keyboardUpd.R;

/**
 * The keyboard's advanced settings, shown by KeyboardSettingActivity.
 */
public class AdvancedSettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A non-null rootKey shows only the nested screen with that key.
        setPreferencesFromResource(R.xml.prefs_screen_advanced, rootKey);
    }
}

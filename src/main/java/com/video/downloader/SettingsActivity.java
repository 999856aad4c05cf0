/*
 * Keeps two static flags in step with the default SharedPreferences and shows a preference screen
 * built from XML. applyPreference maps a key to its flag. loadAllPreferences runs it over every
 * stored key at startup, and onCreate does the same again. While the activity is resumed, a change
 * listener applies each edited key.
 */
package com.video.downloader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.webvideo.cutter.R;

import java.util.Map;

/**
 * Settings page for application configurations
 */
public class SettingsActivity extends PreferenceActivity {

    public SharedPreferences preferences;
    public static boolean showYoutube;
    public static boolean helpButtonEnabled;

    // Held in a field so the same listener is registered, kept referenced and unregistered.
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            this::onPreferenceChanged;

    /**
     * Only stored keys are visited, so a flag whose key was never saved keeps false.
     */
    public static void loadAllPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance);
        Map<String, ?> keys = preferences.getAll();

        for (String key : keys.keySet()) {
            applyPreference(preferences, key);
        }
    }

    public static void applyPreference(SharedPreferences sharedPreferences, String key) {
        // Keys other than the three listed are ignored; a missing value reads as false.
        if ("show_youtube".equals(key)) {
            showYoutube = sharedPreferences.getBoolean(key, false);
        } else if ("force_firebase".equals(key)) {
            sharedPreferences.getBoolean(key, false);
        } else if ("help_button".equals(key)) {
            helpButtonEnabled = sharedPreferences.getBoolean(key, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new MyPreferenceFragment()
        ).commit();

        // Uses the application instance, so this is the same preferences file that
        // loadAllPreferences reads.
        preferences = PreferenceManager.getDefaultSharedPreferences(SelfApplication.instance);
        Map<String, ?> keys = preferences.getAll();

        // For each preference, load it.
        for (String key : keys.keySet()) {
            applyPreference(preferences, key);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so changes are applied only while the activity is in the
        // foreground.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public final void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreference(sharedPreferences, key);
    }

    public static class MyPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The resource must define an EditTextPreference keyed username, which is then given
            // its current text as its summary.
            addPreferencesFromResource(R.xml.fragment_preference);

            EditTextPreference usernamePreference =
                    (EditTextPreference) findPreference("username");
            usernamePreference.setSummary(usernamePreference.getText());
        }
    }
}

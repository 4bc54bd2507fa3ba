/*
 * Reads and writes strings in the private SharedPreferences file named by PREF_NAME, which it
 * reaches through FenrovioApplication's static context, so getInstance only works after the
 * Application's onCreate has run.
 */
package com.fenrovio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovio.android.FenrovioApplication;

/**
 * String values kept in the app's SharedPreferences.
 */
public class PreferencesManager {

    private static final String PREF_NAME = "fenrovio_prefs";
    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Always over the current application's preferences; the platform caches the file itself.
     */
    public static PreferencesManager getInstance() {
        return new PreferencesManager(FenrovioApplication.getAppContext());
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, but getString in this process sees the new value
        // at once.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}

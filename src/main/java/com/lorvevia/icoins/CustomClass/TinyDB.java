/*
 * Wraps the default SharedPreferences with get, put, check and remove by key. Every write goes
 * through apply, so it is saved in the background, and later reads in the same process see it at
 * once.
 */
package com.lorvevia.icoins.CustomClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's persistent key-value store: the API token, the login flag and the wallet set-up flags.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        // Using the application context keeps this object from holding on to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string here and as false in getBoolean; isKeyExist tells
        // these apart from stored values.
        return preferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean isKeyExist(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

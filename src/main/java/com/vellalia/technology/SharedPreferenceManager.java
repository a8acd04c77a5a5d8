/*
 * Wraps a private preferences file named app_checker that holds one boolean flag per recommended
 * app. Each setter writes with apply, which saves in the background, while later reads see the new
 * value at once.
 */
package com.vellalia.technology;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores whether each of the two recommended apps has been offered.
 */
public class SharedPreferenceManager {
    private static final String PREF_NAME = "app_checker";
    private static final String KEY_RECOMMENDED1 = "recommended1";
    private static final String KEY_RECOMMENDED2 = "recommended2";
    private final SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void clear_RecommendedData() {
        // Removing both keys makes each getter return its default false again.
        preferences.edit().remove(KEY_RECOMMENDED1).remove(KEY_RECOMMENDED2).apply();
    }

    public boolean get_Recommended1() {
        // Returns false when the flag was never written.
        return preferences.getBoolean(KEY_RECOMMENDED1, false);
    }

    public void set_Recommended1(boolean offered) {
        preferences.edit().putBoolean(KEY_RECOMMENDED1, offered).apply();
    }

    public boolean get_Recommended2() {
        return preferences.getBoolean(KEY_RECOMMENDED2, false);
    }

    public void set_Recommended2(boolean offered) {
        preferences.edit().putBoolean(KEY_RECOMMENDED2, offered).apply();
    }
}

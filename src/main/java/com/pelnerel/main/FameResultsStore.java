/*
 * Keeps the ad-free flag in a private preferences file under one key. ifAdFree answers false until
 * saveAdFree has stored a value, and commit writes the change before it returns.
 */
package com.pelnerel.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the game keeps between starts, in SharedPreferences.
 */
public class FameResultsStore {

    private static final String PREFERENCES = "fame_results";
    private static final String AD_FREE = "ad_free";

    private final SharedPreferences preferences;

    public FameResultsStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveAdFree(boolean adFree) {
        preferences.edit().putBoolean(AD_FREE, adFree).commit();
    }

    public boolean ifAdFree() {
        return preferences.getBoolean(AD_FREE, false);
    }
}

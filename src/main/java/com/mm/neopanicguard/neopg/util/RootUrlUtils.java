/*
 * Builds the API base URL from a server prefix chosen by an index kept in private preferences, so
 * the choice survives restarts. Callers advance with increaseAndSaveCurrentPrefixIndex, check
 * isLastIndex, and start over with resetPrefixIndex.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.neopanicguard.neopg.BuildConfig;

public final class RootUrlUtils {
    private static final String SHARED_PREFERENCES_FILE_NAME = "root_url_preferences";
    private static final String KEY_ROOT_URL_PREFIX_INDEX = "key.root.url.prefix.index";

    /**
     * Static, so the first context passed to any instance supplies the preferences for all later
     * instances.
     */
    private static SharedPreferences mSharedPreferences;

    public RootUrlUtils(Context context) {
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getRootUrl() {
        return "https://" + getRootUrlPrefix(getCurrentPrefixIndex()) + "rootservice.example/api/";
    }

    public void increaseAndSaveCurrentPrefixIndex() {
        mSharedPreferences.edit().putInt(KEY_ROOT_URL_PREFIX_INDEX, getCurrentPrefixIndex() + 1).apply();
    }

    public boolean isLastIndex() {
        // True when the index equals the prefix count, for example after two increases with two
        // prefixes. At that index getRootUrlPrefix returns an empty prefix.
        return BuildConfig.SERVER_PREFIX.length == getCurrentPrefixIndex();
    }

    public void resetPrefixIndex() {
        mSharedPreferences.edit().putInt(KEY_ROOT_URL_PREFIX_INDEX, 0).apply();
    }

    private int getCurrentPrefixIndex() {
        return mSharedPreferences.getInt(KEY_ROOT_URL_PREFIX_INDEX, 0);
    }

    private String getRootUrlPrefix(int index) {
        if (BuildConfig.SERVER_PREFIX.length > index) {
            return BuildConfig.SERVER_PREFIX[index];
        } else {
            return "";
        }
    }
}

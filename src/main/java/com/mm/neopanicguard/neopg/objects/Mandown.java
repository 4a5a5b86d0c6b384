package com.mm.neopanicguard.neopg.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.neopanicguard.neopg.RemoteConfig;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.cache.Session;

/**
 * The man-down (non-movement) settings the user saved on the man-down screen, read from
 * "pg_mandown_preferences".
 */
public class Mandown {
    /**
     * Minutes without movement before the alert.
     */
    public int nonActivityTimeout;
    public boolean nonmovementEnabled;

    public Mandown(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pg_mandown_preferences", Context.MODE_PRIVATE);
        nonActivityTimeout = preferences.getInt("minutes", 3);
        nonmovementEnabled = preferences.getBoolean("nonmovement-enabled", Session.getInstance().getMandownEnabledByDefault());
    }

    /**
     * Whether the organisation's app features include man-down.
     */
    public static boolean hasMandownInSettings() {
        return RemoteConfig_.getInstance_(Session.context).hasFeature(RemoteConfig.MANDOWN_FEATURE);
    }

    /**
     * Man-down during a meeting comes with the same feature.
     */
    public static boolean hasMandownInMeeting() {
        return hasMandownInSettings();
    }
}

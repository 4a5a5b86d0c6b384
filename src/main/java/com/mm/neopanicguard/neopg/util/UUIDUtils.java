/*
 * Keeps a random UUID in private shared preferences, creating and saving it on the first call
 * only.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this installation sends as its device id: made once, then kept.
 */
public class UUIDUtils {
    private static final String PREFS = "uuid_preferences";
    private static final String KEY_ID = "device_uuid";

    public static synchronized String id(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        // synchronized stops two threads from each making a different id. apply writes to disk
        // later, but the stored value is already returned by later reads.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}

package com.mm.neopanicguard.neopg;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide constants.
 */
public class Const {
    /**
     * Whether alerts record evidence video (the user's profile must allow it too).
     */
    public static final boolean VIDEO_RECORDING = true;

    /**
     * Format of the device_utc_time sent with events, locations and documents.
     */
    public static final DateFormat LOCATION_DATE_FORMAT = utcFormat();

    private static DateFormat utcFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}

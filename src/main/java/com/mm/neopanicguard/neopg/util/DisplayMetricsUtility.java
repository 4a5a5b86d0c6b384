/*
 * Fills a new DisplayMetrics from the window's default display on each call. Nothing is cached, so
 * a change in orientation shows up on the next call.
 */
package com.mm.neopanicguard.neopg.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayMetricsUtility {

    /**
     * Width of the activity's display in pixels.
     */
    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}

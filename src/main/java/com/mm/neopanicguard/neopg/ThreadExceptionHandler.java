/*
 * Handles an uncaught thread exception by logging it and setting a crash flag in a private
 * preferences file. When a previous handler was supplied, it also records the exception with
 * Crashlytics and passes it on to that handler. The preferences file name and flag key are public,
 * so other code can read the same flag.
 */
package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = ThreadExceptionHandler.class.getSimpleName();
	public static final String CRASH_OCCURED_PREFS_NAME = "crash_pref";
	public static final String CRASH_OCCURED = "crash_occured";
	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	public ThreadExceptionHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Log.wtf(TAG, e);
		SharedPreferences sp = context.getSharedPreferences(CRASH_OCCURED_PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is on disk before control passes to the
		// previous handler.
		sp.edit().putBoolean(CRASH_OCCURED, true).commit();
		// With no previous handler, nothing is sent to Crashlytics, and the method returns once
		// the flag is set.
		if (null != previousHandler) {
			FirebaseCrashlytics.getInstance().recordException(e);
			previousHandler.uncaughtException(t, e);
		}
	}
}

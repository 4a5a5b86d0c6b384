/*
 * Stores the end time of a test-alert trial period in preferences and reports the time left as
 * countdown text. Once the period has passed, it shows a one-time dialog. The single shared
 * instance holds no fields; all state lives in the preferences file. Until saveCommenceValue has
 * run, the other methods return null, 0 or empty text.
 */
package com.mm.neopanicguard.neopg.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.fragment.dialogs.ShowErrorFragment;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TestAlertCommence {

	private static final String SP_NAME = "test_alert_commence";
	private static final String KEY = "test_alert_commence";
	private static final String KEY_ALERT_WAS_SHOWN = "test_alert_commence_shown";
	private static final String KEY_ALERT_FEATURE_ENABLED = "test_alert_commence_feature_enabled";

	private static final TestAlertCommence sInstance = new TestAlertCommence();

	public static final TestAlertCommence getInstance() {
		return sInstance;
	}

	public void saveCommenceValue(Context context, long commencePeriod) {
		SharedPreferences preferences =
				context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commencePeriod is in hours (the settings' alert_trial_hours): 2 stores a time 2 h from now.
		Date date = new Date(new Date().getTime() + TimeUnit.HOURS.toMillis(commencePeriod));
		preferences.edit().putLong(KEY, date.getTime()).apply();
		// A zero period stores the current time but leaves both flags as they were; a positive
		// period re-arms the end-of-period dialog.
		if (commencePeriod > 0) {
			preferences.edit().putBoolean(KEY_ALERT_WAS_SHOWN, false).commit();
			preferences.edit().putBoolean(KEY_ALERT_FEATURE_ENABLED, true).commit();
		}
	}

	@Nullable
	public Date getCommenceValue(Context context) {
		long time = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
				.getLong(KEY, -1);
		// The default of -1, or any non-positive stored time, means nothing was saved, so callers
		// get null.
		return time > 0 ? new Date(time) : null;
	}

	/**
	 * Milliseconds until the stored time: negative once it has passed, and 0 when nothing was
	 * stored.
	 */
	public long getCommencePeriodLeft(Context context) {
		Date commenceValue = getCommenceValue(context);
		if (commenceValue == null) {
			return 0;
		}
		Date now = new Date();
		return commenceValue.getTime() - now.getTime();
	}

	public String getCommenceValueText(FragmentActivity context) {
		if (context == null) {
			return "";
		}
		long res = getCommencePeriodLeft(context);
		long secondsLeft = TimeUnit.MILLISECONDS.toSeconds(res) % 60;
		long minutesLeft = TimeUnit.MILLISECONDS.toMinutes(res) % 60;
		// Hours wrap at 24, so 26 h 5 min left shows as 02:05:00.
		long hoursLeft = TimeUnit.MILLISECONDS.toHours(res) % 24;
		if (res > 0) {
			return String.format(Locale.getDefault(), "%02d:%02d:%02d " + context.getString(R.string.account_not_monitored), hoursLeft,
					minutesLeft, secondsLeft);
		} else if (res < 0) {
			showCommencePeriodEnded(context);
		}
		return "";
	}

	void showCommencePeriodEnded(FragmentActivity context) {
		SharedPreferences preferences =
				context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		boolean wasShown = preferences.getBoolean(KEY_ALERT_WAS_SHOWN, false);
		boolean isFeatureEnabled = preferences.getBoolean(KEY_ALERT_FEATURE_ENABLED, false);
		if (!wasShown && isFeatureEnabled) {
			// show dialog
			preferences.edit().putBoolean(KEY_ALERT_WAS_SHOWN, true).commit();
			ShowErrorFragment.newInstance(context.getString(R.string.account_is_monitored)).show(
					context.getSupportFragmentManager(), "");
		}
	}
}

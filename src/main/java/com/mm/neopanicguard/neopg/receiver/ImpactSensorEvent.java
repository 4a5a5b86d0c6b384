/*
 * Detects sudden impacts in accelerometer readings. Each event feeds a low-pass filter that tracks
 * gravity. Gravity is subtracted to leave linear acceleration, and the per-axis change in that
 * acceleration since the previous event is combined into one magnitude. A magnitude above
 * impactForce, which updateSENSITIVITY derives from shared preferences, notifies the optional
 * listener, broadcasts a movement intent carrying an "impact" extra, and starts a five-second
 * quiet period.
 */
package com.mm.neopanicguard.neopg.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class ImpactSensorEvent implements SensorEventListener {
	public static final String TAG = "BackgroundSensor";
	public static final String ACTION_MOVEMENT_EVENT = "com.mm.panicguard.MOVEMENT_EVENT";

	private Context context;

	private static double minValueOfHeight = 2.0;
	private static double maxValueOfHeight = 15.0;

	private final double alpha = 0.8f;
	private double[] gravity = { 0, 0, 0 };
	private double[] l_accel = { 0, 0, 0 };

	private double[] prev_l_accel = { 0, 0, 0 };

	private double[] delta = { 0, 0, 0 };
	private long lastShake = System.currentTimeMillis();

	private boolean isPause = false;
	private double minMovementForce = 10.0;
	private double impactForce;
	private OnAlertListener onAlertListener;

	public void setOnAlertListener(OnAlertListener l) {
		onAlertListener = l;
	}

	public interface OnAlertListener {
		public void alertRaised();
	}

	public ImpactSensorEvent(Context context) {
		this.context = context;
		updateSENSITIVITY();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (isPause) {
			return;
		}

		long now = System.currentTimeMillis();
		// This check runs before the filter, so gravity and prev_l_accel stay frozen during the
		// 5000 ms quiet period. Because lastShake starts at construction time, the first five
		// seconds after construction are skipped too.
		if (now < (lastShake + 5000)) {
			return;
		}

		double mag = 0.0;
		for (int i = 0; i < 3; i++) {
			// low-pass filter isolates gravity, which is then removed
			gravity[i] = alpha * gravity[i] + (1 - alpha) * event.values[i];
			l_accel[i] = event.values[i] - gravity[i];

			delta[i] = Math.abs(prev_l_accel[i] - l_accel[i]);
		}
		mag = Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1] + delta[2]
				* delta[2]);

		if (mag > impactForce) {
			if (onAlertListener != null) {
				onAlertListener.alertRaised();
			}

			Log.d("TAGG", "impact magnitude = " + mag + ", impactForce = "
					+ impactForce);

			Intent intent = new Intent(ACTION_MOVEMENT_EVENT);
			intent.putExtra("impact", true);

			context.sendBroadcast(intent);

			lastShake = now;
		}

		for (int i = 0; i < 3; i++) {
			prev_l_accel[i] = l_accel[i];
		}
	}

	public void updateSENSITIVITY() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"pg_mandown_preferences", Context.MODE_PRIVATE);

		// The stored value is inverted, so a higher setting gives a lower threshold: the default 1
		// yields 10, impactForce 200 and minMovementForce 40, while a setting of 10 yields 1, 20
		// and 4.
		int sensitivity = 11 - sharedPref
				.getInt("sensitivity", 1);
		impactForce = (sensitivity * 20);
		minMovementForce = (impactForce / 5);
	}
}

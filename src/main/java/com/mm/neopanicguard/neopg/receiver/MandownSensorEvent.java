/*
 * Reports general movement from accelerometer readings using the same gravity-removing filter and
 * change magnitude as the impact detector, but compares against the lower minMovementForce. Each
 * event above it broadcasts a plain movement intent with no extra. lastShake is set only at
 * construction, so after the first five seconds no event is held back, and a run of strong
 * readings broadcasts once per event.
 */
package com.mm.neopanicguard.neopg.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class MandownSensorEvent implements SensorEventListener {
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

	public MandownSensorEvent(Context context) {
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

		// With the default setting the threshold is 40, a fifth of impactForce. The comparison is
		// strict, so a magnitude of exactly 40 does not broadcast.
		if (mag > minMovementForce) {
			Log.d("TAGG", "movement magnitude = " + mag
					+ ", minMovementForce = " + minMovementForce);

			Intent intent = new Intent(ACTION_MOVEMENT_EVENT);
			context.sendBroadcast(intent);

		}

		// Saved on every processed event, alert or not, so each delta compares consecutive
		// readings; on the first event the previous value is zero.
		for (int i = 0; i < 3; i++) {
			prev_l_accel[i] = l_accel[i];
		}
	}

	public void updateSENSITIVITY() {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"pg_mandown_preferences", Context.MODE_PRIVATE);

		int sensitivity = 11 - sharedPref
				.getInt("sensitivity", 1);
		impactForce = (sensitivity * 20);
		minMovementForce = (impactForce / 5);
	}
}

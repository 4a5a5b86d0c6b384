package com.mm.neopanicguard.neopg.receiver;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import com.mm.neopanicguard.neopg.cache.Session;

public class BackgroundSensorEventListener implements SensorEventListener {
	public static final String TAG = "BackgroundEventListener";
	public static final String ACTION_MOVEMENT_EVENT = "com.mm.panicguard.MOVEMENT_EVENT";
	public static final String ACTION_SHAKE_EVENT = "com.mm.panicguard.SHAKE_EVENT";

	private Context context;

	private int minShakeForce = 10;
	private int minMovementForce = 10;

	private static final int MIN_DIRECTION_CHANGE = 2;
	/*
	 * Maximum total duration, in milliseconds, in which the minimum number of
	 * direction changes has to be recognized.
	 */
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 200 + 100;

	/* Maximum pause between 2 direction changes. In milliseconds. */
	private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 200;
	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	private long lastShake = System.currentTimeMillis();

	private boolean isPause = false;

	public BackgroundSensorEventListener(Context context) {
		this.context = context;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (isPause){
			return;
		}
		float x, y, z;
		x = event.values[0];
		y = event.values[1];
		z = event.values[2];

		long now = System.currentTimeMillis();

		float deltaX = Math.abs(x - lastX);
		float deltaY = Math.abs(y - lastY);
		float deltaZ = Math.abs(z - lastZ);

		// A reading counts as a direction change only when one axis moved more than
		// getShakeForce() from the last stored x, y and z. Those values are updated only on an
		// accepted change and are zeroed by a reset, so the first comparison after a reset is
		// against zero.
		if ((deltaX > getShakeForce()) || (deltaY > getShakeForce())
				|| (deltaZ > getShakeForce())) {

			// it is a direction change , if it has been enough time since
			// the first one, this could be a good shake
			// Only first directional change after the lastShake, will be
			// reseted by resetShakeParameters method.
			if (mFirstDirectionChangeTime == 0) {
				mFirstDirectionChangeTime = now;
				mLastDirectionChangeTime = now;
			}

			// check if the pause between this and last direction change is
			// not too long
			long lastChangeWasAgo = now - mLastDirectionChangeTime;
			// On the first change mLastDirectionChangeTime was just set to now, so the gap is 0
			// and the change is always counted.
			if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {

				mLastDirectionChangeTime = now;
				mDirectionChangeCount++;

				lastX = x;
				lastY = y;
				lastZ = z;

				// check if there were enough shakes in the pick 
				if ((mDirectionChangeCount >= MIN_DIRECTION_CHANGE)
						&& (now - mFirstDirectionChangeTime < MAX_TOTAL_DURATION_OF_SHAKE)){
					Intent intent = new Intent(ACTION_SHAKE_EVENT);
					context.sendBroadcast(intent);
					resetShakeParameters();
					lastShake = System.currentTimeMillis();
				}
			}else{
				/* Directions changed too slowly so reset the parameters. */
				resetShakeParameters();
			}
			
		}
	}

	public void resetShakeParameters() {
		mFirstDirectionChangeTime = 0;
		mDirectionChangeCount = 0;
		mLastDirectionChangeTime = 0;
		lastX = 0;
		lastY = 0;
		lastZ = 0;
	}

	/**
	 * Calls with the current state do nothing. Pausing clears the partial count, so changes seen
	 * before a pause never join changes seen after it.
	 */
	public void pauseTracking(boolean isPause){
		if (this.isPause==isPause){
			return;
		}
    	Log.d(TAG, "onSensorChanged::pauseTracking = "+ isPause);
    	if (isPause){
    		resetShakeParameters();
    	}
    	
    	this.isPause = isPause;
    }
	
	public double getShakeForce() {
		// Example: a strength of 50 gives 50 / 10 + 11 = 16.
		return (Session.PROFILE_SHAKE_STRENGTH / 10) + 11;
	}
}

/*
 * Detects a probable fall from accelerometer readings and raises a man-down alert. One shared
 * instance reads the mode, fall delay and sensitivity from Storage in updateSettings, which
 * registers or removes a FallingEvent listener. Each reading moves a small state machine kept in
 * startTimeFall and endTimeFall: a near-zero magnitude starts timing, a later spike above
 * sensitivity ends it, and a long enough gap calls showAlert. Progress text goes to an optional
 * Update listener.
 */
package com.mm.neopanicguard.neopg.sensormanagment;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.util.Log;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;

public class FallingSensorManager {
    private FallingEvent fallingEvent;
    private SensorManager sensorManager;
    private Context context;
    private int fallingMills = 500;
    private float[] accelArray = new float[3];
    /**
     * -1 means no fall is being timed; it is set by a free-fall reading and cleared by clean,
     * showAlert or a later reading above 10.
     */
    private long startTimeFall = -1;
    private long endTimeFall = -1;
    private Update update;
    private int sensitivity = 20;
    WorkingMode workMode = WorkingMode.NOT_WORK;
    private static FallingSensorManager INSTANCE;
    boolean isWorking = false;

    /**
     * Gates every reading: the listener can stay registered but ignores data unless man-down is
     * enabled in Storage or a running meeting uses man-down.
     */
    public boolean isShouldTrack() {
        return Storage.getInstance(context).getMandownEnabled() ||
                (Session.isMeetingRunning && Session.isMeetingWithMandown) ;
    }

    public void clean() {
        startTimeFall = -1;
        endTimeFall = -1;
    }

    public WorkingMode getWorkMode() {
        return workMode;
    }

    public enum WorkingMode {
        NOT_WORK(0),
        ALL_TIME(2);
        private int mode;

        WorkingMode(int m) {
            this.mode = m;
        }

        public static WorkingMode getMode(int modeID) {
            switch (modeID) {
                case 0:
                    return NOT_WORK;
                case 2:
                    return ALL_TIME;
            }
            return NOT_WORK;
        }

        public static int getID(WorkingMode mode) {
            switch (mode) {
                case ALL_TIME:
                    return 2;
            }
            return 0;
        }

    }

    /**
     * Lazily creates the one shared instance; the first call also applies the stored settings,
     * which may start listening at once.
     */
    public static synchronized FallingSensorManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FallingSensorManager(context);
        }
        return INSTANCE;
    }

    private FallingSensorManager(Context context) {
        Log.d("TAGG", " new FallingSensorManager");
        this.context = context.getApplicationContext();
        updateSettings();
    }

    /**
     * Unregisters only when a listener is registered, then clears the references in every case, so
     * a second call is harmless; it always returns true.
     */
    private boolean stopTracking() {
        if (sensorManager != null && fallingEvent != null && isWorking) {
            sensorManager.unregisterListener(fallingEvent);
        }
        isWorking = false;
        sensorManager = null;
        fallingEvent = null;
        return true;
    }

    /**
     * Registers the fall listener on the accelerometer once; while isWorking a repeated call
     * changes nothing.
     */
    private void startTracking() {
        if (isWorking) {
            return;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        fallingEvent = new FallingEvent();
        sensorManager.registerListener(fallingEvent, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        isWorking = true;
    }

    public boolean getStatusTracking() {
        return isWorking;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    /**
     * Resetting startTimeFall first makes the next free fall a new measurement. The wake lock is
     * acquired and released at once: ACQUIRE_CAUSES_WAKEUP turns the screen on and
     * ON_AFTER_RELEASE keeps it on briefly afterwards.
     */
    private void showAlert(Context context) {
        Log.d("TAGG", "showAlert");
        startTimeFall = -1;
        Intent intent = new Intent("com.mm.neopanicguard.neopg.MEETING_TIMER_INTENT");
        intent.putExtra("mandown", true);
        context.sendBroadcast(intent);

        PowerManager.WakeLock screenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "asdasd");
        screenOn.acquire();
        screenOn.release();
    }

    private void sendMessage(String m) {
        Log.d("TAGG", m);
        if (update != null) {
            update.update(m);
        }
    }

    public void updateSettings() {

        workMode = WorkingMode.getMode(Storage.getInstance(context).isFallinEnable());
        // For a stored delay of 1000: 1000*2/1000/9.8 ≈ 0.204, its square root ≈ 0.452, times 900
        // ≈ 406.7, truncated to 406 ms.
        fallingMills = (int) (900.0 * Math.sqrt(Storage.getInstance(context).getFallingDelay() * 2 / 1000 / 9.8));//ms
        sensitivity = Storage.getInstance(context).getSensitivity();
        sendMessage("sendMessage fallingMills = " + fallingMills + " / sensitivity = " + sensitivity);
        if (workMode == WorkingMode.ALL_TIME)
            startTracking();
        else
            stopTracking();
    }


    private class FallingEvent implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }


        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!isShouldTrack()) {
                Log.d("MD","FallingSensorManager - onSensorChanged - SKIP");
                return;
            }
            Log.d("MD"," FallingSensorManager - onSensorChanged - LISTEN");

            System.arraycopy(event.values, 0, accelArray, 0, 3);

            // Magnitude of the acceleration; it is about 9.8 at rest because gravity is included
            // and drops towards 0 in free fall.
            double vector = Math.sqrt(accelArray[0] * accelArray[0] + accelArray[1] * accelArray[1] + accelArray[2] * accelArray[2]);
            // Only starts timing when nothing is being timed, so later low readings in the same
            // drop do not move the start.
            if (vector < 0.8 && startTimeFall == -1) {
                endTimeFall = -1;
                sendMessage("Vector " + " " + vector);
                startTimeFall = System.currentTimeMillis();
                sendMessage("start falling time " + " = " + startTimeFall);
                return;
            }
            // Only the first spike after a start is timed. Start at 1000 ms and impact at 1450 ms
            // gives 450, which alerts when fallingMills is 406 but not at the default 500.
            if (vector > sensitivity && startTimeFall != -1) {
                sendMessage("fall time " + " " + fallingMills);
                sendMessage("Math " + " " + vector);
                if (endTimeFall == -1) {
                    endTimeFall = System.currentTimeMillis();
                    sendMessage(" end Fall Time" + "= " + endTimeFall);
                    if ((endTimeFall - startTimeFall) >= fallingMills) {
                        sendMessage("Final falling time " + " = " + (endTimeFall - startTimeFall));
                        showAlert(context);
                    }
                    return;
                }
            } else if (vector > (sensitivity - (sensitivity / 3)) && startTimeFall != -1) {
                sendMessage(vector + " ");

            }
            // Any reading above 10 while timing cancels the fall, so normal movement after a short
            // dip resets it; the impact reading itself returned above, so a timed impact is
            // cleared by the next reading above 10.
            if (vector > 10 && startTimeFall != -1) {
                sendMessage("start falling time ");
                startTimeFall = -1;
                endTimeFall = -1;

            }


        }
    }

    public interface Update {
        public void update(String message);
    }

}

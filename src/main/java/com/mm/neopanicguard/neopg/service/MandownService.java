/*
 * Watches for a lack of movement and for impacts, and sends a man-down alarm broadcast when either
 * happens. onStartCommand registers an accelerometer listener, then builds a Mandown settings
 * object and a once-a-second countdown seeded with its non-activity timeout (minutes times 60).
 * Broadcasts on the MOVEMENT_EVENT action refill the countdown, and one flagged as an impact
 * raises the alarm at once. An impact or the countdown reaching zero calls startAlarm, which
 * broadcasts once and stops the service; onDestroy then unregisters the receiver and sensor
 * listener and stops the countdown.
 */
package com.mm.neopanicguard.neopg.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.receiver.MandownSensorEvent;

import java.util.Timer;
import java.util.TimerTask;

public class MandownService extends BaseForegroundService {
    private static final String TAG = "MandownService";

    public static final String MEETING_TIMER_INTENT = "com.mm.neopanicguard.neopg.MEETING_TIMER_INTENT";
    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    private static final String MAN_DOWN_PARAM = "MANDOWN_PARAM";

    private MandownTimerTask mandownTimerTask;

    private SensorManager sensorManager;
    private MandownSensorEvent mandownSensorListener;

    private Mandown mandown;

    /**
     * Makes sure repeated onStartCommand calls register the receiver once; onDestroy reads it to
     * decide whether to unregister.
     */
    boolean isMandownShakeEventRegistred = false;

    /**
     * Latches on the first startAlarm, so an impact and a timer expiry arriving together give only
     * one broadcast.
     */
    boolean alarmAlreadyStarted = false;

    private BroadcastReceiver mandownShakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getBooleanExtra("impact", false)) {
                startAlarm();
            } else {
                // Any non-impact movement refills the countdown to the full timeout; a 5-minute
                // timeout resets it to 300 seconds. mandownTimerTask exists here because
                // initMandown creates it right after registering this receiver.
                mandownTimerTask.resetTimer(mandown.nonActivityTimeout * 60);
            }
        }
    };

    private void startAccelerometerTracking() {

        if (sensorManager == null)
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (mandownSensorListener == null) {
            mandownSensorListener = new MandownSensorEvent(getApplicationContext());

        }

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registration happens on every start command; SENSOR_DELAY_UI sets how often readings
        // reach the listener.
        sensorManager.registerListener(mandownSensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);

    }

    private void initMandown() {
        if (!isMandownShakeEventRegistred) {
            ContextCompat.registerReceiver(this, mandownShakeReceiver, new IntentFilter("com.mm.panicguard.MOVEMENT_EVENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
            isMandownShakeEventRegistred = true;
        }

        // Without this, a second start command would leave the earlier Timer thread ticking beside
        // the new one, and both could call startAlarm.
        if (mandownTimerTask != null)
            mandownTimerTask.stopTimer();

        mandown = new Mandown(getApplicationContext());
        // The timeout is held in minutes and the task counts seconds, so 10 minutes becomes 600
        // ticks.
        mandownTimerTask = new MandownTimerTask(mandown.nonActivityTimeout * 60, this);
        mandownTimerTask.startTimer();

    }

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startAccelerometerTracking();
        initMandown();
        // The system will not recreate the service after killing it, so tracking stays off until
        // something starts it again.
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isMandownShakeEventRegistred) {
            unregisterReceiver(mandownShakeReceiver);
        }

        if (sensorManager != null && mandownSensorListener != null) {
            sensorManager.unregisterListener(mandownSensorListener);
        }

        if (mandownTimerTask != null && mandownTimerTask.isRunning()) {
            mandownTimerTask.stopTimer();
            mandownTimerTask = null;
        }
    }

    /**
     * Synchronized because the receiver calls it on the main thread and the countdown calls it on
     * its Timer thread.
     */
    protected synchronized void startAlarm() {
        if (alarmAlreadyStarted)
            return;

        alarmAlreadyStarted = true;

        Intent alert = new Intent(MEETING_TIMER_INTENT);
        alert.putExtra("mandown", true);
        sendBroadcast(alert);

        // Stopping the service runs onDestroy, which releases the receiver, the sensor listener
        // and the timer.
        stopSelf();


    }


    private class MandownTimerTask extends TimerTask {

        private Timer mTimer;

        private int seconds;

        private Context mContext;

        private volatile boolean mIsRunning;

        private MandownTimerTask(int seconds, Context context) {
            this.seconds = seconds;
            this.mContext = context;
            mTimer = new Timer();
        }

        public void startTimer() {
            // Runs immediately and then every 1000 ms, so seconds drops by about one per second.
            mTimer.scheduleAtFixedRate(this, 0, 1000);
            mIsRunning = true;
        }

        public void stopTimer() {
            mIsRunning = false;
            this.cancel();
            mTimer.cancel();
        }

        public synchronized void resetTimer(int seconds) {
            this.seconds = seconds;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public synchronized void run() {

            // While non-movement detection or the stored man-down setting is off, ticks return
            // before counting, so the countdown pauses rather than expiring.
            if (!mandown.nonmovementEnabled) return;

            if (!Storage.getInstance(Session.context).getMandownEnabled()) return;

            seconds--;

            Log.d("MD", "MeetingTimerService: ==== mandown seconds tick:" + seconds);

            // Cancelling the task stops further ticks while a meeting with man-down enabled is
            // running; the Timer and mIsRunning are left as they are.
            if (Session.isMeetingRunning && Storage.getInstance(mContext).getMandownEnabled()) {
                this.cancel();
            }

            // Starting from 300, the 300th counted tick reaches exactly zero and raises the alarm
            // once, after the timer is stopped.
            if (seconds == 0) {
                stopTimer();
                startAlarm();
            }
        }

    }
}

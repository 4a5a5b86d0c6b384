/*
 * Runs a meeting countdown, optionally paired with a man-down (no movement) countdown, and raises
 * an alarm when either expires. A "start" command reads hours, minutes and the man-down flag,
 * starts the meeting timer, registers accelerometer listeners and, with man-down on, starts the
 * inactivity timer and a movement receiver; "update" adds minutes and "updateMandown" reloads the
 * Mandown settings. Each second the meeting task broadcasts the time left as hh:mm:ss and warns by
 * vibration, beep or notification near the end. Expiry of either task, or an impact broadcast,
 * calls startAlarm, which notifies, broadcasts once and stops the service; onDestroy clears
 * Session.isMeetingRunning and releases listeners and timers.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.DeterrentAlertActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.receiver.ImpactSensorEvent;
import com.mm.neopanicguard.neopg.receiver.MandownSensorEvent;
import com.mm.neopanicguard.neopg.util.Utils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingTimerService extends BaseForegroundService {
    private static final String TAG = "MeetingTimerService";

    public static final String MEETING_TIMER_INTENT = "com.mm.neopanicguard.neopg.MEETING_TIMER_INTENT";
    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    private static final String MAN_DOWN_PARAM = "MANDOWN_PARAM";

    /**
     * Zero-padded hours, minutes and seconds, used by sendSeconds for the broadcast time text.
     */
    private static final String timerString = "%02d:%02d:%02d";

    /**
     * The one-minute warning and the expiry alarm share this id, so the alarm replaces the warning
     * and removeNotification clears whichever is shown.
     */
    static int NOTIFICATION_ID = 33;


    private MeetingTimerTask meetingTimerTask;

    private MandownTimerTask mandownTimerTask;

    private SensorManager sensorManager;
    private ImpactSensorEvent impactListener;
    private MandownSensorEvent mandownSensorListener;

    private Mandown mandown;

    boolean isMandownShakeEventRegistred = false;

    boolean alarmAlreadyStarted = false;

    /**
     * Set only by the "start" command; the man-down flag also gates the impact listener, the
     * inactivity timer and movement resets.
     */
    int hourParam;
    int minuteParam;
    boolean mandownFlag;

    private BroadcastReceiver mandownShakeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data.getBooleanExtra("impact", false)) {
                startAlarm(true);
            } else if (mandownFlag) {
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
        sensorManager.registerListener(mandownSensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);

        // Only man-down meetings get the impact listener. On a repeat start it is reused after
        // reloading its sensitivity, and its alert stops the service, which runs onDestroy.
        if (mandownFlag) {
            if (impactListener == null) {
                impactListener = new ImpactSensorEvent(getApplicationContext());
                impactListener.setOnAlertListener(new ImpactSensorEvent.OnAlertListener() {
                    @Override
                    public void alertRaised() {
                        stopSelf();
                    }
                });
            } else impactListener.updateSENSITIVITY();

            Sensor impactSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(impactListener, impactSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void initMandown() {
        // Without man-down no receiver or inactivity timer is set up, and onDestroy skips
        // unregistering because the flag stays false.
        if (!mandownFlag)
            return;

        if (!isMandownShakeEventRegistred) {
            ContextCompat.registerReceiver(this, mandownShakeReceiver, new IntentFilter("com.mm.panicguard.MOVEMENT_EVENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
            isMandownShakeEventRegistred = true;
        }


        mandown = new Mandown(getApplicationContext());
        // The timeout is in minutes, so 5 minutes becomes a 300-tick countdown.
        mandownTimerTask = new MandownTimerTask(mandown.nonActivityTimeout * 60);
        mandownTimerTask.startTimer();
    }

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void updTimer(int mins) {
        // Needs meetingTimerTask from an earlier "start". An extension that would push the
        // remaining time past 86400 seconds is ignored: 86000 left plus 10 minutes gives 86600 and
        // is dropped, while a total of exactly 86400 is accepted.
        int sec = meetingTimerTask.seconds + (mins * 60);

        // 1 day
        if (sec > 86400) return;

        meetingTimerTask.addTime(mins * 60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String mode = extras.getString("mode");
            switch (mode) {
                case "start":
                    // Defaults leave a 0-hour, 0-minute meeting and no man-down if the extras are
                    // absent.
                    mandownFlag = extras.getBoolean(MAN_DOWN_PARAM, false);
                    hourParam = extras.getInt(HOUR_PARAM, 0);
                    minuteParam = extras.getInt(MINUTE_PARAM, 0);
                    createTimer();
                    startAccelerometerTracking();
                    initMandown();
                    break;
                case "update":
                    // Reloading the settings lets the inactivity task see the current
                    // nonmovementEnabled value on its next tick.
                    mandown = new Mandown(getApplicationContext());
                    updTimer(extras.getInt("mins", 0));
                    break;
                case "updateMandown":
                    mandown = new Mandown(getApplicationContext());
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void createTimer() {
        // For 1 hour 30 minutes this gives 90 minutes and a 5400-second countdown.
        int minutes = hourParam * 60 + minuteParam;

        meetingTimerTask = new MeetingTimerTask(minutes * 60);
        // Set before the task starts because each meeting tick cancels itself when this is false.
        Session.isMeetingRunning = true;
        meetingTimerTask.startTimer();
        Session.isMeetingWithMandown = mandownFlag;

        // Marks the meeting half of a journey meeting only when a journey is already running.
        if (Session.isJourneyMeetingRunning_Journey)
            Session.isJourneyMeetingRunning_Meeting = true;
    }

    private void sendSeconds(int seconds) {
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as 01:02:05;
        // Locale.ENGLISH keeps the digits ASCII.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        String timeString = String.format(Locale.ENGLISH, timerString, hours, minutes, secs);

        Intent alert = new Intent("com.mm.neopanicguard.neopg.MEETING_INTENT");
        alert.putExtra("time", timeString);
        alert.putExtra("seconds", seconds);
        sendBroadcast(alert);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isMandownShakeEventRegistred) {
            unregisterReceiver(mandownShakeReceiver);
        }

        if (impactListener != null) {
            sensorManager.unregisterListener(impactListener);
            impactListener = null;
        }

        if (mandownSensorListener != null) {
            sensorManager.unregisterListener(mandownSensorListener);
        }

        // Cleared before the tasks are stopped so that any tick still in progress sees the meeting
        // as over.
        Session.isMeetingRunning = false;

        if (meetingTimerTask != null && meetingTimerTask.isRunning()) {
            meetingTimerTask.stopTimer();
            meetingTimerTask = null;
        }

        if (mandownTimerTask != null && mandownTimerTask.isRunning()) {
            mandownTimerTask.stopTimer();
            mandownTimerTask = null;
        }
    }

    /**
     * tagged is true for man-down causes (impact or inactivity) and false for plain meeting
     * expiry; receivers get it as the "mandown" extra.
     */
    protected synchronized void startAlarm(boolean tagged) {
        if (alarmAlreadyStarted)
            return;

        alarmAlreadyStarted = true;
        // The deterrent profile decides whether the notification's tap intent carries the
        // from_notification extra.
        boolean deterrent = Session.PROFILE_CURRENT.equals("deterrent");

        triggerAlarmNotification(getString(R.string.app_name), getString(R.string.meeting_time_expired), deterrent);

        Intent alarm = new Intent(MEETING_TIMER_INTENT);
        alarm.putExtra("mandown", tagged);
        sendBroadcast(alarm);

        stopSelf();

    }

    /**
     * Builds the "start" command; it targets MeetingTimerService_ rather than this class, and
     * onStartCommand reads these same keys back.
     */
    public static Intent newTimerService(Context context, int hours, int minutes, boolean mandownIsEnabled) {
        Intent i = new Intent(context, MeetingTimerService_.class);
        i.putExtra("mode", "start");
        i.putExtra(HOUR_PARAM, hours);
        i.putExtra(MINUTE_PARAM, minutes);
        i.putExtra(MAN_DOWN_PARAM, mandownIsEnabled);
        return i;
    }

    public static void removeNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void triggerNotification(String title, String message) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "com.panicguard.channel")
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(title)
                        .setContentText(message);


        builder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689476"));
        builder.setVibrate(new long[]{300, 500, 300});

        // Tapping the warning opens ActionActivity through a task stack built for it.
        Intent resultIntent = ActionActivity.newIntent(getApplicationContext(), false, false, false, true);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void triggerAlarmNotification(String title, String message, boolean deterrent) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "com.panicguard.channel")
                        .setSmallIcon(R.drawable.ic_action_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message));


        builder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131689476"));
        builder.setVibrate(new long[]{300, 500, 300});


        Intent resultIntent = new Intent(getApplicationContext(), DeterrentAlertActivity_.class);
        if (!deterrent) {
            resultIntent.putExtra("from_notification", true);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        // The alarm notification is dismissed when tapped, and the tap opens
        // DeterrentAlertActivity_.
        builder.setAutoCancel(true);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    private class MeetingTimerTask extends TimerTask {
        private boolean isAbove2MinutesTask = false;
        private boolean isMinuteTask = false;
        private Timer mTimer;
        private int seconds;
        private volatile boolean mIsRunning;

        private MeetingTimerTask(int seconds) {
            // Only meetings of two minutes or more get the 60-second warning, and only meetings of
            // exactly one minute get the 30-second buzz; a 90-second meeting gets neither.
            if (seconds >= 120)
                isAbove2MinutesTask = true;

            if (seconds == 60)
                isMinuteTask = true;

            mTimer = new Timer();
            this.seconds = seconds;
        }

        public void startTimer() {
            mTimer.scheduleAtFixedRate(this, 0, 1000);
            mIsRunning = true;
        }

        public void stopTimer() {
            mIsRunning = false;
            this.cancel();
            mTimer.cancel();
        }

        public synchronized void addTime(int seconds) {
            this.seconds += seconds;
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        @Override
        public synchronized void run() {
            // Decremented before anything is sent, so the first tick at time zero already reports
            // one second less than the total.
            seconds--;

            if (!Session.isMeetingRunning) {
                this.cancel();
            }

            Log.d("MD", "MeetingTimerTask - onSensorChanged - LISTEN");

            String msg = "";

            Context contect = getApplicationContext();

            // At 60 seconds left, longer meetings get a notification built from the
            // meeting_time_expires string, with {seconds} replaced by 60, plus a 2-second
            // vibration and a beep.
            if ((seconds == 60) && isAbove2MinutesTask) {
                msg = getString(R.string.meeting_time_expires).replace("{seconds}", String.valueOf(60));
                triggerNotification(getResources().getString(R.string.app_name), msg);
                Vibrator v = (Vibrator) contect.getSystemService(VIBRATOR_SERVICE);
                v.vibrate(2000);
                Utils.playBeep(contect);
            }

            if ((seconds == 30) && isMinuteTask) {
                Vibrator v = (Vibrator) contect.getSystemService(VIBRATOR_SERVICE);
                v.vibrate(2000);
                Utils.playBeep(contect);
            }

            // At zero the alarm runs before the timer stops, and no final time broadcast goes out.
            if (seconds == 0) {
                startAlarm(false);
                stopTimer();
            } else {
                sendSeconds(seconds);
            }

        }
    }


    private class MandownTimerTask extends TimerTask {

        private Timer mTimer;

        private int seconds;

        private volatile boolean mIsRunning;

        private MandownTimerTask(int seconds) {
            this.seconds = seconds;
            mTimer = new Timer();
        }

        public void startTimer() {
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

            // Ticks pause while non-movement detection is off, or while neither the meeting's
            // man-down setting nor the stored setting is on.
            if (!mandown.nonmovementEnabled) return;

            if (!Mandown.hasMandownInMeeting() && !Storage.getInstance(MeetingTimerService.this).getMandownEnabled())
                return;

            Log.d("MD", "MandownTimerTask - run");
            seconds--;

            // Once the meeting has ended, this task cancels itself so the inactivity countdown no
            // longer runs.
            if (!Session.isMeetingRunning) {
                this.cancel();
            }

            if (seconds == 0) {
                stopTimer();
                startAlarm(true);
            }
        }

    }
}

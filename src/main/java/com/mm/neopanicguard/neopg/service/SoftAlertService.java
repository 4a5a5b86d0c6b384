/*
 * Runs as a foreground service that watches volume-change broadcasts and treats a run of evenly
 * spaced volume presses as a silent alert. onStartCommand starts a looping raw audio clip and
 * registers the receiver once; onDestroy stops the player and unregisters. The receiver times the
 * gaps between broadcasts and counts presses while a login has succeeded and the app is tracking.
 * On the fifth counted press it switches to a test or real alarm and vibrates.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.Utils;

import org.androidannotations.annotations.EService;

@EService
public class SoftAlertService
        extends BaseForegroundService {

    /**
     * Guards start and stop so the player is created once and released only after it was started.
     */
    private boolean isEmptyMp3Playing = false;

    MediaPlayer playEmpyMp3toSoftAlert;
    public void startPlaySoftAlarmMusic() {
        if (isEmptyMp3Playing) {
            return ;
        }
        // else
        isEmptyMp3Playing = true;
        // The player loops for as long as the service runs and is released in
        // stopPlaySoftAlarmMusic.
        playEmpyMp3toSoftAlert = MediaPlayer.create(this, R.raw.empymp3);
        playEmpyMp3toSoftAlert.start();
        playEmpyMp3toSoftAlert.setLooping(true);
    }
    private void stopPlaySoftAlarmMusic() {
        if (!isEmptyMp3Playing) {
            return ;
        }
        // else
        isEmptyMp3Playing = false;
        playEmpyMp3toSoftAlert.stop();
        playEmpyMp3toSoftAlert.release();
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop playing the mp3
        stopPlaySoftAlarmMusic();

        // Unregisters only if registered, since unregisterReceiver throws IllegalArgumentException
        // for an unknown receiver.
        if (isReceiverRegistred) {
            unregisterReceiver(softAlertReceiver);
            isReceiverRegistred = false;
        }

    }

    private SoftAlertReceiver softAlertReceiver;
    private class SoftAlertReceiver extends BroadcastReceiver {
        /**
         * The alert fires on the press seen when tapCount already equals TAPS_COUNT - 1, which is
         * 4.
         */
        private final int TAPS_COUNT = 5;

        private int tapCount = 0;
        /**
         * Time of the previous volume broadcast; 0 until the first one, which only starts timing
         * and is never counted.
         */
        private long lastTime = 0;
        private long lastStep = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Presses are ignored until a login response exists and reports success.
            if (com.mm.neopanicguard.neopg.cache.Session.getInstance().getLoginResponse() != null &&
                    com.mm.neopanicguard.neopg.cache.Session.getInstance().getLoginResponse().isSuccess()) {
                long lastStep = 0;
                long currentTime = System.currentTimeMillis();
                if (lastTime == 0) {
                    lastTime = currentTime;
                } else {
                    lastStep = currentTime - lastTime;
                    // Gaps under 100 ms are logged as a long press and not counted, gaps over 10 s
                    // restart the count, and anything from 100 ms to 10 s is counted. Example:
                    // broadcasts at 0, 500, 1000, 1500, 2000 and 2500 ms are counted from 500 to
                    // 2000, and the one at 2500 raises the alert.
                    if (lastStep < 100) {
                        Log.d("SOFT_ALERT", "LONGPRESS");
                    } else {
                        Log.d("SOFT_ALERT", "SHORTPRESS");
                        if (lastStep > 10000L) {
                            Log.d("SOFT_ALERT", "PAUSE");
                            tapCount = 0;
                        } else {
                            letsCheckAlert(context);
                        }
                    }
                    this.lastStep = lastStep;
                    // lastTime advances on every broadcast, including uncounted ones, so each gap
                    // is measured from the latest broadcast.
                    lastTime = currentTime;
                }
            }
        }

        private void letsCheckAlert(Context context) {
            // Presses outside the tracking state neither count nor reset the counter.
            if (com.mm.neopanicguard.neopg.cache.Session.appState != com.mm.neopanicguard.neopg.Storage.AppState.TRACK) {
                return;
            }

            if (tapCount == TAPS_COUNT-1) {
                showAlert(context);

                // A 300 ms vibration follows the alert, then counting restarts from zero.
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(300);

                tapCount = 0;
            } else {
                tapCount++;
            }
        }

        private void showAlert(Context context) {
            // During a test commence period, enters TEST_ALARM and opens the alarm screen as a
            // test; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
            if (TestAlertCommence.getInstance().getCommencePeriodLeft(context) > 0) {
                com.mm.neopanicguard.neopg.cache.Session.appState = com.mm.neopanicguard.neopg.Storage.AppState.TEST_ALARM;
                Intent dialogIntent = new Intent(context, AlarmActivity_.class);
                dialogIntent.putExtra("isTestAlarm", true);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
                return;
            }

            // Real alerts switch from TRACK to ALARM and start the profile's response with the
            // Stealth trigger type.
            if (com.mm.neopanicguard.neopg.cache.Session.appState == com.mm.neopanicguard.neopg.Storage.AppState.TRACK) {
                com.mm.neopanicguard.neopg.cache.Session.appState = com.mm.neopanicguard.neopg.Storage.AppState.ALARM;

                if (com.mm.neopanicguard.neopg.cache.Session.PROFILE_CURRENT.equals("deterrent")) {
                    Utils.startDeterrent(context, com.mm.neopanicguard.neopg.Storage.TriggerType.Stealth);
                }
                if (com.mm.neopanicguard.neopg.cache.Session.PROFILE_CURRENT.equals("personal")) {
                    Utils.startPersonalStealth(context, com.mm.neopanicguard.neopg.Storage.TriggerType.Stealth);
                }
                if (com.mm.neopanicguard.neopg.cache.Session.PROFILE_CURRENT.equals("stealth")) {
                    Utils.startPersonalStealth(context, com.mm.neopanicguard.neopg.Storage.TriggerType.Stealth);
                }
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // start playing the mp3
        startPlaySoftAlarmMusic();

        // The receiver is created and registered only once, however many start commands arrive.
        if (!isReceiverRegistred) {
            softAlertReceiver = new SoftAlertReceiver();
            registerReceiver(softAlertReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
            isReceiverRegistred = true;
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private boolean isReceiverRegistred = false;
}

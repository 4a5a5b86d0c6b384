/*
 * Gives a periodic vibration heartbeat. A start command without stopPulse set starts a Timer that
 * plays the pattern every 4 seconds under a partial wake lock, so it keeps going with the screen
 * off; stopPulse true or a null intent cancels the timer and releases the lock. isstart keeps
 * repeated start commands from creating a second timer or lock.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatService extends BaseForegroundService {
    Timer hearbeat;
    Vibrator v;
    TimerTask timerTask;
    /**
     * Vibrate pattern in milliseconds, alternating off and on: wait 300, buzz 30, wait 100, buzz
     * 30, wait 300.
     */
    long[] pattern = new long[]{300, 30, 100, 30, 300};
    private PowerManager.WakeLock wakeLockService;

    public HeartbeatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    boolean isstart = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        if (intent != null && !intent.getBooleanExtra("stopPulse", false))
        {
            if (!isstart) {
                wakeLockService = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeaconWakeLock");
                wakeLockService.acquire();

                isstart = true;
                hearbeat = new Timer();
                v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        v.vibrate(pattern, -1);
                    }
                };
                hearbeat.schedule(timerTask, 4000, 4000);
            }
            // Sticky: a restart after the process is killed arrives with a null intent, which the
            // stop branch below handles.
            return Service.START_STICKY;
        }
        isstart = false;
        if(hearbeat!=null) {
            hearbeat.cancel();
            hearbeat = null;
            timerTask.cancel();
            timerTask=null;
        }
        // release throws if the lock is no longer held, for example after a second stop command,
        // hence the catch.
        try {
            if (wakeLockService != null) wakeLockService.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Service.START_NOT_STICKY;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hearbeat != null) hearbeat.cancel();
        try {
            if (wakeLockService != null) wakeLockService.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

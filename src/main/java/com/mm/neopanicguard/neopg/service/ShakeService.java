/*
 * Runs as a foreground service that turns a sustained shake into an alarm. Shake broadcasts start
 * a fast timer that raises a shared progress counter, and once shaking pauses a slower timer
 * drains it. onStartCommand reads the current profile's shake length to set the timer period, then
 * registers the accelerometer listener and the shake receiver; onDestroy undoes both and releases
 * the wake lock taken in onCreate. When progress passes 360, the alert path picks a test alarm, a
 * profile-specific start or a plain alarm from Session state. Two Timer threads and the receiver
 * all touch the progress fields, so their changes go through code synchronized on the service.
 */
package com.mm.neopanicguard.neopg.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.BaseAlertActivity;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.receiver.BackgroundSensorEventListener;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.Utils;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.rest.RestService;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@EService
public class ShakeService
        extends BaseForegroundService {
    /**
     * Time of the latest shake broadcast; the timer treats a gap over 400 ms since this as the end
     * of the shake. It is volatile because the receiver writes it and Timer threads read it.
     */
    volatile long lastTimeStamp = 0;
    /**
     * True while a shake burst is in progress; it stops a second increment timer from starting for
     * the same burst, and the timer clears it when broadcasts stop.
     */
    volatile boolean isShake = false;
    protected BroadcastReceiver mShakeEventReceiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Shake broadcasts are ignored entirely unless this flag is set.
                    if (BaseAlertActivity.TRACK_SHAKE_SERVICE) {
                        lastTimeStamp = Calendar.getInstance().getTimeInMillis();

                        // Only the first broadcast of a burst starts the increment timer; later
                        // ones just refresh lastTimeStamp and keep that timer alive.
                        if (!isShake) {
                            isShake = true;
                            lastTimeStamp = Calendar.getInstance().getTimeInMillis();
                            startTimer();
                        }
                        long milliseconds = Calendar.getInstance().getTimeInMillis() - lastTimeStamp;
                        if (milliseconds > 400) {
                            isShake = false;
                        }
                    }
                }

            };
    @RestService ServerApiAction apiAction;
    /**
     * Counts up toward 360 while shaking and back down to 0 afterwards; it changes only through
     * the synchronized increment and decrement methods.
     */
    int progress = 0;
    /**
     * Increment timer period in milliseconds, set in onStartCommand from the shake length.
     */
    int step = 1;
    /**
     * Amount removed from progress on each drain tick; it grows by one every eleven ticks, so a
     * long pause drains faster.
     */
    int acceleration = 0;
    /**
     * Drain ticks left before acceleration grows again; reset to 10.
     */
    int stepsToIncress = 10;
    protected BackgroundSensorEventListener sensorListener;
    protected SensorManager mSensorManager;
    private PowerManager.WakeLock wakeLockService;

    /**
     * Most recently constructed service, returned by getInstance; null until the first one is
     * created.
     */
    static ShakeService instance;

    public ShakeService() {
        instance = this;
    }

    public static ShakeService getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the wake lock acquired in onCreate so the CPU may sleep again.
        wakeLockService.release();

        stopAccelerometerTracking();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Make service run in foreground by adding a persistent notification
        startForeground(CheckGPSUtils.PERSISTANT_NOTIFICATION_ID, CheckGPSUtils.addPersistantNotification(true, this));

        final PowerManager pm =
                (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so sensor and timer work
        // continues.
        wakeLockService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BeaconWakeLock");
        wakeLockService.acquire();

        RootUrlUtils urlUtils = new RootUrlUtils(this);
        apiAction.setRootUrl(urlUtils.getRootUrl());
    }

    protected SharedPreferences getProfilePreference(String profile) {
        return getApplicationContext().getSharedPreferences(profile + "_profile", Context.MODE_PRIVATE);
    }

    /**
     * Looks up a string resource named by the profile prefix plus the setting, for example
     * p_shake_length for the personal profile. If no such resource exists, getIdentifier returns 0
     * and getString throws Resources.NotFoundException.
     */
    private String getDefaultStringSetting(String profile, String setting) {
        int resId = Session.unwrappedContext.getResources()
                .getIdentifier(this.getPrefix(profile, setting), "string", this.getPackageName());
        return Session.context.getResources().getString(resId);
    }

    /**
     * Prefixes the setting with p_, d_ or s_ for the personal, deterrent and stealth profiles; any
     * other profile leaves it unchanged.
     */
    private String getPrefix(String profile, String setting) {
        if (profile.equals("personal")) {
            setting = "p_" + setting;
        }
        if (profile.equals("deterrent")) {
            setting = "d_" + setting;
        }
        if (profile.equals("stealth")) {
            setting = "s_" + setting;
        }
        return setting;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String profile = Storage.getInstance(getApplicationContext()).getProfile();
        SharedPreferences sharedPrefrence = getProfilePreference(profile);
        // The default is resolved before getString runs, so the resource must exist even when the
        // preference is already stored.
        String shakeLength =
                sharedPrefrence.getString("shake_length", getDefaultStringSetting(profile, "shake_length"));

        // timer period so that 360 progress steps span the configured shake length
        int shakeLengthInt = Integer.parseInt(shakeLength);
        // Example: a shake length of 2 gives 3000 ms, so step is 3000 / 360 = 8 ms and progress
        // passes 360 after 361 ticks, about 2.9 seconds of continuous shaking. A non-numeric value
        // makes parseInt throw NumberFormatException, and a length of -1 or less gives a step
        // Timer.schedule rejects.
        int milliseconds = (1 + shakeLengthInt) * 1000;
        int milliStep = milliseconds / 360;
        step = milliStep;

        startAccelerometerTracking();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read, so a null redelivery does no harm.
        return Service.START_STICKY;
    }

    protected void startAccelerometerTracking() {
        // Listener and sensor manager are created once and reused across repeated start commands.
        if (sensorListener == null) {
            sensorListener = new BackgroundSensorEventListener(this);
        }
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        }
        Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(
                sensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        // Shake events arrive as broadcasts with this action. The flag set next lets
        // stopAccelerometerTracking unregister only what was registered, since unregistering an
        // unknown receiver throws IllegalArgumentException.
        registerReceiver(mShakeEventReceiver, new IntentFilter("com.mm.panicguard.SHAKE_EVENT"));
        isShakeEventReceiver = true;
    }

    private synchronized void incrementProgress() {
        // Progress grows only while shake-to-activate is on for the profile or the app is outside
        // the tracking state.
        if (Session.PROFILE_SHAKE_TO_ACTIVATE || Session.appState != Storage.AppState.TRACK) {
            progress++;
            Log.d("PANIC_PANIC", "UP " + progress);

            // Fires on the tick that takes progress to 361, then restarts counting from 0 so a
            // continuing shake can trigger again.
            if (progress > 360) {
                progress = 359;
                showAlert(getApplicationContext());
                progress = 0;
            }
        }
    }

    /**
     * Clamps at zero and returns true once progress is fully drained, which tells the drain timer
     * to stop.
     */
    public synchronized boolean decrementProgress(int boost) {
        progress -= boost;
        Log.d("PANIC_PANIC", "DW " + progress);

        if (progress <= 0) {
            progress = 0;
            return true;
        }
        return false;
    }

    protected void startTimer() {
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Each tick raises progress by one; the first tick that sees the shake
                        // ended hands over to the drain timer and cancels this one.
                        incrementProgress();

                        if (isShake == false) {
                            revertProgress();
                            timer.cancel();
                        }

                        // isShake is cleared here, after the check above, so the handover happens
                        // one tick after a 400 ms gap is seen.
                        long milliseconds = Calendar.getInstance().getTimeInMillis() - lastTimeStamp;

                        if (milliseconds > 400) {
                            isShake = false;
                        }
                    }
                },
                step,
                step);
    }

    protected void revertProgress() {
        // Starts 400 ms after the shake ends and ticks every 10 ms. With acceleration at 0, the
        // first eleven ticks remove nothing, the next eleven remove 1 each, then 2 each, and so on
        // until progress reaches 0.
        final Timer timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Locks the service so acceleration, stepsToIncress and progress change as
                        // one step against incrementProgress.
                        synchronized (ShakeService.this) {
                            boolean stop = decrementProgress(acceleration);
                            if (stop) {
                                timer.cancel();

                                acceleration = 0;
                                stepsToIncress = 10;
                            }
                            // A new shake cancels the drain and resets its speed, leaving progress
                            // where it was so the increment timer continues from there.
                            if (isShake) {
                                acceleration = 0;
                                stepsToIncress = 10;
                                timer.cancel();
                            }
                            if (stepsToIncress > 0) {
                                stepsToIncress--;
                            } else {
                                acceleration++;
                                stepsToIncress = 10;
                            }
                        }
                    }
                },
                400,
                10);
    }

    protected void stopAccelerometerTracking() {
        // The sensor listener is unregistered only inside this block, so it stays attached if the
        // receiver was never registered.
        if (mShakeEventReceiver != null && isShakeEventReceiver == true) {
            unregisterReceiver(mShakeEventReceiver);
            isShakeEventReceiver = false;

            if (mSensorManager != null) {
                mSensorManager.unregisterListener(sensorListener);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    boolean isShakeEventReceiver = false;

    private void showAlert(Context context) {
        // During a test commence period the alarm starts in test mode, and no state change or
        // event is sent.
        if (TestAlertCommence.getInstance().getCommencePeriodLeft(context) > 0) {
            Utils.startAlarm(this, true);
            return;
        }

        // From tracking, the state switches to ALARM, a shake trigger is reported to the server
        // and the profile's response starts; personal and stealth share the same start call.
        if (Session.appState == Storage.AppState.TRACK) {
            Session.appState = Storage.AppState.ALARM;

            Utils.sendEvent(apiAction, Session.appState, Storage.TriggerType.Shake.value);

            if (Session.PROFILE_CURRENT.equals("deterrent")) {
                Utils.startDeterrent(this, null, false);
            }
            if (Session.PROFILE_CURRENT.equals("personal")) {
                Utils.startPersonalStealth(this, null, false);
            }
            if (Session.PROFILE_CURRENT.equals("stealth")) {
                Utils.startPersonalStealth(this, null, false);
            }
        } else {
            // Outside tracking, only an alarm is started, and only if the profile enables it.
            if (Session.PROFILE_ALARM) {
                Utils.startAlarm(this, false);
            }
        }
    }
}

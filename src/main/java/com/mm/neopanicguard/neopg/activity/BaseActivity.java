/*
 * Shared base for the app's screens. On resume it records itself as the last active activity,
 * reloads the chosen alarm profile into Session and listens for shake broadcasts; on pause it
 * stops listening. Shake broadcasts drive the progress wheel through two timers: startTimer fills
 * it while broadcasts keep arriving and revertProgress drains it once they stop, both sharing
 * isShake, lastTimeStamp and the acceleration fields. Alert broadcasts from the app-state and
 * time-over receivers funnel into stateChanged, which opens the alert screen. The remaining
 * helpers are called by subclasses: guarded dialogs, network, GPS and storage checks, auto-login
 * flags, and start and stop calls for the location, shake, man-down, heartbeat and meeting
 * services.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.ThreadExceptionHandler;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.service.HeartbeatService;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.service.MandownService;
import com.mm.neopanicguard.neopg.service.MeetingTimerService;
import com.mm.neopanicguard.neopg.service.ShakeService_;
import com.mm.neopanicguard.neopg.service.SoftAlertService_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of the older screens: injected helpers and bound progress views (see BaseActivity_), the
 * shake progress wheel, dialogs, the PIN and "are you safe" screens, and the start and stop of the
 * app's background services.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements NewPinCodeFragment.OnPinEnterListener, NewAreYouSafeNowDialog.OnUserAnswerListener {

    /**
     * Set in onResume and cleared in onDestroy only while it still points to this activity; the
     * app-state receiver uses it so that only one live screen reacts to an alert broadcast.
     */
    public static BaseActivity lastActiveActivity;
    /**
     * Static, so it reflects the most recent resume or pause of any subclass.
     */
    public static boolean isOnBackground = false;

    public ServerApiAction apiAction;
    protected CheckGPSUtils mGpsUtils;
    protected RemoteConfig mRemoteConfig;

    protected RelativeLayout progressLayout;
    protected ProgressWheelWithAlarm shakeProgressWheel;
    protected TextView profileNameTextView;

    protected boolean mAlreadyCalledOnResume = false;
    private boolean shouldUpdateGlobalSettings = true;
    private ProgressDialog progressDialog;

    /**
     * Shared by the shake receiver and both timers, which run on Timer threads; true while shake
     * broadcasts keep arriving less than 400 ms apart.
     */
    boolean isShake = false;
    /**
     * Time in ms of the latest shake broadcast; the fill timer measures the gap from it.
     */
    long lastTimeStamp = 0;
    /**
     * Extra step size passed to decrementProgress; stepsToIncress counts down the ticks until it
     * grows by one.
     */
    private int acceleration = 0;
    private int stepsToIncress = 10;

    /**
     * Shake broadcasts from ShakeService fill the wheel while the phone is shaken; a gap of more
     * than 400 ms ends the shake and the wheel shrinks back.
     */
    private final BroadcastReceiver mShakeEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the layout lacks the wheel views, shake broadcasts are ignored.
            if (progressLayout == null || shakeProgressWheel == null) {
                return;
            }
            // Every broadcast refreshes the timestamp, which keeps the fill timer running; only
            // the first broadcast of a shake run shows the wheel and starts the timer.
            lastTimeStamp = Calendar.getInstance().getTimeInMillis();
            if (!isShake) {
                if (profileNameTextView != null) {
                    // INVISIBLE hides the name while keeping its space in the layout.
                    profileNameTextView.setText(Session.PROFILE_CURRENT);
                    profileNameTextView.setVisibility(View.INVISIBLE);
                }
                progressLayout.setVisibility(View.VISIBLE);
                isShake = true;
                startTimer();
            }
        }
    };

    /**
     * "com.mm.guardme.START_ALERT_" (Utils.startAlert) starts the alert for the current profile.
     */
    private BroadcastReceiver appStateReceiver;

    /**
     * Meeting time over, man-down timeout and fall detection all end in this broadcast.
     */
    private final BroadcastReceiver timeOverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Man-down comes in the "mandown" extra, defaulting to false, and stateChanged turns
            // it into a Mandown trigger.
            stateChanged(intent.getBooleanExtra("mandown", false), Storage.TriggerType.Meeting);
        }
    };
    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which throws IllegalArgumentException.
     */
    private boolean timeOverReceiverRegistered = false;

    public RemoteConfig getRemoteConfig() {
        return mRemoteConfig;
    }

    /**
     * BaseActivity_ makes apiAction before this runs; its calls go to the server of the current prefix.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root URL is read once here, so a later change to what RootUrlUtils returns reaches
        // only activities created afterwards.
        apiAction.setRootUrl(new RootUrlUtils(this).getRootUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastActiveActivity = this;
        isOnBackground = false;
        // When setShouldUpdateGlobalSettings has turned this off, resuming leaves the
        // Session.PROFILE_* values as they are.
        if (shouldUpdateGlobalSettings) {
            updateGlobalAppSettings();
        }
        // Registered here and removed in onPause, so shake broadcasts reach only the screen in
        // front; the receiver is not exported, so broadcasts from other apps are not delivered.
        ContextCompat.registerReceiver(this, mShakeEventReceiver, new IntentFilter("com.mm.panicguard.SHAKE_EVENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnBackground = true;
        unregisterReceiver(mShakeEventReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-state receiver lives for the whole activity, unlike the shake receiver, so it is
        // removed only here.
        if (appStateReceiver != null) {
            unregisterReceiver(appStateReceiver);
            appStateReceiver = null;
        }
        // Cleared only if no other screen has resumed since, so a newer activity keeps its place.
        if (lastActiveActivity == this) {
            lastActiveActivity = null;
        }
    }

    protected void tuneSupportActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * BaseActivity_ calls this after each layout binding; the receiver is registered once.
     */
    protected void addAppStateListener() {
        // Repeat calls keep the first receiver, so one alert broadcast never starts two alerts
        // from the same activity.
        if (appStateReceiver != null) {
            return;
        }
        appStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With several screens alive, only the last resumed one handles the broadcast, or
                // any of them when none is recorded; man-down comes in the "md" extra.
                if (lastActiveActivity == null || lastActiveActivity == BaseActivity.this) {
                    stateChanged(intent.getBooleanExtra("md", false), Storage.TriggerType.Journey);
                }
            }
        };
        ContextCompat.registerReceiver(this, appStateReceiver, new IntentFilter("com.mm.guardme.START_ALERT_"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Starts the alert screen of the current profile; a man-down alert is flagged in the session.
     */
    public void stateChanged(boolean isManDown, Storage.TriggerType triggerType) {
        // The flag is written before the alert screen is started, so that screen can read it.
        Session.MANDOWN_FLAG = isManDown;
        // Man-down wins over the given trigger, e.g. a meeting timeout with mandown true opens a
        // Mandown alert.
        Utils.showAlert(this, isManDown ? Storage.TriggerType.Mandown : triggerType);
    }

    protected void showErrorDialog(String s) {
        // A null title gives a dialog with the message only.
        showErrorDialog(null, s);
    }

    protected void showErrorDialog(String title, String message) {
        // A finishing activity may have no window left to attach a dialog to, so nothing is shown.
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    protected void startTimer() {
        // The step period spreads (shake length + 1) seconds over 360 steps with integer division,
        // e.g. a length of 5 gives 6000 / 360 = 16 ms. The length must keep the period above 0,
        // because Timer.schedule rejects a period of 0 or less.
        final int ticks = ((1 + Session.PROFILE_SHAKE_LENGTH) * 1000) / 360;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (shakeProgressWheel != null) {
                    shakeProgressWheel.incrementProgress();
                }
                // The end is acted on one tick after the gap check below sets isShake to false, so
                // the wheel gets one more step before revertProgress starts and this timer is
                // cancelled.
                if (!isShake) {
                    revertProgress();
                    timer.cancel();
                }
                // More than 400 ms without a broadcast ends the shake, e.g. a last broadcast at
                // 300 ms ends it on the first tick after 700 ms.
                if (Calendar.getInstance().getTimeInMillis() - lastTimeStamp > 400L) {
                    isShake = false;
                }
            }
        }, ticks, ticks);
    }

    /**
     * Shrinks the wheel back, faster every 10 steps, until it is empty or shaking resumes.
     */
    protected void revertProgress() {
        // A new Timer thread for each call waits 400 ms, then ticks every 10 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // decrementProgress returning true ends the drain: the wheel is hidden and the
                // speed-up fields are reset for the next shake.
                if (shakeProgressWheel != null && shakeProgressWheel.decrementProgress(acceleration)) {
                    hideProgrestBar();
                    timer.cancel();
                    acceleration = 0;
                    stepsToIncress = 10;
                }
                // A new shake stops the drain with the wheel partly filled, and the new fill timer
                // started by the receiver takes over from there.
                if (isShake) {
                    acceleration = 0;
                    stepsToIncress = 10;
                    timer.cancel();
                }
                // acceleration rises by one every 11 ticks (10 countdowns, then the bump), about
                // every 110 ms, so the wheel drains faster the longer the drain runs.
                if (stepsToIncress > 0) {
                    stepsToIncress--;
                } else {
                    acceleration++;
                    stepsToIncress = 10;
                }
            }
        }, 400L, 10);
    }

    protected void hideProgrestBar() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    public void showProgressDialog() {
        // One dialog is made on first use and then reused; the user cannot cancel it, so each show
        // needs a matching hideProgressDialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setShouldUpdateGlobalSettings(boolean shouldUpdate) {
        shouldUpdateGlobalSettings = shouldUpdate;
    }

    /**
     * Loads the chosen alarm profile (Storage) and its saved options (EditAlarmProfileActivity's
     * "&lt;profile&gt;_profile" preferences, defaults from the profile's string resources) into the
     * Session.PROFILE_* values the alert code reads.
     */
    public void updateGlobalAppSettings() {
        // Each profile has its own preferences file, e.g. a profile named "home" reads
        // "home_profile" and falls back to string resources such as "h_alarm". The profile name
        // must be non-empty, because its first letter builds the prefix.
        String profile = Storage.getInstance(getApplicationContext()).getProfile();
        Session.PROFILE_CURRENT = profile;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(profile + "_profile", MODE_PRIVATE);
        String prefix = profile.substring(0, 1) + "_";
        boolean slideActivate = prefs.getBoolean("slide_activate", defaultOn(prefix + "slide_activate"));
        Session.PROFILE_ALARM = prefs.getBoolean("alarm", defaultOn(prefix + "alarm"));
        // Shake-to-activate defaults to the opposite of slide activation, so when neither is saved
        // exactly one of the two is on.
        Session.PROFILE_SHAKE_TO_ACTIVATE = prefs.getBoolean("shake_active", !slideActivate);
        Session.PROFILE_PULSE = prefs.getBoolean("pulse", defaultOn(prefix + "pulse"));
        Session.PROFILE_HEARTBEAT = prefs.getBoolean("heartbeat", defaultOn(prefix + "heartbeat"));
        Session.PROFILE_VIDEORECORDING = prefs.getBoolean("video", defaultOn(prefix + "video"));
        Session.USE_FRONT_CAMERA = prefs.getBoolean("use_front_camera", defaultOn(prefix + "use_front_camera"));
        // Soft alert has no resource default and stays off unless it was saved.
        Session.SOFT_ALERT = prefs.getBoolean("soft_alert", false);
        // Numbers are saved as strings; the current Session value is the last fallback, used when
        // there is neither a saved value nor a resource, or when the text is not a number.
        Session.PROFILE_SHAKE_STRENGTH = defaultInt(prefs, "shake_strength", prefix, Session.PROFILE_SHAKE_STRENGTH);
        Session.PROFILE_SHAKE_LENGTH = defaultInt(prefs, "shake_length", prefix, Session.PROFILE_SHAKE_LENGTH);
        Session.PROFILE_TOUCH_AND_HOLD_LENGTH = defaultInt(prefs, "press_and_hold_length", prefix, Session.PROFILE_TOUCH_AND_HOLD_LENGTH);
        Session.PROFILE_NUMBERS_OF_VIDEO = defaultInt(prefs, "video_number", prefix, Session.PROFILE_NUMBERS_OF_VIDEO);
        Session.PROFILE_LENGTH_OF_VIDEO = defaultInt(prefs, "video_length", prefix, Session.PROFILE_LENGTH_OF_VIDEO);
        Session.PROFILE_ALERT_SCREEN_NAME = prefs.getString("fake_desktop", "");
    }

    private boolean defaultOn(String resourceName) {
        // getIdentifier returns 0 for a missing resource, which counts as off; only the exact text
        // "on" turns a default on.
        int id = getResources().getIdentifier(resourceName, "string", getPackageName());
        return id != 0 && "on".equals(getString(id));
    }

    private int defaultInt(SharedPreferences prefs, String key, String prefix, int fallback) {
        int id = getResources().getIdentifier(prefix + key, "string", getPackageName());
        // Lookup order is the saved preference, then the prefixed string resource, then the
        // fallback; e.g. a saved "abc" fails to parse and the fallback is returned.
        String value = prefs.getString(key, id != 0 ? getString(id) : String.valueOf(fallback));
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void callPermissions() {
    }

    public void showPermissionDeniedDialog(int messageId) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.stat_notify_error)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The only button opens this app's page in system settings so the user can
                    // grant the denied permission; setCancelable(false) leaves no other way out.
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                })
                .setCancelable(false)
                .create()
                .show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        // Each check shows its own error dialog before returning false, so callers only need to
        // stop.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            showErrorDialog(getString(R.string.no_data_connectivity));
            return false;
        }
        return true;
    }

    public boolean isLocationaAvalible() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showErrorDialog(getString(R.string.gps_is_off));
            return false;
        }
        return true;
    }

    /**
     * Evidence videos are written to external storage; 50 MB free is asked for.
     */
    public boolean isExternalStorageSpaceAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The L suffix keeps the product a long: 50 × 1024 × 1024 = 52,428,800 bytes.
        if (stat.getAvailableBytes() < 50L * 1024 * 1024) {
            showErrorDialog(getString(R.string.no_storage_space));
            return false;
        }
        return true;
    }

    /**
     * Stores the SIM's own number as the phone login, when the device reports one.
     */
    public void setPhoneNo() {
        // A missing phone permission throws SecurityException, which is swallowed and leaves the
        // stored phone unchanged.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The device may report null or an empty string when the SIM holds no number; then
            // nothing is saved.
            String number = tm != null ? tm.getLine1Number() : null;
            if (number != null && !number.isEmpty()) {
                Storage.getInstance(getApplicationContext()).setPhone(number).save();
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * After a crash (ThreadExceptionHandler's flag) the app starts again from the logged-out
     * screen, which clears the flag.
     */
    public void onCrash() {
        SharedPreferences pref = getSharedPreferences(ThreadExceptionHandler.CRASH_OCCURED_PREFS_NAME, MODE_PRIVATE);
        if (pref.getBoolean(ThreadExceptionHandler.CRASH_OCCURED, false)) {
            Intent intent = new Intent(this, LoggedOutActivity_.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return to
            // the screens open before the crash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public void setAutologin(boolean enableAutologin) {
        final SharedPreferences preferences = getSharedPreferences("auto-login-prefs-name", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but shouldAutoLogin in the same process already
        // sees the new value.
        preferences.edit().putBoolean("auto-login-key-name", enableAutologin).apply();
    }

    public boolean shouldAutoLogin() {
        final SharedPreferences preferences = getSharedPreferences("auto-login-prefs-name", Context.MODE_PRIVATE);
        // Off until setAutologin(true) has been called.
        return preferences.getBoolean("auto-login-key-name", false);
    }

    public void startLocationService() {
        Utils.startLocationListenerService(getApplicationContext());
    }

    public void stopLocationService() {
        stopService(new Intent(this, LocationService_.class));
    }

    public void startLocationServiceWithStopJourney(boolean isStopJourney) {
        // The intent is resolved again against installed services; if not exactly one matches, the
        // result is null and nothing is started.
        Intent intent = createExplicitFromImplicitIntent(this, new Intent(this, LocationService_.class));
        if (intent != null) {
            intent.putExtra("journeyStop", isStopJourney);
            Utils.startForegroundService(getApplicationContext(), intent);
        }
    }

    /**
     * @param inAlert true when called from an alert screen, where shaking escalates the alert
     */
    public void startAccelerometerTracking(boolean inAlert) {
        // Outside an alert, the shake service runs only for profiles with shake-to-activate on.
        if (inAlert || Session.PROFILE_SHAKE_TO_ACTIVATE) {
            Utils.startForegroundService(getApplicationContext(), new Intent(this, ShakeService_.class));
        }
    }

    public void stopAccelerometerTracking() {
        stopShakeService();
    }

    public void stopShakeService() {
        stopService(new Intent(this, ShakeService_.class));
    }

    public void stopSoftAlertSerice() {
        stopService(new Intent(this, SoftAlertService_.class));
    }

    public void startMandownService() {
        Utils.startForegroundService(getApplicationContext(), new Intent(this, MandownService.class));
    }

    public void stopMandownService() {
        stopService(new Intent(this, MandownService.class));
    }

    public void initHearBeat() {
        // initHearBeat and initPulse start the same service behind different profile flags;
        // calling both only delivers a second start request to the running service.
        if (Session.PROFILE_HEARTBEAT) {
            Utils.startForegroundService(getApplicationContext(), new Intent(this, HeartbeatService.class));
        }
    }

    public void initPulse() {
        if (Session.PROFILE_PULSE) {
            Utils.startForegroundService(getApplicationContext(), new Intent(this, HeartbeatService.class));
        }
    }

    public void stopPulse() {
        // Sent as a start request carrying "stopPulse", not as stopService, so the service
        // receives the extra and decides for itself what to stop.
        Utils.startForegroundService(getApplicationContext(), new Intent(this, HeartbeatService.class).putExtra("stopPulse", true));
    }

    public void registerTimeOverReceiver() {
        if (!timeOverReceiverRegistered) {
            ContextCompat.registerReceiver(this, timeOverReceiver, new IntentFilter(MeetingTimerService.MEETING_TIMER_INTENT), ContextCompat.RECEIVER_NOT_EXPORTED);
            timeOverReceiverRegistered = true;
        }
    }

    public void unregisterTimerOverReceiver() {
        if (timeOverReceiverRegistered) {
            unregisterReceiver(timeOverReceiver);
            timeOverReceiverRegistered = false;
        }
    }

    public void showNewAreYouSafeDialog(int mode) {
        showNewAreYouSafeDialog(mode, null);
    }

    public void showNewAreYouSafeDialog(int mode, NewAreYouSafeNowDialog.OnUserAnswerListener listener) {
        NewAreYouSafeNowDialog dialog = NewAreYouSafeNowDialog.newInstance(mode);
        // A null listener is allowed; the one-argument overload passes null.
        dialog.onUserAnswerListener = listener;
        dialog.show(getSupportFragmentManager(), "NewAreYouSafeNowDialog");
    }

    public void showNewPinCodeFragment(int mode) {
        showNewPinCodeFragment(mode, null);
    }

    public void showNewPinCodeFragment(int mode, NewPinCodeFragment.OnPinEnterListener listener) {
        // Test-alarm mode comes from Session.appState, and the stored PIN is handed to the
        // fragment along with the mode.
        NewPinCodeFragment fragment = NewPinCodeFragment.newInstance(mode, Session.appState == Storage.AppState.TEST_ALARM,
                Storage.getInstance(getApplicationContext()).getPin());
        fragment.onPinEnterListener = listener;
        // Added over android.R.id.content with a back-stack entry, so back removes it.
        // commitAllowingStateLoss lets it run after the state is saved, at the cost of the
        // fragment being lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "NewPinCodeFragment")
                .addToBackStack("NewPinCodeFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onPinListener(boolean isDuress, boolean isTestAlarm, int mode) {
    }

    @Override
    public void onUserAnswer(boolean isYesAnswer, int exitMode) {
    }

    /**
     * The toolbar follows the text scale measured on the welcome screen (Session.screenDensityScale).
     */
    protected void changeToolbarHeight() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && Session.screenDensityScale > 0) {
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            // Only fixed heights are scaled, because MATCH_PARENT and WRAP_CONTENT are negative.
            // E.g. 56 px at a scale of 1.25 becomes 70; calling this twice on the same layout
            // scales it twice.
            if (params != null && params.height > 0) {
                params.height = Math.round(params.height * Session.screenDensityScale);
                toolbar.setLayoutParams(params);
            }
        }
    }

    /**
     * Turns an intent into one naming its only matching service, or null when none or several
     * match.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Zero matches and several matches both give null, so callers must handle a missing
        // intent.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);
        // The copy keeps the original's action, data and extras and only adds the component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}

/*
 * Fragment that runs the alarm screen: once its view is created it either counts down from 5 for a
 * test alarm or starts the alarm at once, setting Session.appState, starting the sound and
 * flashing, and listening for video uploads when recording is enabled. While started, it stops the
 * host's accelerometer tracking and tells LocationService_ to track the alarm; on stop, it sends a
 * plain location-update command. Back or cancel opens an are-you-safe dialog; a yes answer shows a
 * PIN fragment, and the PIN result closes a test alert, returns to tracking, or on duress reports
 * a danger alarm and opens LoggedOutActivity_. State is shared with the host activity and the
 * static Session.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.mm.neopanicguard.neopg.video.FlashlightManager;
import com.mm.neopanicguard.neopg.video.RecordingObserver;
import com.mm.neopanicguard.neopg.video.SoundAlarmManager;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.Timer;
import java.util.TimerTask;

@EFragment(R.layout.activity_alarm)
public class AlarmFragment
        extends Fragment
        implements RecordingObserver, NewAreYouSafeNowDialog.OnUserAnswerListener, NewPinCodeFragment.OnPinEnterListener {

    private static final String TAG = "AlarmFragment";

    /**
     * Registered in startPanic only when both video-recording flags are on, and unregistered in
     * onDestroy; each broadcast marks the video line as sent.
     */
    public class VideoUploaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoSendingTextView.setText(
                    getResources().getString(R.string.sent_text)
            );
        }
    }

    /**
     * Read from the "isTestAlarm" argument in onViewCreated and again in initViews; it decides
     * between the countdown and an immediate alarm, and which close path the PIN result takes.
     */
    private boolean isTestAlarm = false;

    @ViewById(R.id.countdown_text)
    TextView countdownText;

    @ViewById(R.id.countdown_container)
    View countDownContainer;

    @ViewById(R.id.avatar_container)
    View animationContainer;

    @ViewById(R.id.surfaceView)
    SurfaceView surfaceView;

    @ViewById(R.id.imageView)
    ImageView imageView;

    @ViewById(R.id.alert_sending_text_view)
    TextView alertSendingTextView;

    @ViewById(R.id.gps_sending_text_view)
    TextView gpsSendingTextView;

    @ViewById(R.id.video_sending_text_view)
    TextView videoSendingTextView;

    TextView video_sending_text_view;

    @ViewById(R.id.video_text_layout)
    LinearLayout video_text_layout;

    @ViewById(R.id.alert_text_view)
    TextView alert_text_view;
    @ViewById(R.id.gps_text_view)
    TextView gps_text_view;
    @ViewById(R.id.video_text_view)
    TextView video_text_view;
    @ViewById(R.id.account_name_text_view)
    TextView account_name_text_view;
    @ViewById(R.id.homescreen_background)
    View screenBg;

    /**
     * Started in initViews from the container's background, so that background must be an
     * animation-list drawable or the cast fails.
     */
    AnimationDrawable bracketsAnimation;

    @Bean
    CameraManager cameraManager;
    @Bean
    FlashlightManager flashlightManager;
    @Bean
    SoundAlarmManager alarmManager;

    VideoUploaderReceiver uploaderReceiver;

    /**
     * Cast in onCreate; later code uses its apiAction, tracking and dialog helpers, so the host
     * must be a BaseActivity.
     */
    BaseActivity parentActivity;

    /**
     * Cancel follows the same path as the back key.
     */
    void showCancelDialog() {
        onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentActivity = (BaseActivity) getActivity();
    }

    /**
     * Resets the status icons each time; the video row is shown only when both the profile and the
     * build allow video recording.
     */
    void redrawIcons() {

        Drawable d;
        d = getResources().getDrawable(R.drawable.ic_alert_sending_icon);
        // Removes any color filter on the drawable so the icon appears in its own colors.
        d.clearColorFilter();
        alert_text_view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        d = getResources().getDrawable(R.drawable.ic_gps_sending_icon);
        d.clearColorFilter();
        gps_text_view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);


        if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING) {
            d = getResources().getDrawable(R.drawable.ic_video_sending_icon);
            d.clearColorFilter();
            video_text_view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            video_text_view.setVisibility(View.VISIBLE);
            video_sending_text_view.setVisibility(View.VISIBLE);
        } else {
            video_text_view.setVisibility(View.GONE);
            video_sending_text_view.setVisibility(View.GONE);
        }


        // The avatar is loaded only if the layout has the image view.
        if (imageView != null) {
            Utils.loadAvatarInto(imageView);
        }
    }

    /**
     * Runs after view binding. With no support action bar it returns before any setup, so no
     * status text, test-alert notice or animation happens.
     */
    @AfterViews
    void initViews() {
        Log.d(TAG, "initViews");

        if (parentActivity.getSupportActionBar() == null) {
            return;
        }

        screenBg.setBackgroundResource(R.drawable.alarm_bg);

        alertSendingTextView.setText(R.string.sending_text);
        gpsSendingTextView.setText(R.string.sending_text);
        videoSendingTextView.setText(R.string.sending_text);

        // Null first or last names are replaced with "" and written back to the session, so later
        // readers see empty text instead of null.
        if (Session.getInstance().getLoginResponse().getLoginData().getFirstname() == null) {
            LoginResponse r = Session.getInstance().getLoginResponse();
            r.getLoginData().setFirstname("");
            Session.getInstance().setLoginResponse(r);
        }
        if (Session.getInstance().getLoginResponse().getLoginData().getLastname() == null) {
            LoginResponse r = Session.getInstance().getLoginResponse();
            r.getLoginData().setLastname("");
            Session.getInstance().setLoginResponse(r);
        }

        try {
            account_name_text_view.setText(Session.getInstance().getLoginResponse().getLoginData().getFirstname());
        } catch (Exception ex) {
        }

        // getArguments must be non-null here; getInstance always sets it.
        isTestAlarm = getArguments().getBoolean("isTestAlarm", false);
        if (isTestAlarm) {
            // A test alarm changes the bar, background and title, then notifies the server in the
            // background.
            parentActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.test_alarm_actionbar));
            screenBg.setBackgroundResource(R.drawable.test_alarm_bg);
            parentActivity.getSupportActionBar().setTitle(getString(R.string.test_alarm));
            notifyTestAlertStart();
        }

        animationContainer.setBackgroundResource(R.drawable.alarm_screen_animation);
        bracketsAnimation = (AnimationDrawable) animationContainer.getBackground();
        bracketsAnimation.start();
    }

    /**
     * Runs off the main thread; a null response is ignored, and only a non-success reply is
     * logged.
     */
    @Background
    void notifyTestAlertStart() {
        DefaultJsonResponse r = parentActivity.apiAction.testAlert();
        if (r != null && !r.isSuccess()) {
            L.e("Failed to send test alert: " + r.flatError());
        }
    }

    /**
     * After the server call, finish is posted to the UI thread because it changes fragments and
     * tracking.
     */
    @Background
    void notifyTestAlertCancel() {
        DefaultJsonResponse r = parentActivity.apiAction.closeAlert();
        if (r != null && !r.isSuccess()) {
            L.e("Failed to close test alert: " + r.flatError());
        }
        parentActivity.runOnUiThread(() -> finish());
    }

    /**
     * Removes this fragment with commitAllowingStateLoss, so it works even after the host saved
     * its state, and restarts the accelerometer tracking that onStart stopped.
     */
    private void finish() {
        parentActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        parentActivity.startAccelerometerTracking(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Routes the hardware back key to onBackPressed and consumes it; other keys pass on.
        getView().setOnKeyListener(((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }

            return false;
        }));

        // Test alarms start with the countdown, and real alarms start at once. initViews runs only
        // after this, so the flag is read from the arguments here.
        isTestAlarm = getArguments().getBoolean("isTestAlarm", false);
        if (isTestAlarm) {
            startDelayed();
        } else {
            startPanic();
        }
    }

    /**
     * pinShown means the PIN fragment is on the back stack; promptShown keeps a real alarm from
     * stacking more than one are-you-safe dialog.
     */
    boolean pinShown = false;
    boolean promptShown = false;

    /**
     * The PIN screen is closed first if open. A test alarm asks every time, while a real alarm
     * asks again only after onUserAnswer clears promptShown.
     */
    public void onBackPressed() {
        if (pinShown) {
            pinShown = false;
            parentActivity.getSupportFragmentManager().popBackStack();
        } else if (isTestAlarm) {
            parentActivity.showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CLOSE_TEST_ALERT, this);
        } else {
            if (!promptShown) {
                promptShown = true;
                parentActivity.showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CLOSE_ALERT, this);
            }
        }
    }

    private Timer panicTimer;

    /**
     * Steps: at 0, 1, 2, 3 and 4 seconds the text shows 5, 4, 3, 2, 1; at 5 seconds the counter is
     * 0, so the panic starts and the value becomes -1.
     */
    private int alertCounter = 5;//count down

    private void startDelayed() {
        panicTimer = new Timer();//trigger countdown
        // Ticks arrive on the Timer thread, so every view change is posted to the UI thread.
        panicTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                parentActivity.runOnUiThread(() -> {
                    if (alertCounter == 0) {
                        countDownContainer.setVisibility(View.INVISIBLE);
                        // -1 marks the countdown as done, so onResume will not schedule it again.
                        alertCounter = -1;
                        startPanic();
                        if (AlarmFragment.this.panicTimer != null) {
                            AlarmFragment.this.panicTimer.cancel();
                        }
                    } else {
                        countDownContainer.setVisibility(View.VISIBLE);
                        countdownText.setText(String.valueOf(alertCounter));
                        alertCounter--;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Called once, either directly or when the countdown ends. Session.appState marks the kind of
     * alarm that is running.
     */
    private void startPanic() {
        if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING) {
            uploaderReceiver = new VideoUploaderReceiver();
            parentActivity.registerReceiver(uploaderReceiver, new IntentFilter("com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED"));
        }
        if (isTestAlarm) {
            Session.appState = Storage.AppState.TEST_ALARM;
        } else {
            Session.appState = Storage.AppState.ALARM;
        }
        alarmManager.startAlarmSound();

        // 1002: flashlight was switched on manually
        if (flashlightManager.getState() != FlashlightManager.FLASHLIGHT_STATE_FLASHING) {
            flashlightManager.init();
            flashlightManager.turnFlashingOn();
        }

    }

    /**
     * Accelerometer tracking is stopped while the alarm is visible; finish turns it back on.
     */
    @Override
    public void onStart() {


        super.onStart();

        parentActivity.stopAccelerometerTracking();
        startAlarmTracking();
    }

    /**
     * If no explicit intent can be made, nothing is sent; the extra selects alarm tracking in the
     * service.
     */
    private void startAlarmTracking() {
        Intent trackingIntent = new Intent(parentActivity, LocationService_.class);
        Intent data = BaseActivity.createExplicitFromImplicitIntent(parentActivity, trackingIntent);
        if (data == null) return;
        data.putExtra("UPDATE_LOCATION_JOURNEY_ALARM", true);

        Utils.startForegroundService(getContext(), data);
    }

    /**
     * Same resolution as above, but with the normal location-update extra.
     */
    private void stopAlarmTracking() {
        Intent trackingIntent = new Intent(parentActivity, LocationService_.class);
        Intent data = BaseActivity.createExplicitFromImplicitIntent(parentActivity, trackingIntent);
        if (data == null) return;
        data.putExtra("UPDATE_LOCATION_REQUEST", true);

        Utils.startForegroundService(getContext(), data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The countdown stops on pause. onResume schedules it again if it has not finished.
        if (panicTimer != null) {
            panicTimer.cancel();
            panicTimer.purge();
            panicTimer = null;
        }

    }

    /**
     * Reschedules only a test alarm whose countdown was paused before reaching -1.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isTestAlarm && panicTimer == null && alertCounter >= 0) {
            startDelayed();
        }
    }

    /**
     * Pairs with onStart, switching the location service back from alarm tracking.
     */
    @Override
    public void onStop() {
        super.onStop();

        stopAlarmTracking();
    }

    /**
     * Runs in the background; the observer is cleared before stopping, and the camera is released
     * afterwards.
     */
    @Background
    void stopRecording() {
        if (cameraManager != null) {
            cameraManager.setObserver(null);
            cameraManager.stopRecording();
            cameraManager.releaseCamera();
        }
    }

    /**
     * The receiver is unregistered only if startPanic registered it; the sound is stopped in every
     * case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (uploaderReceiver != null) {
            parentActivity.unregisterReceiver(uploaderReceiver);
        }
        alarmManager.stopAlarmSound();
    }

    @Override
    public void recordingFinished() {

    }

    /**
     * Whatever the answer, the flashlight is turned off and recording stopped when the beans
     * exist; only a yes opens the PIN screen and silences the sound.
     */
    @Override
    public void onUserAnswer(boolean userAnswer, int alarmType) {
        promptShown = false;
        if (userAnswer) {
            pinShown = true;
            parentActivity.showNewPinCodeFragment(alarmType, this);
            alarmManager.stopAlarmSound();
        }

        if (cameraManager != null) {
            if (flashlightManager != null) {
                flashlightManager.turnOff();
            }
            stopRecording();
        }
    }

    /**
     * Three outcomes. A normal PIN on a test alert closes it, through the server for a test alarm
     * or locally otherwise. A normal PIN on a real alarm returns to tracking. A duress PIN reports
     * a danger alarm and leaves for LoggedOutActivity_.
     */
    @Override
    public void onPinListener(boolean isDuress, boolean isTestAlert, int alarmType) {
        if (!isDuress && isTestAlert) {
            if (isTestAlarm) {
                notifyTestAlertCancel();
            } else {
                finish();
            }
        } else {
            // Tells the Bluetooth service to switch mode, sets TRACK, closes the alert, refreshes
            // the event id and removes this screen; the host must be a MainActivity for the cast
            // that follows.
            if (!isDuress) {
                Intent intent = new Intent(parentActivity, BluetoothLeService.class);
                if (alarmType == 3) {    // 3 is Stealth alarm
                    intent.setAction("com.vsnmobil.vsnconnect.ACTION_STEALTH_MODE");
                } else {
                    intent.setAction("com.vsnmobil.vsnconnect.ACTION_TOGGLE_ALERT");
                }
                parentActivity.startService(intent);
                Session.appState = Storage.AppState.TRACK;

                Utils.closeAlert(parentActivity.apiAction);
                Session.updateEventID();
                finish();
                ((MainActivity) parentActivity).tryToUpdateUIMeetingJourney();
            } else {
                // The server update runs in the background, while the logged-out screen is started
                // with both alarm flags set.
                sendChangeTypeToServer(Storage.AppState.DANGER_ALARM);
                Intent intent = new Intent();
                intent.putExtra("ALARM", true);
                intent.putExtra("FROM_ALARM", true);
                intent.setClass(parentActivity, LoggedOutActivity_.class);
                startActivity(intent);
                finish();
                alarmManager.stopAlarmSound();
            }
        }
    }

    @Background
    void sendChangeTypeToServer(Storage.AppState appState) {
        // -1 is the default, so an event is sent only when the host's intent carries a trigger
        // type of 0 or more.
        int triggerType = parentActivity.getIntent().getIntExtra("TRIGGER_TYPE", -1);
        if (triggerType >= 0) {
            Utils.sendEvent(parentActivity.apiAction, appState, triggerType);
        }
    }

    /**
     * Use this to create the fragment: it instantiates AlarmFragment_ and always sets the
     * arguments that initViews and onViewCreated read.
     */
    public static AlarmFragment getInstance(boolean isTestAlarm) {
        Bundle args = new Bundle();
        args.putBoolean("isTestAlarm", isTestAlarm);
        AlarmFragment fragment = new AlarmFragment_();
        fragment.setArguments(args);
        return fragment;
    }
}

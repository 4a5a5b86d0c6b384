/*
 * Full-screen alarm screen for a real panic alert or a test alert. On start it launches
 * LocationService_ with an alarm-tracking flag, and on stop it sends a plain update-request flag.
 * On resume a real alarm starts at once, while a test alarm first counts down once a second from
 * alertCounter; startPanic then sets the global app state and starts the flashlight, plus the
 * siren for tests. Leaving goes through an are-you-safe dialog and then a PIN fragment. The PIN
 * either closes the alert and returns to ActionActivity, or, for a duress PIN, reports escalation
 * and moves to LoggedOutActivity_.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the recording observer, the dialog-answer callback and the PIN-entry callback that
 * drive how the alarm ends.
 */
public class AlarmActivity extends BaseActivity implements RecordingObserver, NewAreYouSafeNowDialog.OnUserAnswerListener, NewPinCodeFragment.OnPinEnterListener {
	final private static String TAG = "AlarmActivity";
	TextView alert_text_view;
	TextView gps_text_view;
	TextView video_text_view;
	TextView countdownText;
	TextView account_name_text_view;
	TextView alertSendingTextView;
	TextView gpsSendingTextView;
	TextView videoSendingTextView;
	LinearLayout video_text_layout;

	SurfaceView surfaceView;
	View animationContainer;
	private Timer panicTimer;
	SoundAlarmManager alarmManager;
	View countDownContainer;
	ImageView imageView;
	View screenBg;

	/**
	 * Copied from Session.MANDOWN_FLAG when the instance is created; later changes to that flag
	 * are not seen here.
	 */
	boolean mandown = Session.MANDOWN_FLAG;

	AnimationDrawable bracketsAnimation;

	boolean isTestAlarm = false;

	// Seconds counted down before a test alarm starts
	private int alertCounter = 5;

	CameraManager cameraManager;

	FlashlightManager flashlightManager;


	@Override
	public void recordingFinished() {
	}

	void showCancelDialog() {
		// Routes through onBackPressed, so it gets the same PIN-fragment popping and dialog-mode
		// choice.
		onBackPressed();
	}

	void redrawIcons() {
		// Each status icon is cleared of any colour filter before it is placed at the left of its
		// label. The video row appears only when both the profile flag and the build flag allow
		// recording.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_alert_sending_icon);
		drawable.clearColorFilter();
		alert_text_view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		drawable = getResources().getDrawable(R.drawable.ic_gps_sending_icon);
		drawable.clearColorFilter();
		gps_text_view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING) {
			drawable = getResources().getDrawable(R.drawable.ic_video_sending_icon);
			drawable.clearColorFilter();
			video_text_view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			video_text_layout.setVisibility(View.VISIBLE);
		} else {
			video_text_layout.setVisibility(View.GONE);
		}
		if (imageView != null)
			Utils.loadAvatarInto(imageView);
	}

	void hideActionBar() {
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
	}

	void initViews() {
		Log.d(TAG, "initViews");
		// Without a support action bar the rest of this setup is skipped, including the test
		// styling, the test-alert server call and the bracket animation.
		if (getSupportActionBar() == null) {
			return;
		}

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.alarm_actionbar));
		getSupportActionBar().setCustomView(R.layout.actionbar_alarm);

		screenBg.setBackgroundResource(R.drawable.alarm_bg);

		alertSendingTextView.setText(R.string.sending_text);
		gpsSendingTextView.setText(R.string.sending_text);
		videoSendingTextView.setText(R.string.sending_text);

		// Null first or last names are replaced by "" and written back to the session. This needs
		// a non-null login response and login data, or these reads throw.
		if (Session.getInstance().getLoginResponse().getLoginData().getFirstname() == null) {
			LoginResponse response = Session.getInstance().getLoginResponse();
			response.getLoginData().setFirstname("");
			Session.getInstance().setLoginResponse(response);
		}
		if (Session.getInstance().getLoginResponse().getLoginData().getLastname() == null) {
			LoginResponse response = Session.getInstance().getLoginResponse();
			response.getLoginData().setLastname("");
			Session.getInstance().setLoginResponse(response);
		}
		try {
			// Any failure while showing the name is swallowed, leaving the label unchanged.
			account_name_text_view.setText(Session.getInstance().getLoginResponse().getLoginData().getFirstname());
		} catch (Exception ignored) {}
		if (isTestAlarm) {
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.test_alarm_actionbar));
			screenBg.setBackgroundResource(R.drawable.test_alarm_bg);
			getSupportActionBar().setTitle(getString(R.string.test_alarm));
			notifyTestAlertStart();
		}

		animationContainer.setBackgroundResource(R.drawable.alarm_screen_animation);
		// The cast holds only while alarm_screen_animation is an animation-list drawable.
		bracketsAnimation = (AnimationDrawable) animationContainer.getBackground();
		bracketsAnimation.start();
	}

	void notifyTestAlertStart() {
		// The call is synchronous on the caller's thread. A null response is not logged; only a
		// non-null, unsuccessful one is.
		DefaultJsonResponse jResponse = apiAction.testAlert();

		if (null != jResponse && !jResponse.isSuccess()) {
			L.e((new StringBuilder()).append("Failed to send test alert: ").append(jResponse.flatError()).toString());
		}
	}

	void notifyTestAlertCancel() {

		DefaultJsonResponse jResponse = apiAction.closeAlert();

		if (null != jResponse && !jResponse.isSuccess()) {
			L.e((new StringBuilder()).append("Failed to close test alert: ").append(jResponse.flatError()).toString());
		}
		// The screen finishes whether or not closing succeeded; finish is posted to the UI thread
		// so this method can be called off it.
		runOnUiThread(this::finish);
	}

	@Override
	public void onBackPressed() {
		// If a PIN fragment is showing, back only pops it and clears the flag rather than
		// reopening the dialog.
		if (pinShown) {
			pinShown = false;
			getSupportFragmentManager().popBackStack();
			return;
		}
		if (isTestAlarm)
			showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CLOSE_TEST_ALERT);
		else
			showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CLOSE_ALERT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume restarts this path: a test alarm gets a fresh countdown timer, and a real
		// alarm calls startPanic directly.
		if (isTestAlarm) {
			startDelayed();
		} else
			startPanic();
	}

	private void startDelayed() {
		// Ticks at 0, 1, 2, 3 and 4 seconds show 5, 4, 3, 2 and 1. The tick at 5 seconds sees 0,
		// moves the counter to -1 so later ticks do nothing, hides the countdown, starts the panic
		// and cancels the timer.
		panicTimer = new Timer();
		panicTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> {
					if (alertCounter > 0) {
						countDownContainer.setVisibility(View.VISIBLE);
						countdownText.setText(String.valueOf(alertCounter));
						alertCounter--;
					} else if (alertCounter == 0) {
						alertCounter--;
						countDownContainer.setVisibility(View.INVISIBLE);
						startPanic();
						if (panicTimer != null)
							panicTimer.cancel();
					}
				});
			}
		}, 0, 1000);
	}


	private void startPanic() {
		// The null check keeps repeated resumes from registering the receiver twice; onDestroy
		// unregisters it.
		if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING && uploaderReceiver == null) {
			uploaderReceiver = new VideoUploaderReceiver();
			registerReceiver(uploaderReceiver, new IntentFilter("com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED"));
		}

		if (isTestAlarm) {
			Session.appState = Storage.AppState.TEST_ALARM;
			alarmManager.startAlarmSound();
		} else
			Session.appState = Storage.AppState.ALARM;

		// 1002: flashlight is permanently off
		if ((flashlightManager.getState() != FlashlightManager.FLASHLIGHT_STATE_FLASHING)) {
			// Flashing is started only when it is not already running; for a test alarm the camera
			// is initialised with false first.
			if (isTestAlarm)
				cameraManager.init(false);
			flashlightManager.init();
			flashlightManager.turnFlashingOn();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Order on each start: onCrash, then accelerometer tracking is stopped, then alarm
		// location tracking is started.
		onCrash();
		stopAccelerometerTracking();
		startAlarmTracking();
	}

	private void startAlarmTracking() {
		Intent locationIntent = createExplicitFromImplicitIntent(this, new Intent(this, LocationService_.class));
		// When no explicit intent can be resolved, nothing is sent to the location service.
		if (locationIntent == null)
			return;
		locationIntent.putExtra("UPDATE_LOCATION_JOURNEY_ALARM", true);
		Utils.startForegroundService(getApplicationContext(), locationIntent);
	}

	private void stopAlarmTracking() {
		Intent locationIntent = createExplicitFromImplicitIntent(this, new Intent(this, LocationService_.class));
		if (locationIntent == null)
			return;
		locationIntent.putExtra("UPDATE_LOCATION_REQUEST", true);
		Utils.startForegroundService(getApplicationContext(), locationIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancelling, purging and clearing the timer stops pending countdown ticks while the
		// screen is hidden.
		if (panicTimer != null) {
			panicTimer.cancel();
			panicTimer.purge();
			panicTimer = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopAlarmTracking();
	}

	void stopRecording() {
		if (cameraManager != null) {
			// The observer is detached before stopping, and the camera is then released.
			cameraManager.setObserver(null);
			cameraManager.stopRecording();
			cameraManager.releaseCamera();
		}
	}

	VideoUploaderReceiver uploaderReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered only if startPanic registered it; the siren is stopped in every case.
		if (uploaderReceiver != null)
			unregisterReceiver(uploaderReceiver);
		alarmManager.stopAlarmSound();
	}

	boolean pinShown = false;

	@Override
	public void onUserAnswer(boolean positive, int cancelType) {
		// A positive answer opens the PIN fragment and silences the siren. Whatever the answer,
		// when a camera manager exists the flashlight is turned off and recording is stopped.
		if (positive) {
			pinShown = true;
			showNewPinCodeFragment(cancelType);
			alarmManager.stopAlarmSound();
		}
		if (cameraManager != null) {
			if (flashlightManager != null)
				flashlightManager.turnOff();
			stopRecording();
		}
	}

	@Override
	public void onPinListener(boolean isDuress, boolean isTestAlert, int cancelType) {
		// Three outcomes. A non-duress test PIN cancels the test alert when this is a test alarm,
		// or just finishes otherwise. A non-duress real PIN notifies the watch service and closes
		// the alert. A duress PIN escalates.
		if (!isDuress && isTestAlert) {
			if (isTestAlarm) {
				notifyTestAlertCancel();
			} else {
				finish();
			}
		} else if (!isDuress) {
			Intent sendAlertToWatch = new Intent(this, BluetoothLeService.class);
			// 3: cancelled in stealth mode
			if (cancelType == 3) {
				sendAlertToWatch.setAction("com.vsnmobil.vsnconnect.ACTION_STEALTH_MODE");
			} else {
				sendAlertToWatch.setAction("com.vsnmobil.vsnconnect.ACTION_TOGGLE_ALERT");
			}
			startService(sendAlertToWatch);
			// The app state returns to TRACK, the alert is closed on the server, a new event id is
			// taken, and ActionActivity is started with the flags false, false, true.
			Session.appState = Storage.AppState.TRACK;
			Utils.closeAlert(apiAction);
			Session.updateEventID();
			finish();
			startActivity(ActionActivity.newIntent(getApplicationContext(), false, false, true));
		} else {
			// The duress PIN escalates: a DANGER_ALARM event is sent and the user is moved to
			// LoggedOutActivity_ with ALARM and FROM_ALARM set.
			sendChangeTypeToServer(Storage.AppState.DANGER_ALARM);
			Intent intent = new Intent();
			intent.putExtra("ALARM", true);
			intent.putExtra("FROM_ALARM", true);

			intent.setClass(AlarmActivity.this, LoggedOutActivity_.class);
			AlarmActivity.this.startActivity(intent);
			AlarmActivity.this.finish();
			alarmManager.stopAlarmSound();
		}
	}

	void sendChangeTypeToServer(Storage.AppState type) {
		// TRIGGER_TYPE defaults to -1 when absent, and then no event is sent.
		int triggeredType = getIntent().getIntExtra("TRIGGER_TYPE", -1);
		if (triggeredType >= 0) {
			Utils.sendEvent(apiAction, type, triggeredType);
		}
	}

	/**
	 * Inner class so it can reach videoSendingTextView; a VIDEO_UPLOADED broadcast switches that
	 * label to the sent text.
	 */
	public class VideoUploaderReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			videoSendingTextView.setText(getResources().getString(R.string.sent_text));
		}
	}
}

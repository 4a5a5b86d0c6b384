/*
 * Runs the alarm screen shown while an alert is active. It wakes and unlocks the display, reports
 * the trigger event once, and drives emergency calls through callErc, waiting five seconds between
 * attempts until a redial count kept in Storage reaches 10. To leave the alert, the back key opens
 * the are-you-safe dialog and a yes answer opens the PIN fragment. onPinListener then either ends
 * the alert and returns to ActionActivity, or, for a duress PIN, reports a duress event and opens
 * LoggedOutActivity_. State is shared through Session, Storage and the public static
 * TRACK_SHAKE_SERVICE flag.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.erc.DialerUtil;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.service.MeetingTimerService;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;

import java.util.Timer;
import java.util.TimerTask;

public class BaseAlertActivity extends BaseActivity implements NewAreYouSafeNowDialog.OnUserAnswerListener, NewPinCodeFragment.OnPinEnterListener {

  private static final String TAG = BaseAlertActivity.class.getSimpleName();
  /**
   * Cleared while this screen is resumed unless Session.PROFILE_ALARM is set, and set back to true
   * on every pause.
   */
  public static boolean TRACK_SHAKE_SERVICE = true;
  /**
   * Checked by the pending retry in showCallAgain; onDestroy and the tenth attempt clear it, so a
   * queued timer stops dialing instead of calling again.
   */
  boolean redial = true;
  /**
   * Takes the session flag when the object is built; a mandown intent extra can overwrite it
   * before onStart uses it.
   */
  boolean mandown = Session.MANDOWN_FLAG;
  boolean fromReceiver = false;
  boolean fromNotification = false;
  protected String ercNumber;
  ServerApiErrorHandler myErrorHandler;
  CameraManager cameraManager;
  protected DialerUtil dialerUtil;
  /**
   * True while the PIN fragment is on the back stack, so the back key pops it instead of reopening
   * the safety dialog.
   */
  boolean pinShown = false;

  void setExceptionHandler() {
    apiAction.setRestErrorHandler(myErrorHandler);
  }

  void afterViews() {
    // A launch from a receiver continues the retry cycle with the stored count; any other launch
    // resets the count to 1 and calls at once.
    if (fromReceiver) {
      Log.d(TAG, "fromReceiver");
      showCallAgain();
    } else {
      redial = true;
      Storage.getInstance(getApplicationContext()).setRedialCount(1);
      callErc();
    }
    if (!Session.PROFILE_ALARM) {
      stopAccelerometerTracking();
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    final NotificationManager notifMgr =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (notifMgr != null) {
      notifMgr.cancelAll();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    // fromNotification is already filled from the intent here, because BaseAlertActivity_ injects
    // extras before calling this onCreate.
    if (Session.appState == Storage.AppState.TRACK && fromNotification) {
      startActivity(ActionActivity.newIntent(getApplicationContext(), false, false, true));
      finish();
    }
  }

  @Override protected void onStart() {
    super.onStart();
    onCrash();
    initPulse();
    Session.clearJourneyStatus();
    Session.clearMeetingStatus();
    int triggerType = getIntent().getIntExtra("TRIGGER_TYPE", -1);
    // The extra is removed after sending, so a later onStart on the same intent does not report
    // the trigger again; with mandown set, the Mandown value is sent instead.
    if (triggerType > 0) {
      getIntent().removeExtra("TRIGGER_TYPE");
      Utils.sendEvent(apiAction, Session.appState,
          mandown ? Storage.TriggerType.Mandown.value : triggerType);
    }
    if (fromNotification) {
      // Cleared first so that video recording starts only on the first onStart after a launch from
      // a notification.
      fromNotification = false;
      Utils.startVideoRecording(this);
    }
  }

  @Override protected void onPause() {
    super.onPause();
    TRACK_SHAKE_SERVICE = true;
  }

  void stopRecording() {
    if (cameraManager != null) {
      cameraManager.stopRecording();
      cameraManager.releaseCamera();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    if (!Session.PROFILE_ALARM) {
      TRACK_SHAKE_SERVICE = false;
    }
    if (Session.appState == Storage.AppState.DANGER_ALARM) {
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    stopPulse();
    stopAccelerometerTracking();
    stopDialing();
    redial = false;
    stopRecording();
  }

  @Override public void onBackPressed() {
    stopDialing();
    if (pinShown) {
      pinShown = false;
      getSupportFragmentManager().popBackStack();
    } else {
      showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CLOSE_ALERT);
    }
  }

  /**
   * The base version only logs; a subclass can override it, and afterViews, showCallAgain and
   * onUserAnswer reach the override through this call.
   */
  protected void callErc() {
    Log.d(TAG, "callErc");
  }

  void showCallAgain() {
    Log.d(TAG, "showCallAgain");
    final int redialCount = Storage.getInstance(getApplicationContext()).getRedialCount();
    Log.d(TAG, "redialCount: " + redialCount);
    // With a stored 9, the task stores 10 after 5000 ms on the Timer thread and calls again; a
    // later call here with 10 stops dialing and clears redial.
    if (redialCount < 10) {
      final Timer timerBeforeNextCall = new Timer();
      TimerTask timerBeforeNextCallTask = new TimerTask() {
        @Override public void run() {
          timerBeforeNextCall.cancel();
          timerBeforeNextCall.purge();
          if (redial) {
            Storage.getInstance(getApplicationContext()).setRedialCount(redialCount + 1);
            Log.d(TAG, "redialCount: " + redialCount);
            callErc();
          } else {
            stopDialing();
          }
        }
      };
      timerBeforeNextCall.schedule(timerBeforeNextCallTask, 5000);
    } else {
      stopDialing();
      redial = false;
    }
  }

  private void stopDialing() {
    if (dialerUtil != null) dialerUtil.stop();
  }

  @Override public void onPinListener(boolean duress, boolean testAlert, int userAnswer) {
    Session.MANDOWN_FLAG = false;
    // There are three outcomes: a non-duress test alert only finishes; a non-duress PIN ends the
    // alert and returns to tracking; a duress PIN sends a DANGER_ALARM duress event and opens the
    // logged-out screen with ALARM set.
    if (duress == false && testAlert == true) {
      finish();
    } else
      if (duress == false) {
          if (Session.getInstance().getButtonEnabled()) {
            Intent buttonServiceIntent = new Intent(BaseAlertActivity.this, BluetoothLeService.class);
            // If the button is enabled, answer 3 sends the stealth-mode action to the Bluetooth
            // service, and any other answer sends the toggle-alert action.
            if(userAnswer==3) {
                buttonServiceIntent.setAction("com.vsnmobil.vsnconnect.ACTION_STEALTH_MODE");
            }else{
                buttonServiceIntent.setAction("com.vsnmobil.vsnconnect.ACTION_TOGGLE_ALERT");
            }
            startService(buttonServiceIntent);

          }

        Session.appState = Storage.AppState.TRACK;
        Utils.closeAlert(apiAction);
        Session.updateEventID();
        Storage.getInstance(getApplicationContext()).setRedialCount(1);
        startActivity(ActionActivity.newIntent(getApplicationContext(), false, false, true));
        MeetingTimerService.removeNotification(this);
        if(Session.getInstance().getInReachEnabled())
        {
          InReachManagerPG.INSTANCE.cancelSos();
        }
        finish();
      } else {
        Storage.getInstance(getApplicationContext()).setRedialCount(1);
        Intent intent = new Intent();
        intent.putExtra("ALARM", true);
        Utils.sendEvent(apiAction, Storage.AppState.DANGER_ALARM, Storage.TriggerType.Duress.value);
        intent.setClass(this, LoggedOutActivity_.class);
        startActivity(intent);
        finish();
      }
  }

  @Override public void onUserAnswer(boolean answer, int userAnswer) {
    if (answer) {
      pinShown = true;
      showNewPinCodeFragment(userAnswer);
    } else {
      callErc();
    }
  }
}

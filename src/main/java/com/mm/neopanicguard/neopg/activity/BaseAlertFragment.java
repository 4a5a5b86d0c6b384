/*
 * Runs the alert screen for a raised alarm. When its view is created it reports the trigger event,
 * it fills a shake-progress wheel while shake broadcasts keep arriving, it offers a chat button,
 * and it closes only through the are-you-safe dialog followed by a PIN. Shake broadcasts set
 * isShake and lastTimeStamp, startTimer grows the wheel on a Timer thread while broadcasts arrive
 * within 400 ms of each other, and revertProgress shrinks it once they stop. Closing runs
 * onBackPressed, then onUserAnswer, then onPinListener, whose three branches (normal, test alert
 * and duress) all end in finish. View fields may be null after the view is destroyed, so the timer
 * code checks them before use.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.service.MeetingTimerService;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;
import com.twilio.chat.Channel;
import com.twilio.chat.ChannelListener;
import com.twilio.chat.Member;
import com.twilio.chat.Message;
import com.twilio.chat.demo.BasicChatClient;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Alert screen shown while an alarm is raised. Leaving it goes through the are-you-safe dialog and
 * then a PIN. The duress PIN raises a silent alarm instead of closing it.
 */
@EFragment
public class BaseAlertFragment extends Fragment implements NewAreYouSafeNowDialog.OnUserAnswerListener, NewPinCodeFragment.OnPinEnterListener {

    private static final String TAG = BaseAlertFragment.class.getSimpleName();
    protected BaseActivity parentActivity;

    /**
     * Set true in afterViews unless fromReceiver is set, and set false in onDestroy.
     */
    boolean redial = true;
    boolean mandown = Session.MANDOWN_FLAG;
    boolean fromReceiver = false;
    boolean fromNotification = false;
    /**
     * Static, so every instance shares it: onResume sets it false when the profile has no alarm,
     * and onPause sets it back to true.
     */
    public static  boolean TRACK_SHAKE_SERVICE = true;
    /**
     * Time of the latest shake broadcast. The receiver and the grow timer both treat more than 400
     * ms since this value as the end of shaking.
     */
    long lastTimeStamp = 0;

    /**
     * Written by the broadcast receiver and by both Timer threads. Its change from true to false
     * is what hands the wheel from startTimer to revertProgress.
     */
    boolean isShake = false;
    @ViewById(R.id.progress_layout)
    RelativeLayout progressLayout;
    @ViewById(R.id.shake_progress_build)
    ProgressWheelWithAlarm shakeProgressWheel;

    @ViewById(R.id.profile_name_textview)
    TextView profileNameTextView;
    @ViewById(R.id.chatsButtonRoot)
    View chatButtonRoot;
    @ViewById(R.id.chatsButton)
    ImageView chatButton;
    @Bean
    CameraManager cameraManager;

    /**
     * Only the first broadcast of a shake run shows the wheel and starts the timer. Later
     * broadcasts only refresh lastTimeStamp, which keeps the timer running.
     */
    protected BroadcastReceiver mShakeEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            lastTimeStamp = Calendar.getInstance().getTimeInMillis();
            if (!isShake) {
                profileNameTextView.setText(Session.PROFILE_CURRENT);
                profileNameTextView.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                isShake = true;
                lastTimeStamp = Calendar.getInstance().getTimeInMillis();
                startTimer();
            }
            if (Calendar.getInstance().getTimeInMillis() - lastTimeStamp > 400L) {
                isShake = false;
                progressLayout.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Each run gets its own Timer, which cancels itself after handing off to revertProgress, so no
     * run outlives the shake that started it.
     */
    protected void startTimer() {
        // One tick is 1/360 of the shake length, so 360 ticks span it; the stored length is one
        // less than the seconds shown (as ShakeService reads it), so 9 gives 10000 / 360 = 27 ms.
        final int ticks = ((1 + Session.PROFILE_SHAKE_LENGTH) * 1000) / 360;
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (shakeProgressWheel != null) {
                    shakeProgressWheel.incrementProgress();
                }
                // Once shaking stops, the wheel is handed to revertProgress and this timer stops,
                // so growing and shrinking do not run together for one shake run.
                if (!isShake) {
                    revertProgress();
                    timer.cancel();
                }
                // Ends the run once 400 ms pass without a broadcast. The next tick then takes the
                // branch above.
                if (Calendar.getInstance().getTimeInMillis() - lastTimeStamp > 400L) {
                    isShake = false;
                }
            }
        };

        timer.schedule(timerTask, ticks, ticks);
    }

    @UiThread
    protected void hideProgressWheel() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Extra step handed to decrementProgress. It is shared across ticks of the shrink timer and
     * reset to 0 when the wheel empties or shaking resumes.
     */
    private int acceleration = 0;
    /**
     * Ticks left before acceleration rises. It counts down from 10 to 0, and the tick after that
     * raises acceleration and refills it to 10.
     */
    private int stepsToIncress = 10;

    /**
     * Starts shrinking 400 ms after the call and ticks every 10 ms. decrementProgress returning
     * true is treated as the wheel being empty.
     */
    protected void revertProgress() {
        final Timer timer = new Timer();

        // Shrinks the wheel back, speeding up every 10 ticks until it is empty or shaking resumes
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (shakeProgressWheel != null) {
                    if (shakeProgressWheel.decrementProgress(acceleration)) {
                        hideProgressWheel();
                        timer.cancel();
                        acceleration = 0;
                        stepsToIncress = 10;
                    }
                } else {
                    timer.cancel();
                }
                // A new shake run stops the shrink at its current level, and startTimer grows the
                // wheel again from there.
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
        }, 400L, 10);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parentActivity is set here and used by every later callback, so this fragment must be
        // attached to a BaseActivity.
        parentActivity = (BaseActivity) getActivity();
        parentActivity.getWindow();
        // fromNotification defaults to false. When it is set and the app is already tracking, the
        // alert is skipped: ActionActivity is opened and this fragment is removed.
        if (Session.appState == Storage.AppState.TRACK && fromNotification) {
            startActivity(ActionActivity.newIntent(parentActivity.getApplicationContext(), false, false, true));
            finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Turns the back key into the are-you-safe dialog, so back cannot close the alert without
        // the PIN.
        getView()
                .setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                });

        parentActivity.onCrash();

        parentActivity.initPulse();
        Session.clearJourneyStatus();
        Session.clearMeetingStatus();
        // TRIGGER_TYPE defaults to -1, and no event is sent for zero or negative values. For
        // example, a trigger of 2 with mandown true sends the Mandown value, not 2.
        if (getArguments() != null) {
            int triggerValue = getArguments().getInt("TRIGGER_TYPE", -1);
            mandown = getArguments().getBoolean("mandown", Session.MANDOWN_FLAG);
            if (triggerValue > 0) {
                // The event uses mandown as read from the arguments.
                Utils.sendEvent(parentActivity.apiAction, Session.appState, mandown ? Storage.TriggerType.Mandown.value : triggerValue);
            }
        }
        if (fromNotification) {
            Utils.startVideoRecording(getContext());
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset on every pause so that shake tracking outside this screen resumes.
        TRACK_SHAKE_SERVICE = true;
        // The receiver is null only when an earlier onResume found no profile alarm, and then it
        // was never registered here.
        if (mShakeEventReceiver != null)
            parentActivity.unregisterReceiver(mShakeEventReceiver);
    }

    @Background
    void stopRecording() {
        if (cameraManager != null) {
            cameraManager.stopRecording();
            cameraManager.releaseCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Session.PROFILE_ALARM) {
            TRACK_SHAKE_SERVICE = false;
        }
        if (Session.PROFILE_ALARM) {
            // Registered on every resume and unregistered on every pause, so the two calls stay
            // paired.
            parentActivity.registerReceiver(mShakeEventReceiver, new IntentFilter("com.mm.panicguard.SHAKE_EVENT"));
        } else {
            // Once cleared, the receiver stays null for the rest of this instance's life, even if
            // the alarm setting changes later.
            mShakeEventReceiver = null;
        }
        // A danger alarm raised elsewhere (for example by the duress path) removes this screen
        // when it comes back to the foreground.
        if (Session.appState == Storage.AppState.DANGER_ALARM) {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        parentActivity.stopPulse();
        parentActivity.stopAccelerometerTracking();
        // Turned off before teardown. stopRecording runs on a background thread in the subclass.
        redial = false;
        stopRecording();
    }

    protected void onBackPressed() {
        parentActivity.showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CLOSE_ALERT, this);
    }

    /**
     * Removes the fragment with commitAllowingStateLoss, so it still works after the activity has
     * saved its state. It then resumes accelerometer tracking and stops any recording.
     */
    private void finish() {
        parentActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        parentActivity.startAccelerometerTracking(false);
        stopRecording();
    }

    @Override
    public void onUserAnswer(boolean ok, int mode) {
        // Only a yes answer leads on to the PIN screen. The mode travels with it and comes back in
        // onPinListener.
        if (ok) {
            parentActivity.showNewPinCodeFragment(mode, this);
        }
    }

    @Override
    public void onPinListener(boolean isDuress, boolean isTestAlert, int mode) {
        // The man-down flag is cleared on every PIN outcome, including duress.
        Session.MANDOWN_FLAG = false;
        // A test alert with a normal PIN just closes the screen, without any of the server or
        // device steps below.
        if (!isDuress && isTestAlert) {
            finish();
        } else if (!isDuress) {
            if (Session.getInstance().getButtonEnabled()) {
                Intent intent = new Intent(parentActivity, BluetoothLeService.class);
                // Mode 3 sends the button service into stealth mode, and any other mode toggles
                // its alert.
                if (mode == 3) {
                    intent.setAction("com.vsnmobil.vsnconnect.ACTION_STEALTH_MODE");
                } else {
                    intent.setAction("com.vsnmobil.vsnconnect.ACTION_TOGGLE_ALERT");
                }
                parentActivity.startService(intent);
            }

            // The state moves to TRACK before the alert is closed on the server and the event id
            // is renewed, and the redial count goes back to 1.
            Session.appState = Storage.AppState.TRACK;
            Utils.closeAlert(parentActivity.apiAction);
            Session.updateEventID();
            Storage.getInstance(getContext()).setRedialCount(1);
            MeetingTimerService.removeNotification(getContext());

            if (Session.getInstance().getInReachEnabled()){
                InReachManagerPG.INSTANCE.cancelSos();
            }

            finish();
        } else {
            // This is the duress PIN: raise a silent alarm and log out
            Storage.getInstance(getContext()).setRedialCount(1);
            // The duress path does not change Session.appState. It sends a DANGER_ALARM event with
            // the Duress trigger and opens the logged-out screen with ALARM set.
            Intent intent = new Intent();
            intent.putExtra("ALARM", true);
            Utils.sendEvent(parentActivity.apiAction, Storage.AppState.DANGER_ALARM, Storage.TriggerType.Duress.value);
            intent.setClass(parentActivity, LoggedOutActivity_.class);
            startActivity(intent);
            finish();
        }
        // The class is compared exactly, so only the MainActivity_ subclass gets its meeting and
        // journey UI refreshed.
        if (parentActivity.getClass().equals(MainActivity_.class)) {
            ((MainActivity) parentActivity).tryToUpdateUIMeetingJourney();
        }
    }

    /**
     * One retry counter shared by loginToChat and openChat. Each stops after 10 failed retries,
     * and only a successful openChat resets it to 0.
     */
    int numRequestsToStartChat = 0;

    @Click(R.id.chatsButton)
    void onOpenChat() {
        // Clears the new-message icon set in onMessageAdded and shows the progress dialog until
        // openChat succeeds or gives up.
        chatButton.setImageResource(R.drawable.ic_chat_icon_white);
        ((BaseActivity) requireActivity()).showProgressDialog();
        openChat();
    }

    @Background
    void loginToChat() {
        if (chatButton != null) {
            // The button stays disabled while logging in. Success re-enables it, and so does the
            // tenth failed retry.
            chatButton.setEnabled(false);
            Session.unwrappedContext.basicClient.login(false, new BasicChatClient.LoginListener() {
                @Override
                public void onLoginStarted() {

                }

                @Override
                public void onLoginFinished() {
                    try {
                        chatButton.setEnabled(true);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoginError(String errorMessage) {
                    try {
                        requireActivity()
                                .runOnUiThread(
                                        () -> {
                                            if (numRequestsToStartChat < 10) {
                                                numRequestsToStartChat++;
                                                // Retries are posted on the UI thread's Handler, and
                                                // each retry starts a new background login.
                                                new Handler().post(BaseAlertFragment.this::loginToChat);
                                            } else {
                                                chatButton.setEnabled(true);
                                            }
                                        });
                    } catch (IllegalStateException ignored) {
                    }
                }

                @Override
                public void onLogoutFinished() {

                }
            });
        }
    }

    @Background
    void openChat() {
        Session.unwrappedContext.basicClient.login(false, new BasicChatClient.LoginListener() {
            @Override
            public void onLoginStarted() {

            }

            @Override
            public void onLoginFinished() {
                try {
                    // requireActivity throws IllegalStateException once the fragment is detached,
                    // and that exception is caught so a late callback is dropped.
                    requireActivity()
                            .runOnUiThread(
                                    () -> {
                                        numRequestsToStartChat = 0;
                                        ((BaseActivity) requireActivity()).hideProgressDialog();
                                        startActivity(
                                                new Intent(
                                                        requireActivity(),
                                                        com.twilio.chat.demo.activities.MessageActivity.class));
                                    });
                } catch (IllegalStateException ignored) {
                }
            }

            @Override
            public void onLoginError(String errorMessage) {
                try {
                    requireActivity()
                            .runOnUiThread(
                                    () -> {
                                        if (numRequestsToStartChat < 10) {
                                            numRequestsToStartChat++;
                                            // A retry goes back through onOpenChat, which resets
                                            // the icon, shows the dialog again and logs in again.
                                            new Handler().post(BaseAlertFragment.this::onOpenChat);
                                        } else {
                                            ((BaseActivity) requireActivity()).hideProgressDialog();
                                        }
                                    });
                } catch (IllegalStateException ignored) {
                }
            }

            @Override
            public void onLogoutFinished() {

            }
        });
    }

    @AfterViews
    void afterViews() {
        // Runs after the views are bound, so the chat button fields used below are not null here.
        SA.INSTANCE.screen(SA.Screen.alertRaised);
        boolean isChatEnabled = Session.getInstance().getSettingsData().chatEnabled;
        chatButtonRoot.setVisibility(isChatEnabled ? View.VISIBLE : View.GONE);

        if (isChatEnabled) {
            Session.unwrappedContext.basicClient.setChannelListener(new ChannelListener() {
                @Override
                public void onMessageAdded(Message message) {
                    // Only messages from another identity mark the chat icon as active.
                    if (!Objects.equals(message.getMember().getIdentity(), Session.unwrappedContext.basicClient.getChatClient().getMyIdentity())) {
                        chatButton.setImageResource(R.drawable.ic_chat_icon_white_active);
                    }
                }

                @Override
                public void onMessageUpdated(Message message, Message.UpdateReason updateReason) {

                }

                @Override
                public void onMessageDeleted(Message message) {

                }

                @Override
                public void onMemberAdded(Member member) {

                }

                @Override
                public void onMemberUpdated(Member member, Member.UpdateReason updateReason) {

                }

                @Override
                public void onMemberDeleted(Member member) {

                }

                @Override
                public void onTypingStarted(Channel channel, Member member) {

                }

                @Override
                public void onTypingEnded(Channel channel, Member member) {

                }

                @Override
                public void onSynchronizationChanged(Channel channel) {

                }
            });
            loginToChat();
        }

         // Opening from a receiver keeps the current redial state and count. Any other opening
         // resets the count to 1.
         if (fromReceiver) {
             Log.d(TAG, "fromReceiver");
            } else {
                redial = true;
                Storage.getInstance(getContext()).setRedialCount(1);
        }

        // Without a profile alarm no shake input is wanted, so accelerometer tracking is stopped.
        if (!Session.PROFILE_ALARM) {
            parentActivity.stopAccelerometerTracking();
        }

        if (parentActivity.getSupportActionBar() != null) {
            parentActivity.getSupportActionBar().hide();
        }
    }
}

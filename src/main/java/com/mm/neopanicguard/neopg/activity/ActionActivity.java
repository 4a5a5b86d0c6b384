/*
 * Drives the signed-in main screen: it builds on MainActivity's fragment switching and runs the
 * meeting-timer, journey, avatar and logout flows against apiAction. Launch and relaunch intents
 * (onCreate, onNewIntent) pick the home or meeting item and then go through readExtras, which
 * handles the "arrived" journey message and queued meeting requests. Dialog callbacks form a
 * chain: onUserAnswer opens the PIN fragment with a mode, and onPinListener acts on that mode by
 * cancelling a meeting or journey, logging out or raising an alarm. State is shared between calls
 * through static Session flags and through the fields meetingTimerService, messageString, pinShown
 * and journeyNotRespondedTimer.
 */
package com.mm.neopanicguard.neopg.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import com.mm.neopanicguard.neopg.flic2.Flic2ManagerPG;
import com.mm.neopanicguard.neopg.fragment.HomeFragment;
import com.mm.neopanicguard.neopg.fragment.MeetingNoteFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.CancelMeetingTimeDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.ChosePhoneFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewAreYouSafeNowDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.SetPasswordListener;
import com.mm.neopanicguard.neopg.fragment.dialogs.StartAlertFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.UploadProfileDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.UploadProfilePhotoListener;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.newregistration.freemium.SubscriptionExpiredActivity;
import com.mm.neopanicguard.neopg.newregistration.freemium.SubscriptionRepository;
import com.mm.neopanicguard.neopg.newregistration.freemium.UpgradePopupActivity;
import com.mm.neopanicguard.neopg.objects.AvatarResponse;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.objects.MeetingJsonResponse;
import com.mm.neopanicguard.neopg.objects.OrdersHistoryJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.UpdateLoginDetailsActivity;
import com.mm.neopanicguard.neopg.service.ContactsService_;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.service.MeetingTimerService;
import com.mm.neopanicguard.neopg.service.SoftAlertService_;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.PermissionUtils;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.VideoWebView;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.soundcloud.android.crop.Crop;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;

import io.flic.flic2libandroid.Flic2Manager;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Screen reached after login; it implements the dialog and fragment listener interfaces so that
 * meeting start, phone choice, avatar and password callbacks all land here.
 */
public class ActionActivity extends MainActivity implements MeetingNoteFragment.OnMeetingStart,
        ChosePhoneFragment.OnPhoneChooseListener, HomeFragment.AvatarChangeListener, MainActivity.OnMenuChangePhoto, UploadProfilePhotoListener, SetPasswordListener {

    private static final String TAG = "ActionActivity";

    /**
     * Boolean extra: when true, onCreate and onNewIntent open the meeting menu item instead of
     * home. newIntent puts it only for meeting notifications.
     */
    public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";
    /**
     * Extra keys written by newIntent as booleans.
     */
    private static final String STOP_JOURNEY = "STOP_JOURNEY";
    private static final String STOP_MEETING = "STOP_MEETING";
    private static final String UPDATE_EVENT = "UPDATE_EVENT";

    /**
     * Request code for the camera capture started in startPhotoIntent; onActivityResult matches it
     * to feed the photo into Crop.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 2;

    @Bean
    GetDirectionsFromGoogle getDirectionsFromGoogle;
    @Bean
    ServerApiErrorHandler myErrorHandler;
    private FlicManagerPG flicManagerPG;

    void setExceptionHandler() {
        // Sends REST errors from the directions client and from apiAction to the same handler.
        getDirectionsFromGoogle.setRestErrorHandler(myErrorHandler);
        apiAction.setRestErrorHandler(myErrorHandler);
    }

    @ViewById
    TextView checkPhoneMessage;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while this activity
     * exists.
     */
    LogoutReceiver mLogoutReceiver = new LogoutReceiver();

    /**
     * Receives the non-exported "LOGOUT" broadcast and hands its cancelMembership flag to
     * doLogout.
     */
    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, which gives the regular logout path.
            boolean cancelMembership = intent.getBooleanExtra("cancelMembership", false);
            // The Handler binds to the looper of the thread running onReceive, so doLogout runs on
            // that thread 500 ms later rather than inside the broadcast dispatch.
            new Handler().postDelayed(() -> doLogout(cancelMembership), 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so that the first onResume of a new instance runs the
        // permission check.
        mAlreadyCalledOnResume = false;
        try {
            // Window features must be requested before the content view is set, which is why this
            // comes before super.onCreate; a failure is only logged and startup goes on.
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } catch (Exception e) {
            Log.e(TAG, "requestWindowFeature", e);
        }
        super.onCreate(savedInstanceState);
        // Registration happens before the isFinishing early return because onDestroy always calls
        // unregisterReceiver, and unregistering a receiver that was never registered throws.
        ContextCompat.registerReceiver(this, mLogoutReceiver, new IntentFilter("LOGOUT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        if (isFinishing()) return; // no login data: MainActivity finished before its layout

        // Copies the location service's message into messageString; readExtras acts on it only
        // when it equals "arrived".
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("LocationServiceMessage") != null)
            messageString = getIntent().getExtras().getString("LocationServiceMessage");
        registerTimeOverReceiver();

        // Reset before choosing the start item; the same reset comes before selectItem in
        // onNewIntent and in the end-journey answer.
        activeFragmentId = -1;
        if (getIntent().getBooleanExtra(FROM_NOTIFICATION, false)) {
            Log.d("TAGG", "select 1");
            selectItem(sideMenuAdapter.getMeetingIndex());
        } else {
            selectItem(sideMenuAdapter.getHomeIndex());
        }

        // Must come after the messageString copy above, because readExtras reads that field.
        readExtras(getIntent());
        setChangePhoneFromDrawerListener(this);
        setNewPasswordIfNeeded();

        // Can send the user straight to the subscription-expired screen or to the upgrade popup.
        getOrdersHistory();
    }

    @Override
    protected void callPermissions() {
        // Asks for the full permission set; the answer comes back through
        // onRequestPermissionsResult.
        PermissionUtils.callPermissions(this, PermissionUtils.getAllPermissions());
    }

    /**
     * First compares the subscription end date with now. If it is already past, it opens
     * SubscriptionExpiredActivity and returns without fetching orders. Otherwise it loads the
     * order history and may show the upgrade popup. Example: active until yesterday gives the
     * expired screen and no order request.
     */
    void getOrdersHistory() {
        if (Session
                .getInstance()
                .getLoginResponse()
                .getLoginData()
                .getSubscriptionActiveUntil()
                .before(new Date())) {

            // Posted with runOnUiThread so the activity start works whichever thread calls this
            // method.
            runOnUiThread(() -> {
                Intent subscriptionExpiredActivity = new Intent(this, SubscriptionExpiredActivity.class);
                startActivity(subscriptionExpiredActivity);
            });

            return;
        }

        RegistrationManager rm = RegistrationManager_.getInstance_(this);
        rm.getOrdersHistory(new RegistrationManager.Callback() {
            @Override
            public void onSuccess() {
                OrdersHistoryJsonResponse.Order currentOrder = rm.getCurrentOrder();
                // True only when Utils.isHollie holds and Session.wasShownForCurrentAccount is
                // still false; in that case the popup is held back.
                boolean isHollie = Utils.isHollie(ActionActivity.this) && !Session.wasShownForCurrentAccount;
                // All four checks must pass: an order exists, its original price is exactly zero
                // (0.00 passes, 0.01 does not), the user has not set do-not-show-again, and
                // isHollie is false.
                if (currentOrder != null
                        && currentOrder.originalPrice.doubleValue() == 0
                        && !SubscriptionRepository.INSTANCE.getDoNotShowAgain()
                        && !isHollie) {
                    runOnUiThread(() -> {
                        Intent upgradePopupActivity = new Intent(ActionActivity.this, UpgradePopupActivity.class);
                        startActivity(upgradePopupActivity);
                    });
                }
            }

            @Override
            public void onError(String errorString) {

            }
        });
    }

    /**
     * Shows a prompt to change the login secret when passwordUpdate is non-zero. A null or zero
     * value returns at once.
     */
    private void setNewPasswordIfNeeded() {
        Integer updateFlag = Session.getInstance().getLoginResponse().getLoginData().passwordUpdate;
        if (updateFlag == null || updateFlag == 0) {
            return;
        }

        // Users who log in with a phone see the PIN wording; all others see the password wording.
        final boolean isLoggedInWithPhone = RegistrationManager_.getInstance_(this).isLoggedInWithPhone();

        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(isLoggedInWithPhone ? R.string.reset_pin_prompt : R.string.reset_password_prompt))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK opens UpdateLoginDetailsActivity; Cancel only closes the dialog.
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), UpdateLoginDetailsActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setCancelable(false)
                .create();
        // Cancelable is disabled on both the builder and the dialog, and outside touches are
        // ignored, so only the two buttons can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onPasswordSet(String password) {
        MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
        formData.add("password", password);
        DefaultJsonResponse jsonResponse = apiAction.setPassword(formData);

        if (jsonResponse != null && jsonResponse.isSuccess()) {
            Storage.getInstance(getApplicationContext()).setPass(password).save();
        }
    }

    void hideActionBar() {
        // Does nothing on windows that have no action bar.
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().hide();
    }

    public void uploadProfilePhotoDialog() {
        String tag = "";
        new UploadProfileDialog().show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onJourneyCancel() {
        pinShown = true;
        if (Session.isJourneyMeetingRunning()) {
            showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY_MEETING);
        } else {
            showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hideCancelFragment();
        if (intent.getExtras() != null && intent.getExtras().getString("LocationServiceMessage") != null)
            messageString = intent.getExtras().getString("LocationServiceMessage");
        activeFragmentId = -1;
        if (intent.getBooleanExtra(FROM_NOTIFICATION, false)) {
            Log.d("TAGG", "select 2");
            selectItem(sideMenuAdapter.getMeetingIndex());
        } else {
            selectItem(sideMenuAdapter.getHomeIndex());
        }
        readExtras(intent);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    void doStopJourneyAction() {
        DefaultJsonResponse rez = apiAction.stopJourney();
        if (rez != null && !rez.isSuccess())
            L.e("Stop journey error:" + rez.flatError());
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    void doCancelJourneyAction() {
        DefaultJsonResponse rez = apiAction.cancelJourney();
        if (rez != null && !rez.isSuccess())
            L.e("Cancel journey error:" + rez.flatError());
        else {
            SA.INSTANCE.track(
                    SA.Event.event_journey_stopped,
                    new Properties()
                            .putValue(SA.Property.confirmed.getValue(), "true")
            );
        }
    }

    /**
     * Two paths. With cancelMembership true it only calls cancelSubscription. With false it logs
     * out on the server, tells BluetoothLeService to log out, then on the UI thread clears meeting
     * and journey, stops location, disables autologin and kills the process.
     */
    void doLogout(Boolean cancelMembership) {
        if (cancelMembership) {
            apiAction.cancelSubscription();
        } else {
            apiAction.doLogout(0);

            Intent buttonServiceIntent = new Intent(this, BluetoothLeService.class);
            // Uses the service's own logout action, so the button service is reached even though
            // the app process is about to end.
            buttonServiceIntent.setAction("com.vsnmobil.vsnconnect.ACTION_LOGOUT");
            Utils.startForegroundService(getApplicationContext(), buttonServiceIntent);

            runOnUiThread(
                    () -> {
                        // Set before the cancel calls so that any code checking REGULAR_LOGOUT
                        // treats the shutdown that follows as a normal logout.
                        Session.REGULAR_LOGOUT = true;
                        cancelMeetingIfNeeded();
                        cancelJourneyIfNeeded();
                        stopLocationService();
                        setAutologin(false);

                        new Handler().postDelayed(() -> {
                            // Kill the process so the app exits completely
                            Process.killProcess(Process.myPid());
                        }, 200);
                    }
            );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        updateGlobalAppSettings();
        onCrash();
        // Cleared right after updateGlobalAppSettings runs.
        setShouldUpdateGlobalSettings(false);
        super.startLocationService();

        // Turned off here when the setting is off, so a setting changed since the last start takes
        // effect now; onStop also stops it.
        if (Session.PROFILE_SHAKE_TO_ACTIVATE) {
            startAccelerometerTracking(false);
        } else {
            stopAccelerometerTracking();
        }
        if (Session.SOFT_ALERT) {
            Utils.startForegroundService(getApplicationContext(), new Intent(this, SoftAlertService_.class));
        }

        // Route points are requested only when a journey is active and no coordinates are cached
        // in Session yet, so a restart does not refetch them.
        if (Session.isJourneyStart
                && Session.googleDirectionsCoords.size() == 0) {
            getRoutPointsFromGoogle();
        }

        // The standalone mandown service needs both the server setting and the local switch.
        if (Mandown.hasMandownInSettings()
                && Storage.getInstance(this).getMandownEnabled()) {
            startMandownService();
        }

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(this, ContactsService_.class);
        Utils.startForegroundService(getApplicationContext(), serviceIntent);

        if (getSupportActionBar() == null) {
            return;
        }
    }

    private void checkPhoneNumber() {
        Intent checkNumberActivity = new Intent();
        // Targets the AndroidAnnotations subclass ConfirmNumberActivity_, so its injected views
        // are set up.
        checkNumberActivity.setClass(this, ConfirmNumberActivity_.class);
        startActivity(checkNumberActivity);
    }

    @Override
    public void onPhoneChoose(String phone) {
        phoneCheck = true;
    }

    @Override
    public void onMeetingStartEvent(int hours, int minutes, boolean isMandownEnabled, String notes) {
        showProgressDialog();
        sendCreateMeetingToServer(hours, minutes, isMandownEnabled, notes);
        if (isMandownEnabled)
            stopMandownService();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    void sendCreateMeetingToServer(int hours, int minutes, boolean isMandownEnabled, String notes) {
        final int t = (60 * hours + minutes);//in min
        // Double-brace initialization creates an anonymous map subclass that captures notes and t.
        LinkedMultiValueMap<String, String> signUtcRequest = new LinkedMultiValueMap<String, String>() {{
            add("notes", notes);
            add("timer", String.valueOf(t * 60));
        }};
        MeetingJsonResponse rez = apiAction.createMeeting(signUtcRequest);

        // Both fields are stored before the response is checked, so they hold the latest request
        // even if creation fails.
        mandown = isMandownEnabled;
        initialTime = t * 60;

        hideProgressDialog();
        if (rez == null) {
            showErrorDialog("Failed to create meeting!");
        } else if (!rez.isSuccess()) {
            showErrorDialog(rez.error.toString());
        } else if (rez.isSuccess()) {
            // The creation event is tracked only when the server returned a meeting id.
            if (rez.meetingId != null) {
                SA.INSTANCE.track(
                        SA.Event.event_meeting_created,
                        new Properties()
                                .putValue(SA.Property.meeting_id.getValue(), rez.meetingId)
                                .putValue(SA.Property.notes.getValue(), notes)
                                .putValue(SA.Property.man_down.getValue(), isMandownEnabled)
                                .putValue(SA.Property.duration.getValue(), initialTime)
                );
            }
            // The intent is kept in meetingTimerService so that later mandown and timer updates
            // and the final stopService reuse the same service intent.
            meetingTimerService = MeetingTimerService.newTimerService(getApplicationContext(), hours, minutes, isMandownEnabled);
            Utils.startForegroundService(getApplicationContext(), meetingTimerService);
            startMeetingFragment(hours, minutes, isMandownEnabled);
        } else {
            if (rez.message != null)
                showErrorDialog(rez.message);
            else
                showErrorDialog(getString(R.string.lost_data_connection));
        }
    }

    /**
     * Intent that started MeetingTimerService. It stays null until a meeting is created by this
     * instance, so the update and stop paths skip the service when a meeting was started
     * elsewhere.
     */
    Intent meetingTimerService;

    /**
     * Values from the last create request, sent again with every timer extension.
     */
    boolean mandown = false;
    int initialTime = 0;


    /**
     * Runs from onResume. It resends the stored intent with mode "updateMandown"; putExtra
     * replaces the earlier mode, while any earlier "mins" extra stays on the intent.
     */
    public void updateTimerServiceMandown() {
        if (Session.isMeetingRunning && meetingTimerService != null) {
            meetingTimerService.putExtra("mode", "updateMandown");
            Utils.startForegroundService(getApplicationContext(), meetingTimerService);
        }
    }

    @Override
    public void onTimerUpdate(int newTimer) {
        if (Session.isMeetingRunning
                && meetingTimerService != null) {
            meetingTimerService.putExtra("mode", "update");
            meetingTimerService.putExtra("mins", newTimer);
            Utils.startForegroundService(getApplicationContext(), meetingTimerService);
            SA.INSTANCE.track(
                    SA.Event.event_meeting_created,
                    new Properties()
                            .putValue(SA.Property.man_down.getValue(), mandown)
                            .putValue(SA.Property.duration.getValue(), initialTime)
                            .putValue(SA.Property.additional_time.getValue(), newTimer * 60)
            );
            updateTimer(String.valueOf(newTimer * 60));
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    void updateTimer(String newTimer) {
        DefaultJsonResponse response = apiAction.updateMeeting(new LinkedMultiValueMap<String, String>() {{
            add("timer", String.valueOf(newTimer));
        }});

        if (response != null && !response.isSuccess()) {
            L.e("Failed to cancel meeting: " + response.flatError());
            showErrorDialog(response.flatError());
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    void cancelMeetingAction() {
        DefaultJsonResponse rez = apiAction.cancelMeeting();
        if (rez != null && !rez.isSuccess()) {
            L.e("Failed to cancel meeting: " + rez.flatError());
            showErrorDialog(rez.flatError());
        } else {
            SA.INSTANCE.track(
                    SA.Event.event_meeting_cancelled,
                    new Properties()
                            .putValue(SA.Property.confirmed.getValue(), "true")
            );
        }

    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);

                if (bse.getName().equalsIgnoreCase("PIN_FRAGMENT_TAG")) {
                    // Removes the PIN entry together with everything above it, and the method
                    // stops there, so the PIN screen closes without any other navigation.
                    fm.popBackStack(bse.getId(), fm.POP_BACK_STACK_INCLUSIVE);
                    return;
                }

            }

            String secondFragmentTag = "";
            // Tag of the top back-stack entry, which decides the rest of the handling.
            String firstFragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            try {
                if (!"HomeFragment".equals(firstFragmentTag)) {
                    secondFragmentTag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName();
                } else if ("HomeFragment".equals(firstFragmentTag)) {
                    // On home, back keeps the app running and only moves the task behind others.
                    moveTaskToBack(true);
                    return;
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
                // only one entry on the back stack
            }

            // Example: stack [HomeFragment, SettingsFragment] has top "SettingsFragment" and
            // second "HomeFragment", so the second branch returns home. A top entry with some
            // other fragment beneath it does nothing.
            if ("MeetingFragment".equals(firstFragmentTag)
                    || "meetingstart".equals(firstFragmentTag)
                    || "ReportsFragment".equals(firstFragmentTag)) {
                selectItem(sideMenuAdapter.getHomeIndex());
            } else if (!"HomeFragment".equals(firstFragmentTag)
                    && "HomeFragment".equals(secondFragmentTag)) {
                selectItem(sideMenuAdapter.getHomeIndex());
            }
        }
    }

    void confirmNumber() {
        checkPhoneNumber();
    }

    void sendShowConfirmDialog() {
        // The warning runs once per session flag: the first call sets the text and schedules its
        // hiding, and later calls hide the check_phone view at once. A missing login response goes
        // to onCrash instead.
        if (Session.getInstance().getLoginResponse() != null) {

            String warningMessage;
            if (!Session.getInstance().isCurrentNumberWarningShown()) {

                // Without a stored mobile number the user is asked to set one up; otherwise the
                // number is shown followed by the "is your current number" text.
                if (Session.getInstance().getLoginResponse().getLoginData().getMobileNumber() == null)
                    warningMessage = getString(R.string.setup_emergency_phone);
                else
                    warningMessage = Session.getInstance().getLoginResponse().getLoginData().getMobileNumber()
                            + " "
                            + getString(R.string.is_your_current_number);

                checkPhoneMessage.setText(warningMessage);

                Session.getInstance().setCurrentNumberWarningShown(true);
                delayToHide();
            } else {
                View checkPhone = findViewById(R.id.check_phone);
                checkPhone.setVisibility(View.GONE);
            }
        } else {
            onCrash();
        }
    }

    boolean phoneCheck = false;

    @Override
    protected void onResume() {
        super.onResume();
        initHearBeat();
        getDangerZones();
        updateTimerServiceMandown();

        if (Session.getInstance().getFlic2Enabled()) {
            Flic2Manager.init(Session.context.getApplicationContext(), new Handler());
        }
        FlicManagerPG.INSTANCE.setContext(getApplicationContext());
        Flic2ManagerPG.INSTANCE.setContext(getApplicationContext());
        FlicManagerPG.INSTANCE.connectButton();
        Flic2ManagerPG.INSTANCE.connectButton();

        // The permission check runs once per instance. After the denied dialog, the delayed reset
        // clears the flag again 500 ms later, so the next resume, for example after returning from
        // settings, checks again.
        if (!mAlreadyCalledOnResume) {
            // Requests the permissions while the user has not chosen don't-ask-again; otherwise it
            // can only explain through the denied dialog.
            if (!PermissionUtils.isPermissionsGranted(this, PermissionUtils.getAllPermissions())) {
                if (!Storage.getInstance(this).getDontShowAgainPermissionChecked()) {
                    callPermissions();
                } else {
                    showPermissionDeniedDialog(R.string.alert_permission_text);
                    new Handler().postDelayed(() -> {
                        mAlreadyCalledOnResume = false;
                    }, 500);
                }
            }
            // Set even on the dialog branch; the reset posted above runs later and overrides it.
            mAlreadyCalledOnResume = true;
        }
    }

    @Override
    protected void onStop() {
        // Shake tracking stops whenever the screen is not visible; onStart turns it back on if the
        // setting allows.
        super.onStop();
        stopAccelerometerTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterTimerOverReceiver();
        unregisterReceiver(mLogoutReceiver);
        // Cancelled here so that the five-minute TimerTask does not fire against a destroyed
        // activity.
        cancelJourneyNotRespondedTimer();
    }

    void getDangerZones() {
        // The response is stored in Session before parsing. Any exception, including a null
        // response failing on parseCoords, is logged and ignored, and Session keeps whatever was
        // assigned.
        try {
            Session.dangerZonesResponseJson = apiAction.getDangerZones();
            Session.dangerZonesResponseJson.parseCoords();
        } catch (Exception ex) {
            Log.d(TAG, "getDangerZones: " + ex.getMessage());
        }
    }

    /**
     * Uploads the avatar form. On success it puts the returned URL into the session's login data.
     */
    void updateAvatar(MultiValueMap<String, Object> updateParams) {
        AvatarResponse response = apiAction.uploadNewAvatar(updateParams);
        if (response != null && response.isSuccess()) {

            String prefix = "http:";
            if (response.url.startsWith("/")) {
                response.url = prefix + response.url;
            }
            // Changes the LoginResponse held by Session and stores it back, so every reader of the
            // session sees the new avatar.
            LoginResponse updatedResponse = Session.getInstance().getLoginResponse();
            updatedResponse.getLoginData().setAvatar(response.url);
            Session.getInstance().setLoginResponse(updatedResponse);

            saveNewAvatarImage(response.url);
        }
    }

    void saveNewAvatarImage(String url) {
    }

    void getRoutPointsFromGoogle() {
    }

    @Override
    public void avatarIsReady(boolean avatarIsSet) {
    }

    @Override
    public void avatarChose(Intent data) {
        Bitmap bitmap = null;
        if (data != null && data.getExtras() != null) {
            bitmap = data.getExtras().getParcelable("data");
            if (bitmap == null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(data));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            prepareAvatar(Utils.saveBitmapSdCard(bitmap, this));
        }
    }

    void prepareAvatar(String path){
        // Wraps the saved file as a FileSystemResource under the multipart key "file" expected by
        // uploadNewAvatar.
        File profileAvatar = new File(path);


        MultiValueMap<String, Object> updateParams = new LinkedMultiValueMap<>();
        updateParams.add("file", new FileSystemResource(profileAvatar));
        updateAvatar(updateParams);
    }

    public static Intent newIntent(Context context, boolean stopJourney, boolean stopMeeting, boolean updateEvent) {
        // Short form that leaves the notification flag false.
        return newIntent(context, stopJourney, stopMeeting, updateEvent, false);
    }

    /**
     * Targets the AndroidAnnotations subclass ActionActivity_ so that injected beans and views
     * exist. FROM_NOTIFICATION is added only when true; if absent, getBooleanExtra reads it as
     * false.
     */
    public static Intent newIntent(Context context, boolean stopJourney, boolean stopMeeting, boolean updateEvent, boolean isFromMeetingNotification) {
        final Intent intent = new Intent();
        intent.setClass(context, ActionActivity_.class);
        intent.putExtra(STOP_MEETING, stopMeeting);
        intent.putExtra(STOP_JOURNEY, stopJourney);
        intent.putExtra(UPDATE_EVENT, updateEvent);

        if (isFromMeetingNotification) {
            intent.putExtra(FROM_NOTIFICATION, true);
        }

        return intent;
    }

    @Override
    public void onUserAnswer(boolean answer, int from) {
        if (answer) {
            switch (from) {
                case NewAreYouSafeNowDialog.MODE_CANCEL_MEETING:
                case NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY:
                case NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY_MEETING:
                    pinShown = true;
                    showNewPinCodeFragment(from);
                    break;

                case NewAreYouSafeNowDialog.MODE_EXIT_FROM_APP:
                    pinShown = true;
                    // The changed mode makes onPinListener call doLogout(false) after the PIN
                    // instead of only finishing.
                    showNewPinCodeFragment(NewAreYouSafeNowDialog.MODE_EXIT_FROM_APP_AND_REQUEST);

                    break;

                // arrived at the journey destination
                case NewAreYouSafeNowDialog.MODE_END_JOURNEY:
                    // Cancelled first so that the unanswered-journey alert cannot fire after the
                    // user has confirmed arrival.
                    cancelJourneyNotRespondedTimer();
                    // Checked before clearJourneyMeeting runs below.
                    if (Session.isJourneyMeetingRunning()) {
                        new CancelMeetingTimeDialog().show(getSupportFragmentManager(), "");
                    }
                    Session.clearJourneyStatus();
                    Session.clearJourneyMeeting();
                    activeFragmentId = -1;
                    selectItem(sideMenuAdapter.getHomeIndex());
                    stopAlarmTracking();
                    break;
                default:
            }
        } else if (NewAreYouSafeNowDialog.MODE_END_JOURNEY == from) {
            // Saying no on arrival leads to StartAlertFragment, whose choice comes back through
            // startAlert.
            showStartAlertDialog();
        }
    }

    /**
     * True while a PIN flow is pending; onPinListener clears it.
     */
    boolean pinShown = false;

    /**
     * Empty by default. readExtras resets it to "" after handling "arrived", so a later intent
     * without the extra does not stop the journey a second time.
     */
    String messageString = "";
    /**
     * Created in readExtras and cancelled and nulled through cancelJourneyNotRespondedTimer.
     */
    private Timer journeyNotRespondedTimer;

    @Override
    public void onPinListener(boolean isDuress, boolean isTestAlert, int from) {
        pinShown = false;
        if (isDuress) {
            cancelMeetingIfNeeded();
            cancelJourneyIfNeeded();
            Intent loggedOutIntent = new Intent();
            loggedOutIntent.putExtra("ALARM", true);
            loggedOutIntent.setClass(this, LoggedOutActivity_.class);
            startActivity(loggedOutIntent);
            Session.REGULAR_LOGOUT = true;
        } else {
            if (from == NewAreYouSafeNowDialog.MODE_EXIT_FROM_APP_AND_REQUEST)
                doLogout(false);
            if (from == NewAreYouSafeNowDialog.MODE_EXIT_FROM_APP) {
                cancelMeetingIfNeeded();
                cancelJourneyIfNeeded();
                // Exit stops any running meeting and journey on the server before finishing, but
                // it does not log out.
                finish();
            }
            // Calls doCancelJourneyAction directly, so the server cancel does not depend on
            // Session.isJourneyStart, and the location service is not restarted with the
            // stop-journey flag.
            if (NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY_MEETING == from) {
                mLastFragment = null;
                cancelMeetingIfNeeded();
                doCancelJourneyAction();
                Session.clearJourneyStatus();
                stopAlarmTracking();
                Session.clearJourneyMeeting();
                selectItem(sideMenuAdapter.getHomeIndex());
            }
            if (from == NewAreYouSafeNowDialog.MODE_CANCEL_JOURNEY) {
                mLastFragment = null;
                doCancelJourneyAction();
                Session.clearJourneyStatus();
                selectItem(sideMenuAdapter.getHomeIndex());
                stopAlarmTracking();
            }
            if (NewAreYouSafeNowDialog.MODE_CANCEL_MEETING == from) {
                mLastFragment = null;
                // Without a network nothing happens here: the meeting keeps running and the screen
                // does not change.
                if (isNetworkAvailable()) {
                    cancelMeetingIfNeeded();
                    selectItem(sideMenuAdapter.getHomeIndex());
                }
            }
        }
    }

    /**
     * The intent is made explicit through BaseActivity's helper. If that returns null, the
     * location service is not told to refresh its request.
     */
    private void stopAlarmTracking() {
        Intent serviceIntent = new Intent(this, LocationService_.class);
        serviceIntent = BaseActivity.createExplicitFromImplicitIntent(this, serviceIntent);
        if (serviceIntent == null) {
            return;
        }

        serviceIntent.putExtra("UPDATE_LOCATION_REQUEST", true);
        Utils.startForegroundService(getApplicationContext(), serviceIntent);
    }

    /**
     * Acts only while Session says a meeting runs. It stops the timer service if this instance
     * started it, and starts the standalone mandown service again when enabled, reversing
     * onMeetingStartEvent. It then cancels on the server, clears the status and moves to a new
     * event id.
     */
    public void cancelMeetingIfNeeded() {
        if (Session.isMeetingRunning) {
            if (meetingTimerService != null) {
                // The mandown restart sits inside this null check, so it is skipped when
                // meetingTimerService was never set.
                stopService(meetingTimerService);
                if (Mandown.hasMandownInSettings()
                        && Storage.getInstance(this).getMandownEnabled()) {
                    startMandownService();
                }
            }
            cancelMeetingAction();
            Session.clearMeetingStatus();
            Session.updateEventID();
        }
    }

    /**
     * Acts only while a journey is started: it cancels on the server, clears the status, tells the
     * location service to stop the journey and moves to a new event id.
     */
    public void cancelJourneyIfNeeded() {
        if (Session.isJourneyStart) {
            doCancelJourneyAction();
            Session.clearJourneyStatus();
            startLocationServiceWithStopJourney(true);
            Session.updateEventID();
        }
    }

    /**
     * Can be called repeatedly; after the first call the field is null and later calls do nothing.
     */
    private void cancelJourneyNotRespondedTimer() {
        if (null != journeyNotRespondedTimer) {
            journeyNotRespondedTimer.cancel();
            journeyNotRespondedTimer = null;
        }
    }

    @Override
    public void startAlert(boolean sendAlert) {
        cancelJourneyNotRespondedTimer();
        cancelJourneyIfNeeded();
        cancelMeetingIfNeeded();
        if (sendAlert)
            Utils.startAlert(getApplicationContext());
        else{
            selectItem(sideMenuAdapter.getHomeIndex());
        }
    }

    private void showStartAlertDialog() {
        final StartAlertFragment fragment = StartAlertFragment.newInstance();
        final String tag = "";
        fragment.show(getSupportFragmentManager(), tag);
    }

    private void readExtras(Intent intent) {
        // On "arrived" it stops the journey, clears every notification of the app, asks whether
        // the user is safe and arms the fallback alert. If the notification service is null the
        // method returns here, which also skips the meeting extras below.
        if (messageString != null && messageString.equals("arrived")) {
            doStopJourneyAction();
            messageString = "";
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr == null) return;
            nMgr.cancelAll();
            showNewAreYouSafeDialog(NewAreYouSafeNowDialog.MODE_END_JOURNEY);
            // Raise the alert if the user doesn't answer within five minutes
            journeyNotRespondedTimer = new Timer();
            // The delay and period are 300 * 1000 ms, which is five minutes. TimerTask runs on the
            // Timer's own thread, so the UI work is posted with runOnUiThread. The first run calls
            // startAlert, which cancels this timer, so in practice it fires once.
            journeyNotRespondedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("NewAreYouSafeNowDialog");
                        if (currentFragment != null) {
                            DialogFragment df = (DialogFragment) currentFragment;
                            // dismissAllowingStateLoss avoids the IllegalStateException that
                            // dismiss throws once the activity state has been saved, which can
                            // happen when the timer fires in the background.
                            df.dismissAllowingStateLoss();
                        }
                        startAlert(true);
                    });
                }
            }, 300 * 1000, 300 * 1000);
        }

        // A queued meeting request in the intent creates the meeting at once. Missing int extras
        // read as 0, so absent hours and minutes give a zero-length timer.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("meetingExtra", false)) {
            Bundle bun = intent.getExtras();
            if (bun == null) return;
            sendCreateMeetingToServer(bun.getInt("meetingExtraTimeHours"), bun.getInt("meetingExtraTimeMinutes"), bun.getBoolean("meetingExtraMandown"), bun.getString("meetingExtraNotes"));
        }
    }

    public void pickAvatar() {
        Crop.pickImage(this);
    }

    /**
     * Returns the picked file to the pending WebView file chooser and clears the callback so it is
     * used once. A non-OK result leaves the callback set.
     */
    void onAvatarChoose(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (VideoWebView.uploadMessage == null) {
                return;
            }
            VideoWebView.uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            VideoWebView.uploadMessage = null;
        }
    }

    void onPicChoose(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri source = result.getData();
            // Every crop writes to the same cache file "cropped", replacing the previous one.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            // asSquare forces a 1:1 crop area for the avatar.
            Crop.of(source, destination).asSquare().start(this);
        }
    }

    void cropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // The crop result is forwarded only when a HomeFragment with that tag is attached;
            // otherwise it is dropped.
            HomeFragment hf = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
            if (hf != null) {
                hf.cropResult(result);
            }
        }
    }

    /**
     * Path of the camera output file, set in startPhotoIntent. onActivityResult uses it when the
     * camera result has no data Uri.
     */
    String avatarFileName = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is cropped into the cache "cropped" file. It prefers the Uri returned by
        // the camera and falls back to the file it asked the camera to write. Other request codes
        // go to MainActivity.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Uri source = null;
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
            if (data != null && data.getData() != null) {
                source = data.getData();
            } else if (avatarFileName != null) {
                source = Uri.fromFile(new File(avatarFileName));
            }
            Crop.of(source, destination).asSquare().start(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick() {
        pickAvatar();
    }

    @Override
    public void upload(UploadProfilePhotoListener.UploadPhotoType photoType) {
        if (null == photoType) return;

        switch (photoType) {
            case CAMERA:
                final String[] allPermissions = new String[]{Manifest.permission.CAMERA};
                if (PermissionUtils.isPermissionsGranted(this, allPermissions)) {
                    startPhotoIntent();
                    break;
                } else {
                    PermissionUtils.callPermissions(this, allPermissions);
                }
                break;
            case GALLERY:
                pickAvatar();
                break;
        }
    }

    private void startPhotoIntent() {
        // Empty VM policy so a file:// Uri can be handed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File sdDir = Environment.getExternalStorageDirectory();
        // Output goes under external storage in avatar/<package name>. The result of mkdirs is
        // ignored.
        File outPath = new File(sdDir.getAbsolutePath() + "/avatar/" + getPackageName());
        if (!outPath.exists()) {
            outPath.mkdirs();
        }
        File outFile = new File(outPath, "avatar_src");
        Uri uri = Uri.fromFile(outFile);
        // Saved so that onActivityResult can find the photo when the camera returns no data Uri.
        avatarFileName = uri.getPath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.MULTIPLE_PERMISSIONS:
                if (!PermissionUtils.isPermissionsGranted(this, PermissionUtils.getAllPermissions())) {
                    for (String permission : PermissionUtils.getListPermissionsNeeded()) {
                        // Android returns false here after the user picks don't-ask-again, so one
                        // such permission switches the stored flag on. The flag is never cleared
                        // in this class.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            Storage.getInstance(this).setDontShowAgainPermissionChecked(true);
                        }
                    }
                    if (!Storage.getInstance(this).getDontShowAgainPermissionChecked()) {
                        callPermissions();
                    } else {
                        showPermissionDeniedDialog(R.string.alert_permission_text);
                        // Same reset as in onResume: the next resume after 500 ms checks
                        // permissions again.
                        new Handler().postDelayed(() -> {
                            ActionActivity.this.mAlreadyCalledOnResume = false;
                        }, 500);
                    }
                }else{
                    Traits traits = new Traits();
                    if (PermissionUtils.isPermissionsGranted(this, new String[]{Manifest.permission.CAMERA})) {
                        traits.putValue(SA.IdentifyField.camera_allowed.getValue(), true);
                    }
                    if (PermissionUtils.isPermissionsGranted(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                        traits.putValue(SA.IdentifyField.microphone_allowed.getValue(), true);
                    }
                    if (PermissionUtils.isPermissionsGranted(this, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})) {
                        traits.putValue(SA.IdentifyField.bluetooth_allowed.getValue(), true);
                    }
                    SA.INSTANCE.identify(traits);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

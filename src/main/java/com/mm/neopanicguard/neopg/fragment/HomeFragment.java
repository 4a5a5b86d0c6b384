/*
 * Drives the home screen. It binds to its host through optional callback interfaces on attach and
 * sets up the tutorial overlay once the view exists. On every resume it refreshes the activation
 * mode, ghost-mode controls, profile wallpaper, test-alert notice, Bluetooth bar and danger zones.
 * The activation mode lives in the static Session.PROFILE_SHAKE_TO_ACTIVATE and in the current
 * profile's preferences, and both the toggle and the resume path apply it through
 * updateActivationType. Taps on the slider, check-in, ghost mode, chat, journey, meeting and
 * avatar are handed on to activities, presenters or the host.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.registrationv2.checkin.CheckinActivity;
import com.mm.neopanicguard.neopg.registrationv2.ghostmode.GhostModeActivity;
import com.mm.neopanicguard.neopg.registrationv2.ghostmode.GhostModePresenter;
import com.mm.neopanicguard.neopg.registrationv2.settings.BluetoothHelper;
import com.mm.neopanicguard.neopg.registrationv2.tutorial.TutorialManager;
import com.mm.neopanicguard.neopg.registrationv2.tutorial.TutorialPresenter;
import com.mm.neopanicguard.neopg.util.BluetoothMainBarController;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.TouchAndHoldLayout;
import com.twilio.chat.demo.BasicChatClient;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;

/**
 * Home screen: press-and-hold and slide-to-activate alert controls over the map with the danger
 * zones, the avatar and name, and the check-in, ghost-mode, chat, journey and meeting buttons.
 */
public class HomeFragment extends BaseMapFragment implements BottomBarStateListener {

    /**
     * Host callbacks for the avatar: avatarIsReady reports whether a picture is now shown, and
     * avatarChose receives the intent from the crop result.
     */
    public interface AvatarChangeListener {
        void avatarIsReady(boolean avatarIsSet);

        void avatarChose(Intent data);
    }

    /**
     * Host callback that opens the meeting screen; without it gotoMeeting does nothing.
     */
    public interface HomeFragmentInterface {
        void openMeetingFragment();
    }

    /**
     * Press-and-hold control; it may be null, so each use checks it first.
     */
    TouchAndHoldLayout mTouchAndHoldLayout;
    TextView startTextView;
    TextView destinationTextView;
    TextView nameTextView;
    Button startButton;
    EditText startEditText;
    LinearLayout edJourneyContainer;
    View slider;
    View starSwitcher;
    View commenceRoot;
    TextView commenceTextView;
    SeekBar slideToActivateBar;
    TextView trackingStatusTextView;
    RelativeLayout blank_map;
    ViewGroup mHomeScreenBackground;
    TextView connectionStateTxt;
    ImageView bluetoothSettingsImageBtn;
    ImageView buttonImageBtn;
    RelativeLayout bluetoothBar;
    RelativeLayout rlAlert;
    View shakeToActivateTextView;
    ImageView activationImageView;
    View chatButtonRoot;
    ImageView chatButton;
    View checkinRoot;
    ImageView ghostModeButton;
    LinearLayout ghostModeCenterView;
    View ghostModeRoot;
    View ghostModeOffRoot;
    View ghostModeOffCircleView;
    RelativeLayout rlJourneyButton;
    RelativeLayout rlMeetingButton;
    ImageView knightImageView;
    ImageView avatarImageView;
    LinearLayout bg_bg;

    /**
     * Each is set in onAttach only when the host context implements its interface; otherwise it
     * stays null and the calls through it are skipped.
     */
    HomeFragmentInterface homeFragmentInterface;
    AvatarChangeListener avatarChangeListener;
    /**
     * Created by initConnectionState; until then it is null and onResume skips the bar update.
     */
    BluetoothMainBarController bluetoothMainBarController;

    /**
     * Instances come from HomeFragment_'s builder, not from this class's constructor.
     */
    public static HomeFragment newInstance() {
        return HomeFragment_.builder().build();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragmentInterface) {
            homeFragmentInterface = (HomeFragmentInterface) context;
        }
        if (context instanceof AvatarChangeListener) {
            avatarChangeListener = (AvatarChangeListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The overlay lives in the host layout; it is set up here so the side menu can restart it.
        View tutorialView = requireActivity().findViewById(R.id.tutorialView);
        if (tutorialView != null) {
            // The overlay is only initialised when the host layout has one; once the tutorial is
            // completed it is made INVISIBLE, which keeps its space in the layout.
            TutorialPresenter.getInstance().init(0, requireActivity(), (com.mm.neopanicguard.neopg.registrationv2.tutorial.TutorialView) tutorialView);
            if (TutorialManager.INSTANCE.getTutorialCompleted()) {
                tutorialView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with the unregister in onPause, so the receiver is active only while
        // the screen is resumed.
        if (mTouchAndHoldLayout != null) {
            mTouchAndHoldLayout.registerBroadcastReceiver();
        }
        updateActivationType();
        updateGhostMode();
        updateBackground();
        // An empty commence text hides the test-alert notice, and any other text shows it.
        String commence = TestAlertCommence.getInstance().getCommenceValueText(getActivity());
        commenceRoot.setVisibility(commence.length() > 0 ? View.VISIBLE : View.GONE);
        commenceTextView.setText(commence);
        // The paired device is read from preferences again on each resume, so a pairing made on
        // another screen shows up on return.
        if (bluetoothMainBarController != null) {
            bluetoothMainBarController.updateConnectionState(getPairedDevice());
        }
        sendDangerZoneRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTouchAndHoldLayout != null) {
            mTouchAndHoldLayout.unregisterBroadcastReceiver();
        }
    }

    @Override
    public void onStateChanged(boolean expanded) {
    }

    @Override
    protected void sendDangerZoneRequest() {
        // The base request runs first, then drawing is posted to the UI thread; once the fragment
        // has no activity, nothing is drawn.
        super.sendDangerZoneRequest();
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::drawDangerZones);
        }
    }

    void initLoginTextView() {
        // Expects Session to hold a login response; the avatar result is forwarded so the host
        // knows whether a picture was found, and the chat and check-in buttons follow the server
        // settings.
        nameTextView.setText(Session.getInstance().getLoginResponse().getLoginData().getFirstname());
        boolean avatarIsSet = Utils.loadAvatarInto(avatarImageView);
        if (avatarChangeListener != null) {
            avatarChangeListener.avatarIsReady(avatarIsSet);
        }
        chatButtonRoot.setVisibility(Session.getInstance().getSettingsData().chatEnabled ? View.VISIBLE : View.GONE);
        checkinRoot.setVisibility(Session.getInstance().getSettingsData().enableCheckins ? View.VISIBLE : View.GONE);
    }

    void initConnectionState() {
        bluetoothMainBarController = new BluetoothMainBarController(getActivity(), buttonImageBtn);
        // The bar copies the button image's visibility at this moment, so it is hidden whenever
        // the image is.
        bluetoothBar.setVisibility(buttonImageBtn.getVisibility());
    }

    void initAnimation() {
        // The frame animation is started only when the image holds an AnimationDrawable.
        if (knightImageView != null && knightImageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) knightImageView.getDrawable()).start();
        }
    }

    private ScannedDevice getPairedDevice() {
        // The paired button is stored as JSON; a missing entry reads as the empty string, for
        // which Gson returns null.
        String json = requireContext().getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE)
                .getString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", "");
        return new Gson().fromJson(json, ScannedDevice.class);
    }

    /**
     * Shows the wallpaper chosen for the current alert profile over the home screen.
     */
    private void updateBackground() {
        String path = Storage.getInstance(requireContext()).getWallpaperPath(getProfilePrefsName());
        // With no stored path, or a file that cannot be decoded into a Drawable, the background is
        // hidden rather than left showing.
        Drawable wallpaper = path == null ? null : Drawable.createFromPath(path);
        if (wallpaper != null) {
            mHomeScreenBackground.setBackground(wallpaper);
            mHomeScreenBackground.setVisibility(View.VISIBLE);
        } else {
            mHomeScreenBackground.setVisibility(View.GONE);
        }
    }

    void hideMainScreenBG() {
        mHomeScreenBackground.setVisibility(View.GONE);
    }

    private String getProfilePrefsName() {
        // Name of the current profile's preference file; for example, profile "work" gives
        // "work_profile".
        return Storage.getInstance(requireContext()).getProfile() + "_profile";
    }

    /**
     * The profile is activated either by press-and-hold (and the slider) or by shaking.
     */
    public void updateActivationType() {
        // Before the views are bound there is nothing to update.
        if (mTouchAndHoldLayout == null) {
            return;
        }
        boolean shake = Session.PROFILE_SHAKE_TO_ACTIVATE;
        mTouchAndHoldLayout.updateState(shake);
        // Shake mode hides the slider and shows the shake hint; press mode does the reverse.
        activationImageView.setImageResource(shake ? R.drawable.button_shake : R.drawable.button_press);
        shakeToActivateTextView.setVisibility(shake ? View.VISIBLE : View.GONE);
        slider.setVisibility(shake ? View.GONE : View.VISIBLE);
    }

    void onSwitchActivationType() {
        // The static flag is flipped first so that updateActivationType below reads the new mode.
        boolean shake = !Session.PROFILE_SHAKE_TO_ACTIVATE;
        Session.PROFILE_SHAKE_TO_ACTIVATE = shake;
        SharedPreferences prefs = requireContext().getApplicationContext().getSharedPreferences(getProfilePrefsName(), Context.MODE_PRIVATE);
        // The two keys are always written as opposites in the profile's own preference file.
        prefs.edit().putBoolean("slide_activate", !shake).putBoolean("shake_active", shake).apply();
        BaseActivity activity = (BaseActivity) requireActivity();
        // Accelerometer tracking runs only while shake mode is on.
        if (shake) {
            activity.startAccelerometerTracking(false);
        } else {
            activity.stopAccelerometerTracking();
        }
        updateActivationType();
        // The tutorial is told about the change only when it has a source set.
        if (TutorialPresenter.getInstance().getSource() != null) {
            TutorialPresenter.getInstance().onActivationModeChanged();
        }
    }

    void onChangeTrackingTouch(SeekBar seekBar) {
        // The text fades as the thumb moves: progress 25 of max 100 gives alpha 0.75, and full
        // progress gives 0.
        trackingStatusTextView.setAlpha(1f - (float) seekBar.getProgress() / seekBar.getMax());
    }

    void onStopTrackingTouch(SeekBar seekBar) {
        // The alert is raised only when the thumb was slid all the way.
        if (seekBar.getProgress() >= seekBar.getMax()) {
            Utils.showAlert(requireContext().getApplicationContext(), Storage.TriggerType.PressAndHold);
        }
        // The thumb always returns to the start, whether or not an alert was raised.
        seekBar.setProgress(0);
    }

    void onCheckin() {
        startActivity(new Intent(getActivity(), CheckinActivity.class));
    }

    void onGhostMode() {
        // There are three cases: if ghost mode is on, it is turned off; if it is off and the hint
        // is suppressed, it is turned on directly; otherwise the hint screen opens and the change
        // is left to it.
        if (GhostModePresenter.INSTANCE.getEnabled()) {
            GhostModePresenter.INSTANCE.setEnabled(false);
        } else if (GhostModePresenter.INSTANCE.getDoNotShowHintAgain()) {
            GhostModePresenter.INSTANCE.setEnabled(true);
        } else {
            startActivity(new Intent(getActivity(), GhostModeActivity.class));
        }
        // This refreshes at once; a change made on the hint screen shows on the next onResume.
        updateGhostMode();
    }

    private void updateGhostMode() {
        // The whole control is hidden when the server settings disable ghost mode; otherwise
        // exactly one of the on and off views is shown.
        ghostModeRoot.setVisibility(Session.getInstance().getSettingsData().ghostModeEnabled ? View.VISIBLE : View.GONE);
        boolean enabled = GhostModePresenter.INSTANCE.getEnabled();
        ghostModeCenterView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        ghostModeOffRoot.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    void onBluetoothIcon() {
        BluetoothHelper.INSTANCE.openIntegrations(requireActivity());
    }

    void onOpenChat() {
        ((BaseActivity) requireActivity()).showProgressDialog();
        Session.unwrappedContext.basicClient.login(false, new BasicChatClient.LoginListener() {
            @Override
            public void onLoginStarted() {
            }

            @Override
            public void onLoginFinished() {
                Activity activity = getActivity();
                // The login may finish after the fragment has left its activity; in that case
                // nothing is shown.
                if (activity == null) {
                    return;
                }
                // The dialog and the new screen are handled on the activity's UI thread.
                activity.runOnUiThread(() -> {
                    ((BaseActivity) activity).hideProgressDialog();
                    startActivity(new Intent(activity, com.twilio.chat.demo.activities.MessageActivity.class));
                });
            }

            @Override
            public void onLoginError(String errorMessage) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(((BaseActivity) activity)::hideProgressDialog);
                }
            }

            @Override
            public void onLogoutFinished() {
            }
        });
    }

    void gotoJourney() {
        ((MainActivity) requireActivity()).openJourneyFragment();
    }

    void gotoMeeting() {
        if (homeFragmentInterface != null) {
            homeFragmentInterface.openMeetingFragment();
        }
    }

    void replaceAvatar() {
        // Only an ActionActivity host offers the photo upload; on other hosts the tap does
        // nothing.
        if (getActivity() instanceof ActionActivity) {
            ((ActionActivity) getActivity()).uploadProfilePhotoDialog();
        }
    }

    void cropResult(int resultCode, Intent data) {
        // Cancelled or failed crops are dropped; only RESULT_OK reaches the listener.
        if (resultCode == Activity.RESULT_OK) {
            cropResult(data);
        }
    }

    public void cropResult(Intent data) {
        if (avatarChangeListener != null) {
            avatarChangeListener.avatarChose(data);
        }
    }

    public void updAvatar(String imgB64) {
        // Decodes a Base64 image; bytes that give no bitmap leave the current avatar and the
        // listener untouched.
        byte[] bytes = Base64.decode(imgB64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null && avatarImageView != null) {
            avatarImageView.setImageBitmap(bitmap);
            if (avatarChangeListener != null) {
                avatarChangeListener.avatarIsReady(true);
            }
        }
    }
}

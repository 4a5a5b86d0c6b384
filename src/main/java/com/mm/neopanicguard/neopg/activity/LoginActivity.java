/*
 * Runs the sign-in screen and the entry point to registration, turning typed or stored credentials
 * into a logged-in session and then opening the main tracking screen. A login goes through
 * login(), which checks fake-exit mode, network, location and storage, then proceedWithLogin(),
 * which saves the credentials, then doActionLogin(), which posts the sign-in request, then
 * checkLogin(), which fetches and stores settings, then getPlacesFromPg() and checkPlaces(). State
 * is shared through the static Session, the Storage singleton and the RegistrationManager_
 * instance, whose cached settings data the tab and login code read. A 401 on sign-in moves
 * RootUrlUtils to the next root URL prefix and retries until the last prefix is reached.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.mm.neopanicguard.neopg.Application;
import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.api.login.LoginApi;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.PasswordResetDialog;
import com.mm.neopanicguard.neopg.newregistration.NewRegistrationActivity;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.newregistration.freemium.SubscriptionNotStartedActivity;
import com.mm.neopanicguard.neopg.newregistration.freemium.SubscriptionRepository;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.mm.neopanicguard.neopg.registration.UserData;
import com.mm.neopanicguard.neopg.registrationv2.ghostmode.GhostModePresenter;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.util.ConnectivityUtils;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.OAuthRequestBuilder;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.UUIDUtils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.mm.neopanicguard.neopg.zecureregistration.ConfirmationActivity;
import com.mm.neopanicguard.neopg.zecureregistration.DontHaveACodeActivity;
import com.mm.neopanicguard.neopg.zecureregistration.views.PinEntryEditText;

import io.flic.flic2libandroid.Flic2Manager;
import io.flic.poiclib.FlicManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.HttpStatus;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

public class LoginActivity extends FakeLoginActivity implements PasswordResetDialog.OnResetPassword {

    /**
     * Request code checked in onActivityResult; results are acted on only when they carry this
     * code, RESULT_OK and a non-null Intent.
     */
    private static final int REGISTRATION = 10101;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity; used for the no-GPS dialog and the 1000 ms delay after a valid
     * access code.
     */
    Handler handler = new Handler();

    /**
     * onCreate triggers an automatic login only when both this and passwordFromRegistration are
     * non-null.
     */
    String emailFromRegistration;
    String passwordFromRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_register);

        // This branch writes into mUsernameEditText and mPasswordEditText and calls login(), so it
        // relies on those fields being bound before this point in onCreate.
        if (passwordFromRegistration != null && emailFromRegistration != null) {
            mUsernameEditText.setText(emailFromRegistration);
            mPasswordEditText.setText(passwordFromRegistration);
            login();
        }
        // getAppSettings makes no request; it only makes the register button visible through
        // setRegisterButton(null).
        getAppSettings();

    }

    /**
     * Uses the settings already cached in the RegistrationManager_ instance and only requests them
     * when that cache is null; either way the register button is shown. The callbacks can arrive
     * off the UI thread, so view changes go through runOnUiThread, while onError calls
     * showErrorDialog directly from the callback.
     */
    void loadSettings() {
        RegistrationManager rm = RegistrationManager_.getInstance_(LoginActivity.this);
        if (rm.getSettingsData() == null) {
            View loading = findViewById(com.mm.safer.R.id.loadingProgress);
            loading.setVisibility(View.VISIBLE);
            rm.getAppSettings(new RegistrationManager.Callback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {
                        loading.setVisibility(View.INVISIBLE);
                        setRegisterButton(rm.getSettingsData());
                    });
                }

                @Override
                public void onError(String error) {
                    showErrorDialog(error);
                    runOnUiThread(() -> {
                        loading.setVisibility(View.INVISIBLE);
                    });
                }
            });
        } else {
            setRegisterButton(rm.getSettingsData());
        }
    }

    /**
     * Bound in initViewsNewRegistration; login, proceedWithLogin, setKeyListener and
     * onActivityResult all read these fields, so they must be bound before any of those run.
     */
    EditText mUsernameEditText;
    EditText mPasswordEditText;
    TextView tvForgotPassword;

    /**
     * Binds the login fields, then requests app settings every time with no cache check (unlike
     * loadSettings). Every listener on this screen (forgot password, tabs, PIN entry, sign-up
     * button) is attached only inside onSuccess, so until the request succeeds the button does
     * nothing. The later branches read getSettingsData().getData() and depend on onSuccess having
     * filled it.
     */
    void initViewsNewRegistration() {

        // Each field sits inside a wrapper view, so the wrapper is found first and the inner view
        // with the shared editText id is taken from it.
        mUsernameEditText = (EditText) findViewById(R.id.emailViewLogin).findViewById(com.mm.safer.R.id.editText);
        mPasswordEditText = (EditText) findViewById(R.id.passwordViewLogin).findViewById(com.mm.safer.R.id.editText);
        tvForgotPassword = (TextView) findViewById(R.id.forgotPasswordButton);

        View view = findViewById(com.mm.safer.R.id.loadingProgress);
        view.setVisibility(View.VISIBLE);
        RegistrationManager_.getInstance_(LoginActivity.this).getAppSettings(new RegistrationManager.Callback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    view.setVisibility(View.INVISIBLE);
                    // Auto-login needs shouldAutoLogin() and both fields non-empty, for example
                    // when setKeyListener has already filled them from Storage.
                    if (shouldAutoLogin()) {
                        if ((mUsernameEditText.getText().length() > 0 && mPasswordEditText.getText().length() > 0)) {
                            login();
                        }
                    }
                    tvForgotPassword.setOnClickListener((view) -> {
                        forgotPasswordClick();
                    });

                    Button button = findViewById(com.mm.safer.R.id.buttonSignUp);
                    final TabLayout tabLayout = findViewById(com.mm.safer.R.id.tabLayout);

                    // Exactly two tabs are created: index 0 is login and index 1 is either
                    // registration or access-code entry, which every position check below assumes.
                    for (int i = 0; i < 2; i++) {
                        // Create a new tab
                        TabLayout.Tab newTab = tabLayout.newTab();

                        // Set the tab title
                        newTab.setText(i==0 ? getText( com.mm.neopanicguard.neopg.R.string.log_in) :getText( com.mm.neopanicguard.neopg.R.string.register_view_header));

                        // Add the tab to the layout
                        tabLayout.addTab(newTab);
                    }

                    // The tab views are the children of the TabLayout's first child. Margins are
                    // in pixels: tab 0 gets left 0 and right 25, tab 1 gets left 25 and right 0,
                    // giving a 50 px gap between the tabs and none at the outer edges.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        // Get the inner view of the current TabLayout.Tab
                        View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                        // Get the layout parameters of the inner view
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                        // Set the new horizontal margins in the layout parameters
                        int leftMarginTab0 = i == 0 ? 0 : 25; // Left margin for the first tab
                        // requestLayout is needed because changing the margin values alone does
                        // not relayout the tab view.
                        int rightMarginTab0 = i == 1 ? 0 : 25; // Right margin for the last tab
                        params.setMargins(leftMarginTab0, 0, rightMarginTab0, 0);
                        // Apply the new layout parameters
                        tabView.requestLayout();
                    }

                    // Set a tab selected listener to handle tab selection events
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        // The button label and the visible page follow the selected position and
                        // the enableAccessCodes setting. With access codes, position 1 shows
                        // pincode_page and the button reads "don't have a code"; without them it
                        // shows register_page and reads "next". Only login_page and the one page
                        // for the current mode are toggled.
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // Get the position of the selected tab
                            int position = tabLayout.getSelectedTabPosition();
                            if (RegistrationManager_.getInstance_(LoginActivity.this).getSettingsData().getData().getEnableAccessCodes()) {
                                button.setText(position == 0 ? com.mm.neopanicguard.neopg.R.string.sign_in : com.mm.neopanicguard.neopg.R.string.don_t_have_a_code);
                            } else {
                                button.setText(position == 0 ? com.mm.neopanicguard.neopg.R.string.sign_in : com.mm.neopanicguard.neopg.R.string.next);
                            }

                            // Toggle the visibility of the pages based on the selected tab
                            findViewById(R.id.login_page).setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

                            if (RegistrationManager_.getInstance_(LoginActivity.this).getSettingsData().getData().getEnableAccessCodes()) {
                                findViewById(R.id.pincode_page).setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
                            } else {
                                findViewById(R.id.register_page).setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
                            }

                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            // Not used
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            // Not used
                        }
                    });

                    // Without access codes the register inputs get word capitalisation for names
                    // and the email keyboard variation; with access codes a listener is attached
                    // to the PIN entry instead.
                    if (!RegistrationManager_.getInstance_(LoginActivity.this).getSettingsData().getData().getEnableAccessCodes()) {
                        // (Edit)Texts
                        EditText firstName = (EditText) findViewById(com.mm.safer.R.id.firstNameViewRegister).findViewById(com.mm.safer.R.id.editText);
                        EditText lastName = (EditText) findViewById(com.mm.safer.R.id.lastNameViewRegister).findViewById(com.mm.safer.R.id.editText);
                        EditText email = (EditText) findViewById(com.mm.safer.R.id.emailViewRegister).findViewById(com.mm.safer.R.id.editText);


                        firstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        lastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else {
                        PinEntryEditText txt_pin_entry = (PinEntryEditText) findViewById(com.mm.safer.R.id.txt_pin_entry);
                        txt_pin_entry.setOnPinEnteredListener((CharSequence str) -> {
                            // Validation starts only when exactly 6 characters have been entered;
                            // any other length is ignored.
                            if (str.length() == 6) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Toggles the soft keyboard, which closes it after the code has
                                // been typed, before the spinner is shown.
                                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                View v = findViewById(com.mm.safer.R.id.loadingProgress);
                                v.setVisibility(View.VISIBLE);
                                RegistrationManager_.getInstance_(LoginActivity.this).performActivationCodeValidation(str.toString(), new RegistrationManager.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        runOnUiThread(() -> {
                                            txt_pin_entry.playGreen();
                                            findViewById(com.mm.safer.R.id.incorrectCodeRoot).setVisibility(View.GONE);
                                            findViewById(com.mm.safer.R.id.validCodeRoot).setVisibility(View.VISIBLE);
                                            v.setVisibility(View.GONE);
                                            // The valid-code banner stays visible for 1000 ms,
                                            // then it is hidden and ConfirmationActivity is
                                            // started.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    findViewById(com.mm.safer.R.id.validCodeRoot).setVisibility(View.GONE);
                                                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, ConfirmationActivity.class));
                                                }
                                            }, 1000);
                                        });
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // On failure the PIN view plays its red state and the
                                        // incorrect-code banner replaces the valid one; the user
                                        // can enter a new code, which triggers validation again at
                                        // 6 characters.
                                        runOnUiThread(() -> {
                                            txt_pin_entry.playRed();
                                            findViewById(com.mm.safer.R.id.validCodeRoot).setVisibility(View.GONE);
                                            findViewById(com.mm.safer.R.id.incorrectCodeRoot).setVisibility(View.VISIBLE);
                                            v.setVisibility(View.GONE);
                                        });
                                    }
                                });
                            }
                        });
                    }


                    // The single button acts on the selected tab: position 0 logs in; position 1
                    // either validates registration input or opens DontHaveACodeActivity,
                    // depending on enableAccessCodes.
                    button.setOnClickListener((v) -> {
                        int position = tabLayout.getSelectedTabPosition();
                        if (position == 0) {
                            login();
                        } else {
                            RegistrationManager rm = RegistrationManager_.getInstance_(LoginActivity.this);
                            if (!RegistrationManager_.getInstance_(LoginActivity.this).getSettingsData()
                                    .getData().getEnableAccessCodes()) {

                                // (Edit)Texts
                                EditText firstName = (EditText) findViewById(com.mm.safer.R.id.firstNameViewRegister).findViewById(com.mm.safer.R.id.editText);
                                EditText lastName = (EditText) findViewById(com.mm.safer.R.id.lastNameViewRegister).findViewById(com.mm.safer.R.id.editText);
                                EditText email = (EditText) findViewById(com.mm.safer.R.id.emailViewRegister).findViewById(com.mm.safer.R.id.editText);

                                // Checks run in this order: first name empty, last name empty,
                                // email empty, email format. The first failure shows its message
                                // and returns, so the UserData is written only when all four pass.
                                UserData data = rm.getUserData();
                                if (TextUtils.isEmpty(firstName.getText().toString())) {
                                    showErrorDialog("First name can't be empty");
                                    return;
                                }

                                if (TextUtils.isEmpty(lastName.getText().toString())) {
                                    showErrorDialog("Last name can't be empty");
                                    return;
                                }

                                if (TextUtils.isEmpty(email.getText().toString())) {
                                    showErrorDialog("Email can't be empty");
                                    return;
                                }

                                if (!validEmail(email.getText().toString())) {
                                    showErrorDialog("Invalid email");
                                    return;
                                }

                                // The values go into the UserData object returned by
                                // rm.getUserData(), not into a new object.
                                data.firstName = firstName.getText().toString();
                                data.lastName = lastName.getText().toString();
                                data.email = email.getText().toString();

                                // The progress dialog is shown before the server email check, and
                                // both callbacks hide it.
                                showProgressDialog();
                                rm.performEmailValidation(data.email, new RegistrationManager.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        hideProgressDialog();
                                        Intent i = new Intent(LoginActivity.this, NewRegistrationActivity.class);
                                        // The step is passed as the ordinal of REGISTRATION_STEP_1
                                        // under the "fragment" extra, so the receiver must convert
                                        // the int back to the enum.
                                        i.putExtra("fragment", NewRegistrationActivity.FRAGMENT_TYPE.REGISTRATION_STEP_1.ordinal());
                                        startActivity(i);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        hideProgressDialog();
                                        showErrorDialog(error);
                                    }
                                });
                            } else {
                                // A reference to this activity is handed to
                                // DontHaveACodeActivity's companion before that activity is
                                // started.
                                DontHaveACodeActivity.Companion.setLoginActivity(LoginActivity.this);
                                startActivity(new Intent(LoginActivity.this, DontHaveACodeActivity.class));
                            }
                        }
                    });
                    // Select the first tab initially
                    TabLayout.Tab firstTab = tabLayout.getTabAt(0);
                    // getTabAt returns null for an index out of range, so the null check guards
                    // the empty-tab case.
                    if (firstTab != null) {
                        firstTab.select();
                    }
                });
            }

            @Override
            public void onError(String error) {
                showErrorDialog(error);
                runOnUiThread(() -> {
                    view.setVisibility(View.INVISIBLE);

                });
            }
        });
    }

    final boolean validEmail(String data) {
        String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(data);

        return matcher.matches();
    }

    /**
     * Points both the login client and apiAction at the root URL currently chosen by RootUrlUtils,
     * the same source that updateRootUrl and resetRootUrlPrefixIndex change.
     */
    void initRootLoginUrl() {
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        mLoginApi.setRootUrl(rootUrlUtils.getRootUrl());
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
    }

    @Override
    protected void onResume() {
        // Shake and soft-alert services are stopped on every resume, whatever the mode.
        super.onResume();
        stopShakeService();
        stopSoftAlertSerice();
        // While Session's resetRegistrationDetails flag is set, the three register fields are
        // cleared on every resume; the flag is not reset here.
        if (Session.getInstance().resetRegistrationDetails) {
            EditText firstName = (EditText) findViewById(com.mm.safer.R.id.firstNameViewRegister).findViewById(com.mm.safer.R.id.editText);
            EditText lastName = (EditText) findViewById(com.mm.safer.R.id.lastNameViewRegister).findViewById(com.mm.safer.R.id.editText);
            EditText email = (EditText) findViewById(com.mm.safer.R.id.emailViewRegister).findViewById(com.mm.safer.R.id.editText);

            firstName.setText("");
            lastName.setText("");
            email.setText("");
        }

        if (fakeExit || fakeExitFromAlarm) {
            // Recording is requested only when both Session.PROFILE_VIDEORECORDING and
            // Const.VIDEO_RECORDING are true.
            cameraManager.init(Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Outside fake-exit mode the location and shake services are stopped whenever the screen
        // starts.
        if (!fakeExit) {
            stopLocationService();
            stopShakeService();
        }

        setShouldUpdateGlobalSettings(false);
    }

    @Override
    protected void onStop() {
        // The camera is released whenever the activity leaves the foreground, after the superclass
        // has handled onStop.
        super.onStop();
        stopRecording();
    }

    void stopRecording() {
        // cameraManager may never have been set; the observer is detached first, then recording is
        // stopped, and the camera is released last.
        if (cameraManager != null) {
            cameraManager.setObserver(null);
            cameraManager.stopRecording();
            cameraManager.releaseCamera();
        }
    }

    CameraManager cameraManager;

    ServerApiErrorHandler myErrorHandler;

    /**
     * Installs myErrorHandler as the REST error handler on apiAction, then sets the phone number
     * and a new event ID in Session.
     */
    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
        setPhoneNo();
        Session.updateEventID();
    }

    LoginApi mLoginApi;

    /**
     * Fills both fields from stored credentials, then wires keyboard navigation: Enter on the
     * username field, acted on at key-up only so it fires once, moves focus to the password field
     * and consumes the event.
     */
    void setKeyListener() {

        ImageView background = (ImageView) findViewById(R.id.background_image_view);

        Storage stor = Storage.getInstance(this);
        stor.getLogin().length();

        mUsernameEditText.setText(stor.getLogin());
        mPasswordEditText.setText(stor.getPass());

        mUsernameEditText.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                mUsernameEditText.clearFocus();
                mPasswordEditText.requestFocus();
                return true;
            }
            return false;
        });

        mPasswordEditText.setOnEditorActionListener((view, i, keyEvent) -> {
            // A soft keyboard's Done action can arrive with a null KeyEvent, so null is accepted
            // alongside ACTION_UP; returning false leaves the default action handling in place.
            if (i == EditorInfo.IME_ACTION_DONE && (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                login();
            }
            return false;
        });
    }

    void forgotPasswordClick() {
        // In fake-exit mode the forgot-password link opens the PIN screen instead of the reset
        // dialog.
        if (fakeExit) {
            pinShown = true;
            showNewPinCodeFragment(EXIT_FROM_FAKE);
        } else {
            // Offline, the reset dialog is never opened and the server-unavailable message is
            // shown instead.
            if (!ConnectivityUtils.isConnected(LoginActivity.this)) {
                showErrorDialog(getString(R.string.server_temporarily_unavailable));
                return;
            }
            PasswordResetDialog forgotPasswordReset = PasswordResetDialog.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The dialog is added without a container and with an empty tag;
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved.
            transaction.add(forgotPasswordReset,"");
            transaction.commitAllowingStateLoss();
            SA.INSTANCE.screen(SA.Screen.passwordReset);
        }
    }

    void proceedWithLogin() {
        // Either field empty stops the login with a message; no request is made and nothing is
        // saved.
        if (TextUtils.isEmpty(mUsernameEditText.getText()) || TextUtils.isEmpty(mPasswordEditText.getText())) {
            showErrorDialog(getString(R.string.enter_login_and_password));
        } else {
            showProgressDialog();
            // Credentials are written to Storage before the network call, so they stay saved even
            // if the login then fails.
            Storage stor = Storage.getInstance(getApplicationContext());
            stor.setLogin(mUsernameEditText.getText().toString());
            stor.setPass(mPasswordEditText.getText().toString());
            stor.save();
            doActionLogin(mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString(), UUIDUtils.id(getApplicationContext()));
        }
    }

    /**
     * Gate order is fake-exit, then network, then location, then external storage; the first
     * failing check ends the attempt here, and proceedWithLogin runs only when all pass.
     */
    void login() {
        if (fakeExit) {
            pinShown = true;
            showNewPinCodeFragment(EXIT_FROM_FAKE);
        } else {
            if (!isNetworkAvailable()) {
                return;
            }
            if(!isLocationaAvalible()){
                return ;
            }
            if (!isExternalStorageSpaceAvailable()) {
                return;
            }
            proceedWithLogin();
        }
    }

    void register() {
        Intent intent = new Intent();
        // Opens ShowInterestActivity_ with the "isRegister" extra set to true.
        intent.setClass(LoginActivity.this, ShowInterestActivity_.class);
        intent.putExtra("isRegister", true);
        startActivity(intent);
    }

    void resetPasswordWhenLoginChanged() {
        mPasswordEditText.setText("");
    }

    void getAppSettings() {

        setRegisterButton(null);
    }

    /**
     * Runs the sign-in request synchronously: signIn returns the LoginResponse directly, and the
     * settings and places requests follow in the same call chain. Any exception, including a date
     * parse failure, ends in the catch block below.
     */
    void doActionLogin(String loginE, String passwordE, String androidID) {
        try {

            // When the settings require a login footprint and Session has no last location, the
            // attempt stops; the dialog is posted through the handler.
            boolean requireLoginFootprint = RegistrationManager_.getInstance_(LoginActivity.this).getSettingsData().getData().getRequireLoginFootprint();
            if(requireLoginFootprint && Session.lastLocation == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.no_gps_fix).setNegativeButton(R.string.ok, null).create().show();
                    }
                });

                return;
            }

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The last GPS fix is preferred for latitude and longitude, with Session.lastLocation
            // as the fallback.
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            PackageInfo pinfo = Session.context.getPackageManager().getPackageInfo(Session.context.getPackageName(), 0);
            // Holds versionName from the package info; the version sent is the R.string.version
            // resource when it is non-empty, otherwise this value.
            String versionCode = pinfo.versionName;

            String version = Session.context.getString(R.string.version).length() > 0 ?
                    Session.context.getString(R.string.version) : versionCode;

            // Parameters are positional: login, password, three nulls, the FCM token, the device
            // id from UUIDUtils, two empty strings and the version.
            LinkedMultiValueMap<String, String> r = OAuthRequestBuilder.getBodyParametersWithGcm(loginE, passwordE, null, null, null, Session.FCM_TOKEN, androidID, "", "", version);

            if(requireLoginFootprint) {
                String strLocationLat = (gps == null) ? String.valueOf(Session.lastLocation.getLatitude()) : String.valueOf(gps.getLatitude());
                String strLocationLong = (gps == null) ? String.valueOf(Session.lastLocation.getLongitude()) : String.valueOf(gps.getLongitude());

                r.add("latitude", strLocationLat);
                r.add("longitude", strLocationLong);
                // Accuracy and altitude always come from Session.lastLocation, even when latitude
                // and longitude came from the GPS fix.
                r.add("accuracy", "" + Session.lastLocation.getAccuracy());
                r.add("altitude", "" + Session.lastLocation.getAltitude());
            }

            LoginResponse loginResponse = mLoginApi.signIn(r);

            L.d("RESPONSE --->" + loginResponse);

            if (!loginResponse.isSuccess()) {
                // A failed login that carries a subscription start time opens
                // SubscriptionNotStartedActivity instead of an error. The time is parsed as
                // "yyyy-MM-dd HH:mm:ss" in UTC and passed as epoch milliseconds.
                if (loginResponse.getSubscriptionStartDateTime() != null) {
                    hideProgressDialog();
                    Intent intent = new Intent(LoginActivity.this, SubscriptionNotStartedActivity.class);

                    // Create a SimpleDateFormat instance to parse the string
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // Set the time zone to UTC

                    // Parse the date string into a Date object
                    Date date = null;
                    date = sdf.parse(loginResponse.getSubscriptionStartDateTime());

                    // Get the milliseconds since the epoch
                    long millisecondsSinceEpoch = date.getTime();
                    intent.putExtra(SubscriptionNotStartedActivity.getACTIVATION_DATE(), millisecondsSinceEpoch);

                    startActivity(intent);
                    return;
                }
            }

            // An empty token means the login failed; failed responses without a subscription start
            // time also end up here and show the flattened server error.
            if (TextUtils.isEmpty(loginResponse.getAuthToken())) {
                SA.INSTANCE.screen(SA.Screen.invalidLogin);
                abortLogin(loginResponse.flatError());
                return;
            }

            // The token is stored in Session before the settings request is made on the next step.
            Session.ACCESS_TOKEN = loginResponse.getAuthToken();

            checkLogin(loginResponse, apiAction.getAppSettings());

            // Ghost mode is set from the stored preference after checkLogin, whatever checkLogin
            // concluded.
            GhostModePresenter.INSTANCE.setEnabled(Storage.getInstance(Session.context).getGhostModeEnabledOnLogin());

        } catch (Exception ex) {
            // On a 401 while more root URL prefixes remain, the index is advanced and the login is
            // retried recursively with the current field values. Once the last prefix also returns
            // 401, or on any other client error, the index is reset to the first prefix before the
            // failure dialog. Exceptions that are not HttpClientErrorException leave the index
            // unchanged.
            if (ex instanceof HttpClientErrorException) {
                int statusCode = ((HttpClientErrorException) ex).getStatusCode().value();
                if (statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    if (!isLastIndex()) {
                        updateRootUrl();
                        doActionLogin(mUsernameEditText.getText().toString(), mPasswordEditText.getText().toString(), UUIDUtils.id(getApplicationContext()));
                        return;
                    }
                }
                resetRootUrlPrefixIndex();
            }
            L.e(ex.getMessage());
            showUnableToLoginDialog();
        }
    }

    /**
     * Hides the progress dialog before showing the error so the two dialogs never stack.
     */
    void abortLogin(String message) {
        hideProgressDialog();
        showErrorDialog(message);
    }

    /**
     * Stores the places response in Session.destinationListJson. A null or unsuccessful response,
     * or an exception, calls checkPlaces(false). When getAllPlaces throws, the assignment never
     * happens, so checkPlaces reads whatever value Session held before.
     */
    void getPlacesFromPg() {

        try {
            Session.destinationListJson = apiAction.getAllPlaces();
            if (Session.destinationListJson != null && Session.destinationListJson.isSuccess()) {
                checkPlaces(true);
            } else {
                checkPlaces(false);
            }
        } catch (Exception ex) {
            L.e(ex.getMessage(), ex);
            checkPlaces(false);
        }

    }

    /**
     * The root URL is set from RootUrlUtils both before and after the request; each RootUrlUtils
     * built in this class is a new instance created from this context.
     */
    void doForgotPasswordAction(final String userEmail) {
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        try {

            showProgressDialog();

            // Double-brace initialisation: an anonymous LinkedMultiValueMap subclass that adds the
            // single "email" entry in its initializer.
            LinkedMultiValueMap<String, String> r = new LinkedMultiValueMap<String, String>() {
                {
                    this.add("email", userEmail);
                }
            };

            DefaultJsonResponse response = apiAction.doForgotPassword(r);
            SA.INSTANCE.screen(SA.Screen.passwordResetSent);
            hideProgressDialog();
            // A successful response shows the check-your-email message; an unsuccessful one shows
            // the invalid-email message; an exception shows a generic reset error.
            if (response.isSuccess()) {
                showErrorDialog(getString(R.string.forgot_password_check_email));
            } else {
                showErrorDialog(getString(R.string.error_invalid_email));
            }
        } catch (Exception e) {
            L.e(e.getMessage(), e);
            hideProgressDialog();
            showErrorDialog(getString(R.string.forgot_password_error_during_perform));
        }
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
    }

    void showUnableToLoginDialog() {
        hideProgressDialog();
        showErrorDialog(getString(R.string.login_information_is_incorrect));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A null or unsuccessful settings response stops the login before any session state changes.
     * Otherwise the settings are preprocessed and stored in Session before the login response
     * itself is checked.
     */
    void checkLogin(LoginResponse loginResponse, SettingsResponse settingsResponse) {
        if (settingsResponse == null) {
            hideProgressDialog();
            showErrorDialog("Failed to get settings");
            return;
        }

        if (!settingsResponse.isSuccess()) {
            hideProgressDialog();
            showErrorDialog(settingsResponse.error[0]);
            return;
        }

        settingsResponse.getData().preprocessSettings();
        Session.getInstance().setSettingsResponse(settingsResponse);

        Session.SHOULD_SHOW_SIMSERIAL_WARNING = false;

        try {

            // Only a successful login fills the session, configures tracking and remote config,
            // loads places and enables auto-login. The InReach and Flic setup below runs in either
            // case.
            boolean isSuccess = loginResponse.isSuccess();
            if (!isSuccess) {
                showErrorDialog(loginResponse.flatError());
            } else {
                Session.getInstance().setLoginResponse(loginResponse);

                Session.TRACKING_UPDATE_TIME_LOW = settingsResponse.getData().tracking_level_low;
                Session.TRACKING_UPDATE_TIME_MEDIUM = settingsResponse.getData().tracking_level_medium;
                Session.TRACKING_UPDATE_TIME_HIGH = settingsResponse.getData().tracking_level_high;

                mRemoteConfig.setup();

                // Session keeps the flag's value from before this login while the repository is
                // set to true, so a first login sees false now and true on later logins.
                Session.wasShownForCurrentAccount = SubscriptionRepository.INSTANCE.getWasShownForCurrentAccount();
                if (!SubscriptionRepository.INSTANCE.getWasShownForCurrentAccount()) {
                    SubscriptionRepository.INSTANCE.setWasShownForCurrentAccount(true);
                }

                // Saves the alert trial hours from the settings through TestAlertCommence.
                TestAlertCommence.getInstance().saveCommenceValue(this, settingsResponse.getData().alert_trial_hours);

                updateLocationService();

                // getPlacesFromPg leads to checkPlaces, which on success opens the main screen;
                // setAutologin runs after that call returns.
                getPlacesFromPg();

                setAutologin(true);
            }

            if (Session.getInstance().getInReachEnabled()) {
                ((Application) getApplicationContext()).startInReachService();
            }

            if (Session.getInstance().getFlicEnabled()) {
                // Flic is set up with the app id and secret taken from the settings data stored in
                // Session just above.
                FlicManager.init(getApplicationContext(), Session.getInstance().getSettingsData().flicAppId, Session.getInstance().getSettingsData().flicAppSecret);
            }
            if (Session.getInstance().getFlic2Enabled()) {
                Flic2Manager.init(getApplicationContext(), new Handler());
            }
        } catch (Exception ex) {
            L.e(ex.getMessage());
            showErrorDialog(getString(R.string.unable_to_login));
        }

        // Runs on every path that reaches this point, including after the catch.
        hideProgressDialog();
    }

    void checkPlaces(boolean isGood) {
        // On success the journey and meeting state are cleared, the PIN is derived from the date
        // of birth, and a new event ID is issued before the app state switches to TRACK.
        if (isGood) {
            Session.clearJourneyStatus();
            Session.clearMeetingStatus();

            setNewDob();

            Session.updateEventID();

            Session.appState = Storage.AppState.TRACK;
            SharedPreferences prefs = getSharedPreferences(
                    "registration", Context.MODE_PRIVATE);
            // commit() writes the logged_in flag synchronously, so it is on disk before the next
            // activity starts.
            prefs.edit().putBoolean("logged_in", true).commit();
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, ActionActivity_.class);
            // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the task's
            // back stack, so Back cannot return to the login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            hideProgressDialog();
        } else {
            // A response that exists but failed shows the server's message; a null response shows
            // the generic server error.
            if (Session.destinationListJson != null && !Session.destinationListJson.isSuccess()) {
                hideProgressDialog();
                showErrorDialog(Session.destinationListJson.message);
            } else {
                hideProgressDialog();
                showErrorDialog(getString(R.string.setrver_error));
            }
        }
    }

    /**
     * A failed response is only logged; a successful one shows the register button and stores the
     * registration settings in Session.
     */
    void processSettingsResponse(RegistrationSettingsResponse response) {
        if (!response.isSuccess()) {
            Log.d("processSettingsResponse", "sendUserData: !response.isSuccess() " + Arrays.toString(response.error));
        } else {
            setRegisterButton(response);
            setSettings(response);
        }
    }

    private void setSettings(RegistrationSettingsResponse rsp) {
        RegistrationSettingsResponse.SettingsData data = rsp.getData();
        // Copies terms and privacy URLs, top countries and their codes, the profile option lists
        // (hair colour, eye colour, build, height) and the restricted registration domains into
        // one RegistrationSettings object.
        RegistrationSettings settings = new RegistrationSettings(data.termsUrl, data.privacyUrl, data.topCountries,
                data.topCountriesCodes, data.profileList.hairColor,
                data.profileList.eyeColor, data.profileList.build,
                data.profileList.height, data.registrationRestrictedDomains);
        Session.getInstance().setRegistrationSettings(settings);
    }

    /**
     * The response argument is not read; the button is shown whenever the current layout contains
     * not_registered_button.
     */
    private void setRegisterButton(RegistrationSettingsResponse rsp) {
        Button registerButton = (Button) findViewById(R.id.not_registered_button);

        if (registerButton != null) {
            // View.post queues the change on the UI thread, so this method can be called from a
            // callback thread.
            registerButton.post(() -> {
                registerButton.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void resetPassword(String emailForReset) {
        // Callback from PasswordResetDialog with the email the user entered.
        doForgotPasswordAction(emailForReset);
    }

    /**
     * Reports whether RootUrlUtils is at the last root URL prefix; doActionLogin stops retrying
     * when this is true.
     */
    private boolean isLastIndex() {
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        return rootUrlUtils.isLastIndex();
    }

    /**
     * Returns to the first prefix and points both API clients at the resulting root URL.
     */
    private void resetRootUrlPrefixIndex() {
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        rootUrlUtils.resetPrefixIndex();

        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
        mLoginApi.setRootUrl(rootUrlUtils.getRootUrl());
    }

    private void updateRootUrl() {
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this);
        // Advances and saves the prefix index, then points both clients at the new root URL so the
        // retry in doActionLogin uses it.
        rootUrlUtils.increaseAndSaveCurrentPrefixIndex();
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
        mLoginApi.setRootUrl(rootUrlUtils.getRootUrl());
    }

    private void updateLocationService() {
        Intent serviceIntent = new Intent(this, LocationService_.class);
    }

    /**
     * Turns the stored date of birth into a four-digit PIN of day then month: "1999-01-20" is
     * parsed and formatted with "ddMM" to "2001". A date that does not parse is logged, and the
     * stored PIN is left unchanged.
     */
    private void setNewDob() {
        try {
            //Example DOB is 1999-01-20
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(Session.getInstance().getLoginResponse().getLoginData().getDOB());

            //====PIN FROM DOB
            DateFormat df = new SimpleDateFormat("ddMM");
            String todayWithZeroTime = df.format(date);

            Storage str = Storage.getInstance(getApplicationContext());
            str.setPin(todayWithZeroTime).save();
            //====PIN FROM DOB END
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration results go through the same gates as a typed login; both extras must be
        // present, otherwise nothing happens.
        if (requestCode == REGISTRATION && resultCode == RESULT_OK && data != null) {
            String email = data.getStringExtra("email");
            String pass = data.getStringExtra("password");
            Log.d("onActivityResult", "onActivityResult: " + email);
            if (email != null && pass != null) {

                //login
                showProgressDialog();
                // The returned credentials are saved and placed in the fields before login() so
                // that proceedWithLogin reads them from the fields.
                Storage stor = Storage.getInstance(getApplicationContext());
                stor.setLogin(email);
                stor.setPass(pass);
                stor.save();
                mUsernameEditText.setText(email);
                mPasswordEditText.setText(pass);
                login();
            }
        }
    }
}

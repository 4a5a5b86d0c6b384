/*
 * Runs a multi-screen sign-up flow by swapping fragments in one container, as the fragments call
 * back through OnFragmentToggle. Personal details and then email and password are merged into one
 * UserData, which is sent for registration on a background thread. A successful registration
 * stores RegistrationUserData, whose id and hash gate and sign the later profile updates for
 * about-you, vehicle and medical data. Country codes are loaded from a raw XML resource in the
 * background, with top countries from the session settings moved to the front. The flow ends by
 * opening the login screen with the entered credentials.
 */
package com.mm.neopanicguard.neopg.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.LoginActivity_;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.NewRegistrationActivity;
import com.mm.neopanicguard.neopg.newregistration.RegistrationCompleteFragment;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserData;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserResponse;
import com.mm.neopanicguard.neopg.registration.fragment.CompletingFragment;
import com.mm.neopanicguard.neopg.registration.fragment.MedicalInfoFragment;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutYouFragment;
import com.mm.neopanicguard.neopg.registration.fragment.emailconfirm.EmailConfirmFragment;
import com.mm.neopanicguard.neopg.registration.fragment.userdata.UserDataFragment;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleDetailsFragment;
import com.mm.neopanicguard.neopg.registration.interfaces.OnFragmentToggle;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.springframework.util.LinkedMultiValueMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@EActivity
public class RegistryActivity extends AppCompatActivity implements OnFragmentToggle {
    /**
     * Intent extra key. When true, a different welcome layout is used, state comes from
     * RegistrationManager, and the flow starts at the about-you screen instead of the user data
     * screen.
     */
    public static final String START_FROM_ABOUT_YOU = "startFromAboutYou";

    /**
     * Extra keys under which goToLogin passes the credentials to the login screen.
     */
    public static final String EMAIL_TAG = "email";
    public static final String PASSWORD_TAG = "password";
    private static final String TAG = "RegistryActivity";
    /**
     * Filled in two steps: personal fields from the user data screen, then email, password and
     * consent flags from the email screen.
     */
    private UserData userData = new UserData();
    /**
     * An empty string means no medical text has been stored, so onMedicalInfoFragment leaves the
     * fragment without preset data.
     */
    private String medicalUserData = "";
    private AboutUser aboutUser;
    private VehicleData vehicleData;
    boolean newRegistration = false;
    /**
     * Written by the background country load and read through getCountryCodes.
     * CopyOnWriteArrayList lets readers iterate while entries are appended, but the list can be
     * empty or partial until the load ends.
     */
    private List<String> countryCodes = new CopyOnWriteArrayList<>();
    @Bean
    ServerApiAction apiAction;

    /**
     * Stays null until registration succeeds or the manager supplies it. Every
     * sendUserProfileUpdate overload does nothing while it is null or its id is 0.
     */
    private RegistrationUserData registrationUserData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newRegistration = getIntent().getBooleanExtra(START_FROM_ABOUT_YOU, false);
        if (newRegistration) {
            setContentView(R.layout.activity_registry_welcome_new);
        } else {
            setContentView(R.layout.activity_registry_welcome);
        }

        // Must run before any apiAction request, including the profile updates the screens below
        // can trigger.
        setRootUrl();

        aboutUser = new AboutUser(getString(R.string.spinner_select));
        vehicleData = new VehicleData();
        // Returns at once because the method runs in the background; the list fills in later.
        getCountryCodeList();
        if (!newRegistration) {
            onUserDataFragment();
        }else {
            // Resumes a registration held by the manager. If the manager has no
            // registrationUserData, later profile updates are skipped.
            userData = RegistrationManager_.getInstance_(this).getUserData();
            registrationUserData = RegistrationManager_.getInstance_(this).registrationUserData;

            onAboutYouFragment(true);
        }
        disableAutofill();
    }

    private void disableAutofill() {
        // disable autofill for the whole window
        getWindow().getDecorView().setImportantForAutofill(
                View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    @Override
    public void onUserDataFragment() {
        // The first screen is committed without a back stack entry, so Back from it leaves the
        // activity. Later calls, made when entries exist, push it so Back returns to the previous
        // screen.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fContainer, new UserDataFragment());
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ft.addToBackStack("UserDataFragment");
        }
        ft.commit();
    }

    @Override
    public void onEmailConfirmFragment(UserData userData) {
        // Copies only the personal fields, so values from the email step are never overwritten
        // here.
        setUserDataFromUserDataFragment(userData);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fContainer, new EmailConfirmFragment());
        ft.addToBackStack("EmailConfirmFragment");
        ft.commit();
    }

    @Override
    public void onCompletingFragment(UserData userData) {
        // The merged userData, not the argument, is sent, so fields from both steps go to the
        // server.
        setUserDataFromEmailConfirmFragment(userData);
        sendUserRegistrationData(this.userData);
    }

    @Override
    public void onAboutYouFragment(boolean success) {
        // No back stack entry is added, so Back from here does not return to the registration
        // screens. On failure the remaining screens are skipped and finishing with an empty string
        // sends no medical update.
        if (success) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            AboutYouFragment fragment = new AboutYouFragment();
            fragment.setData(aboutUser);
            ft.replace(R.id.fContainer, fragment);
            ft.commit();
        } else {
            onRegistrationFinish("");
        }
    }

    @Override
    public void onVehicleDetailsFragment(AboutUser aboutUser) {
        // A null argument keeps the stored aboutUser and sends nothing, but the vehicle screen is
        // still shown with the stored vehicleData.
        if(aboutUser != null) {
            this.aboutUser = aboutUser;
            // Sends only when the screen flagged a change. The update itself is skipped if
            // registration has not produced an id yet.
            if (aboutUser.sendData) {
                sendUserProfileUpdate(aboutUser);
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        VehicleDetailsFragment fragment = new VehicleDetailsFragment();
        fragment.setData(vehicleData);
        ft.replace(R.id.fContainer, fragment);
        ft.commit();
    }

    @Override
    public void onMedicalInfoFragment(VehicleData vehicleData) {
        // Same pattern as the about-you step: null keeps the previous vehicle data, and
        // needSendData decides whether an update goes out.
        if(vehicleData != null) {
            this.vehicleData = vehicleData;
            if (vehicleData.needSendData()) {
                sendUserProfileUpdate(vehicleData);
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MedicalInfoFragment fragment = new MedicalInfoFragment();
        if(!medicalUserData.isEmpty()){
            fragment.setData(medicalUserData);
        }
        ft.replace(R.id.fContainer, fragment);
        ft.commit();
    }

    @Override
    public void onRegistrationFinish(String medicalUserData) {
        // Null or empty text skips the update, which is the path taken when onAboutYouFragment
        // reports failure.
        if(!TextUtils.isEmpty(medicalUserData)) {
            sendUserProfileUpdate(medicalUserData);
        }
        // In this branch the completion fragment replaces the root view rather than the step
        // container. Login opens only when the fragment reports success; its onError does nothing,
        // so the user stays on that screen.
        if (Utils.isHollie(this)) {
            RegistrationCompleteFragment fragment = RegistrationCompleteFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment.setCallback(new RegistrationManager.Callback() {
                @Override
                public void onSuccess() {
                    goToLogin();
                }

                @Override
                public void onError(String error) {

                }
            });
            ft.replace(R.id.rootView, fragment);
            ft.commit();
        } else
        goToLogin();

    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity_.class);
        // finish() below removes this activity, so Back from login does not return to the
        // registration steps.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        UserData loginUserData = userData;
        // With no email in the local data, as when the flow began at the about-you screen and the
        // manager's userData had none, the credentials come from the manager's registration data
        // instead.
        if(TextUtils.isEmpty(loginUserData.email)) {
            loginUserData = RegistrationManager_.getInstance_(this).getRegistrationUserData().userData;
        }

        intent.putExtra(EMAIL_TAG, loginUserData.email);
        intent.putExtra(PASSWORD_TAG, loginUserData.password);

        startActivity(intent);
        finish();

    }

    public void setMedicalInfo(String s) {
        this.medicalUserData = s;
    }

    public void setVehicleData(VehicleData vd) {
        this.vehicleData = vd;
    }

    private void setRootUrl() {
        RootUrlUtils urlUtils = new RootUrlUtils(this);
        apiAction.setRootUrl(urlUtils.getRootUrl());
    }

    private void setUserDataFromUserDataFragment(UserData userData) {
        this.userData.firstName = userData.firstName;
        this.userData.lastName = userData.lastName;
        this.userData.countryName = userData.countryName;
        this.userData.countryNameCode = userData.countryNameCode;
        this.userData.code = userData.code;
        this.userData.phone = userData.phone;
        this.userData.dateOfBirth = userData.dateOfBirth;
    }

    private void setUserDataFromEmailConfirmFragment(UserData userData) {
        this.userData.email = userData.email;
        this.userData.password = userData.password;
        this.userData.isTermsAccepted = userData.isTermsAccepted;
        this.userData.isContentReceiveAccepted = userData.isContentReceiveAccepted;
    }

    public List<String> getCountryCodes() {
        return countryCodes;
    }

    /**
     * On success the server's id and update hash replace the stored ones, but only when
     * registrationUserData already exists.
     */
    void processRegistrationResponse(RegistrationUserResponse response){
        Log.d(TAG, "sendUserRegistrationData: response != null");
        if (!response.isSuccess()){
            Log.d(TAG, "sendUserRegistrationData: !response.isSuccess() " + response);
        }else {
            Log.d(TAG, "sendUserRegistrationData: response.isSuccess() id = " + response.id);
            if (registrationUserData != null) {
                registrationUserData.setId(response.id);
                registrationUserData.setUpdateUserProfileHash(response.updateUserProfileHash);
            }
        }
    }

    // Top countries from the registration settings come first, then the rest
    void processCountryCodes(List<String> countryCodesFromLibrary){
        RegistrationSettings registrationSettings = Session.getInstance().getRegistrationSettings();
        List<String> topCodes = new ArrayList<>();
        if (registrationSettings != null){
            for (String topCountriesCode : registrationSettings.topCountriesCodes) {
                // Upper-cased so the codes match the upper-cased library codes in removeAll.
                topCodes.add(topCountriesCode.toUpperCase(Locale.ROOT));
            }
            countryCodesFromLibrary.removeAll(topCodes);
        }
        countryCodes.addAll(topCodes);
        countryCodes.addAll(countryCodesFromLibrary);
    }

    @Background
    void getCountryCodeList() {
        List<String> countryCodesFromLibrary = new ArrayList<>();
        try (InputStream inputStream = getResources().openRawResource(R.raw.english)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();

            // A code is taken at each closing country tag, whose attribute is read through the
            // parser. Checking the event type first means name is dereferenced only for END_TAG
            // events, never for a null name.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                if (eventType == XmlPullParser.END_TAG && name.equals("country")) {
                    countryCodesFromLibrary.add(parser.getAttributeValue(null, "name_code").toUpperCase());
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception too, so codes parsed before the failure are still used.
        processCountryCodes(countryCodesFromLibrary);
    }

    @Background
    void sendUserRegistrationData(UserData userData) {
        // The callbacks below may run off the main thread, so every fragment change, activity
        // start and dialog is posted with runOnUiThread.
        final RegistrationManager rm = RegistrationManager_.getInstance_(RegistryActivity.this);

        rm.performRegistration(new RegistrationManager.Callback() {
            @Override
            public void onSuccess() {
                // Storing this enables the sendUserProfileUpdate calls from the later screens.
                registrationUserData = rm.registrationUserData;
                rm.getAppSettings(new RegistrationManager.Callback() {
                    @Override
                    public void onSuccess() {
                        // Payment plans open only when at least one plan exists, user payments are
                        // enabled in the app settings, and skipPayment is 0. In every other case
                        // the completing screen is shown, greeting the user by first name.
                        if (rm.getPaymentPlans().size() > 0 && rm.getSettingsData().getData().enable_user_payments && rm.getRegistrationUserData().getSkipPayment() == 0) {
                            runOnUiThread(() -> {


                                Intent intent = new Intent(RegistryActivity.this, NewRegistrationActivity.class);
                                // The target activity reads the screen to show from this extra as
                                // an ordinal of its FRAGMENT_TYPE enum.
                                intent.putExtra("fragment", NewRegistrationActivity.FRAGMENT_TYPE.PAYMENT_PLANS.ordinal());
                                startActivity(intent);
                            });

                        } else {
                            runOnUiThread(() -> {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                CompletingFragment fragment = new CompletingFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("name", userData.firstName);
                                fragment.setArguments(bundle);
                                ft.replace(R.id.fContainer, fragment);
                                ft.addToBackStack("CompletingFragment");
                                ft.commit();
                            });
                        }
                    }

                    @Override
                    public void onError(String error) {

                        runOnUiThread(() -> {
                            Utils.showErrorDialog(
                                    RegistryActivity.this, error);

                        });
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Utils.showErrorDialog(
                            RegistryActivity.this, error);

                });
            }
        }, userData);
    }

    @Background
    void sendUserProfileUpdate(String medicalUserData) {
        // The id comes from a successful registration or update response, and the stored hash is
        // sent along with the update.
        if (registrationUserData != null && registrationUserData.getId() != 0) {
            LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<>();
            multiValueMap.add("medicalInfo", medicalUserData);
            multiValueMap.add("data[hash]", registrationUserData.getUpdateUserProfileHash());


            processUpdateResponse(apiAction.updateUserProfile(String.valueOf(registrationUserData.getId()), multiValueMap));
        }

    }

    @Background
    void sendUserProfileUpdate(AboutUser aboutUser) {
        // The form fields and the current hash are turned into the request body by AboutUser
        // itself.
        if (registrationUserData != null && registrationUserData.getId() != 0) {

            RegistrationUserResponse response = apiAction.updateUserProfile(String.valueOf(registrationUserData.getId()), aboutUser.multiValueMap(registrationUserData.getUpdateUserProfileHash()));
            Log.d(TAG, "processUpdateResponse: response != null");

            processUpdateResponse(response);
        }
    }

    @Background
    void sendUserProfileUpdate(VehicleData vehicleData) {
        // Same guard and flow as the about-you update, with the body built by VehicleData.
        if (registrationUserData != null && registrationUserData.getId() != 0) {

            RegistrationUserResponse response = apiAction.updateUserProfile(String.valueOf(registrationUserData.getId()), vehicleData.multiValueMap(registrationUserData.getUpdateUserProfileHash()));
            Log.d(TAG, "processUpdateResponse: response != null");

            processUpdateResponse(response);
        }
    }

    void processUpdateResponse(RegistrationUserResponse response){
        // A failure only logs the server's error array, and the stored id and hash stay as they
        // were. A success replaces them, so the next update sends the latest hash.
        if (!response.isSuccess()) {
            Log.d(TAG, "processUpdateResponse: !response.isSuccess() " + Arrays.toString(response.error));
        } else {
            Log.d(TAG, "processUpdateResponse: response.isSuccess() id = " + response.id);
            if (registrationUserData != null) {
                registrationUserData.setId(response.id);
                registrationUserData.setUpdateUserProfileHash(response.updateUserProfileHash);
                Log.d(TAG, "processUpdateResponse: updated");
            }
        }
    }
}

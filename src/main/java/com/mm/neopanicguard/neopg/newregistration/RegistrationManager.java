/*
 * Runs the app's sign-up, payment and login steps against the server and keeps the state these
 * steps hand on to each other. Most methods refresh the root URL, make a blocking call through
 * apiAction or loginApi, and report exactly once through a Callback; performPayment instead waits
 * for an asynchronous card token. State passes between calls: getAppSettings fills settingsData,
 * which getPaymentPlans, doActionLogin and the payment key fallback read. performRegistration
 * fills registrationUserData for the profile, family and payment calls, and
 * performPhoneNumberValidation stores the id that performSmsCodeValidation sends. Login runs
 * doActionLogin, then checkLogin, then checkPlaces, and stores credentials only when all of them
 * succeed.
 */
package com.mm.neopanicguard.neopg.newregistration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.api.login.LoginApi;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.freemium.SubscriptionNotStartedActivity;
import com.mm.neopanicguard.neopg.newregistration.freemium.SubscriptionRepository;
import com.mm.neopanicguard.neopg.objects.CheckCouponCodeJsonResponse;
import com.mm.neopanicguard.neopg.objects.CheckEmailJsonResponse;
import com.mm.neopanicguard.neopg.objects.CheckPhoneJsonResponse;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.OrdersHistoryJsonResponse;
import com.mm.neopanicguard.neopg.objects.PaymentResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserData;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationUserResponse;
import com.mm.neopanicguard.neopg.registration.UserData;
import com.mm.neopanicguard.neopg.registrationv2.ghostmode.GhostModePresenter;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.OAuthRequestBuilder;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.neopanicguard.neopg.util.TestAlertCommence;
import com.mm.neopanicguard.neopg.util.UUIDUtils;
import com.mm.neopanicguard.neopg.video.CameraManager;
import com.segment.analytics.Traits;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.flic.poiclib.FlicManager;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.util.LinkedMultiValueMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegistrationManager {

    private static final String TAG = "RegistrationManager";

    /**
     * When true, performRegistration reports success without any server call, and both code
     * validations accept only one fixed code. It is false here, so the real server path is taken.
     */
    private static boolean SKIP_REGISTRATION = false;

    /**
     * The only result channel for each operation. onError receives the first or flattened server
     * error, an exception message, a string resource or a fixed text.
     */
    public interface Callback {
        void onSuccess ();
        void onError (String message);
    }

    /**
     * This class never assigns apiAction, so the owner must set it before any server method runs.
     */
    public ServerApiAction apiAction;
    /**
     * Used only by doActionLogin for the sign-in request. It must be set before a login attempt.
     */
    LoginApi loginApi;
    CameraManager cameraManager;

    /**
     * Reflects the most recent login attempt. The flag is set before the request is sent, so it
     * stays true even when a phone login fails.
     */
    public boolean isLoggedInWithPhone() {
        return loggedInWithPhone;
    }

    private boolean loggedInWithPhone = false;
    public RegistrationSettingsResponse.PaymentPlan selectedPaymentPlan;

    /**
     * Sizes familyMembers to one less than the plan's member count, filled with blank entries; for
     * example, a plan of 3 gives 2 entries. With a count of 0 or less, the array from an earlier
     * plan is kept. Payment later sends the count plus one as subscription_count_users.
     */
    public void setSelectedPaymentPlan (RegistrationSettingsResponse.PaymentPlan plan) {
        if (plan.getNumberOfMembers() > 0) {
            familyMembers = new FamilyMember[plan.getNumberOfMembers() - 1];
            for (int i = 0; i < familyMembers.length; i++) {
                familyMembers[i] = new FamilyMember();
            }
        }
        selectedPaymentPlan = plan;
    }

    RegistrationSettingsResponse.PaymentPlan getSelectedPaymentPlan () {
        return selectedPaymentPlan;
    }

    /**
     * Default value until a successful performPaymentInner replaces it with a number built from
     * the payment id.
     */
    public String orderNumber = "12345";
    /**
     * Activation code accepted by performActivationCodeValidation. performRegistration copies it
     * into the user data it sends.
     */
    public String couponNumber;
    /**
     * Coupon code accepted by performCouponCodeValidation, sent as coupon_code with the payment
     * when non-null.
     */
    public String discountNumber;
    /**
     * After a successful coupon check at most one of these two is non-null. The currency value is
     * the server amount divided by 100.
     */
    public Double discountAmountCurrency;
    public Integer discountAmountPercents;
    /**
     * Stays -1 until an activation code is accepted. getAppSettings passes it to the registration
     * settings request while there is no access token.
     */
    public Integer arcId = -1;
    public String arcCompanyName;
    public List<OrdersHistoryJsonResponse.Order> orders;

    /**
     * When non-null, it is sent as startDateTime with the payment.
     */
    public String activationDate = null;

    public FamilyMember[] familyMembers;
    public FamilyMember selectedFamilyMember = null;

    /**
     * Returned by getUserData. performRegistration works on the instance passed to it, whose
     * parameter shadows this field, so this object is left as it is.
     */
    private UserData userData = new UserData();
    /**
     * Null until getAppSettings loads it. getPaymentPlans and doActionLogin read it without a null
     * check, so settings must be loaded first.
     */
    RegistrationSettingsResponse settingsData = null;
    /**
     * Created by performRegistration. It carries the server user id and the profile hash that
     * later calls reuse.
     */
    public RegistrationUserData registrationUserData = null;
    /**
     * Gives the first order from the last getOrdersHistory result, or null when nothing has been
     * loaded or the list is empty.
     */
    public OrdersHistoryJsonResponse.Order getCurrentOrder () {
        return ((orders != null && !orders.isEmpty()) ? orders.get(0) : null);
    }

    public AboutUser aboutYou = new AboutUser("");
    public VehicleData vehicleData = new VehicleData();

    /**
     * An empty value leaves data[medical_info] out of the profile update.
     */
    public String medicalInfo = "";

    public UserData getUserData () {
        return userData;
    }
    public RegistrationUserData getRegistrationUserData () {return registrationUserData;}
    public RegistrationSettingsResponse getSettingsData () {
        return settingsData;
    }

    /**
     * Set only by a successful performPhoneNumberValidation. Before that, performSmsCodeValidation
     * fails on toString inside its try block and reports the exception through onError.
     */
    private Integer smsVerificationId;

    /**
     * Rebuilt by processCountryCodes with the top countries first, then every other parsed code.
     */
    private List<String> countryCodes = new ArrayList<>();

    /**
     * Puts a comma after every code, the last one included. For example, [US, GB] gives "US,GB,",
     * and an empty list gives "".
     */
    public String getCountryCodes() {

        if (!countryCodes.isEmpty()) {
            StringBuilder countryCodesSB = new StringBuilder();
            for (String val : countryCodes) {
                countryCodesSB.append(val);
                countryCodesSB.append(",");
            }
            return countryCodesSB.toString();
        } else {
            return "";
        }
    }

    /**
     * With an access token it loads the app settings; without one it loads the registration
     * settings for arcId. It copies the parts needed for sign-up into Session before rebuilding
     * the country list, which reads them. An exception is printed rather than passed on, and the
     * result is then judged only by settingsData and its success flag, so the callback runs once
     * either way.
     */
    public void getAppSettings (final Callback callback) {
        // The root URL is fetched again on each call so the request goes to the server that is
        // currently configured.
        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        try {
            settingsData = Session.ACCESS_TOKEN != null ? apiAction.getAppSettingsForRegistration() : apiAction.getSettingsForRegistration(arcId);
            RegistrationSettingsResponse.SettingsData data = settingsData.getData();
            RegistrationSettings registrationSettings = new RegistrationSettings(
                    data.termsUrl,
                    data.privacyUrl,
                    data.topCountries,
                    data.topCountriesCodes,
                    data.profileList.hairColor,
                    data.profileList.eyeColor,
                    data.profileList.build,
                    data.profileList.height,
                    data.registrationRestrictedDomains);
            Session.getInstance().setRegistrationSettings(registrationSettings);
            Log.d("getAppSettings", "getAppSettings: response == null " + (settingsData == null));
            // Must run after setRegistrationSettings, because processCountryCodes reads the
            // top-country codes from Session.
            getCountryCodeList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (settingsData != null && settingsData.isSuccess()) {
             callback.onSuccess();
        } else {
            // A missing response is logged as a 404 text; otherwise the server's flattened error
            // is logged.
            if (settingsData == null) {
                FirebaseCrashlytics.getInstance().log("Failed to load settings: " + "404");
            } else {
                FirebaseCrashlytics.getInstance().log("Failed to load settings: " + settingsData.flatError());
            }
            callback.onError("Failed to get settings data, please relaunch the app.");
        }
    }

    /**
     * Upper-cases the top-country codes, removes every match from the parsed list (this changes
     * the caller's list) and puts the top codes first. For example, parsed [AD, GB, US] with top
     * [us] gives [US, AD, GB]. Without registration settings the parsed order is kept. Top codes
     * are added even when the XML lacks them.
     */
    void processCountryCodes(List<String> countryCodes) {

        RegistrationSettings currentRegistrationSettings = Session.getInstance().getRegistrationSettings();

        List<String> topCountriesList = new ArrayList<>();

        if (currentRegistrationSettings != null) {
            for (String topCC: currentRegistrationSettings.topCountriesCodes) {
                topCountriesList.add(topCC.toUpperCase(Locale.ROOT));
            }
            countryCodes.removeAll(topCountriesList);
        }
        this.countryCodes.clear();
        this.countryCodes.addAll(topCountriesList);
        this.countryCodes.addAll(countryCodes);

    }

    /**
     * Reads the raw XML resource with a pull parser and takes the name_code attribute,
     * upper-cased, when each country element closes. If parsing fails part way, the codes
     * collected so far are still passed on.
     */
    void getCountryCodeList() {

        List<String> ccsList = new ArrayList<>();

        try (InputStream is = Session.context.getResources().openRawResource(R.raw.english)) {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlPullParserFactory.newPullParser();
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            String startTag = "country";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The name is null for text events, but it is only compared in the END_TAG branch,
                // where an element name is present.
                String eachTag = parser.getName();

                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        if (eachTag.equals(startTag)) {
                            String name = parser.getAttributeValue(null, "name_code").toUpperCase();
                            ccsList.add(name);
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        processCountryCodes(ccsList);
    }

    /**
     * Copies couponNumber into the caller's userData, so the caller's object changes, and sends
     * the wrapped form. On success it keeps the server id, skipPayment flag and profile hash that
     * the profile, family and payment calls need, then identifies the user to analytics.
     */
    public void performRegistration (final Callback callback, UserData userData) {

        if (SKIP_REGISTRATION) {
            callback.onSuccess();
            return;
        }

        userData.couponCode = couponNumber;
        registrationUserData = new RegistrationUserData(userData);


        RegistrationUserResponse registrationUserResponse = null;
        try {
            registrationUserResponse = apiAction.registerUser(registrationUserData.multiValueMap());
        } catch (Exception e) {
            e.printStackTrace();
            // The method returns after reporting the exception, so the callback runs only once.
            callback.onError(e.getLocalizedMessage());
            return;
        }

        if (registrationUserResponse != null) {
            if (registrationUserResponse.isSuccess()) {
                registrationUserData.setSkipPayment(registrationUserResponse.skipPayment);
                registrationUserData.setId(registrationUserResponse.id);
                registrationUserData.setUpdateUserProfileHash(registrationUserResponse.updateUserProfileHash);
                Traits traits = new Traits()
                        .putEmail(userData.email)
                        .putFirstName(userData.firstName)
                        .putLastName(userData.lastName)
                        .putPhone(userData.phone);
                SA.INSTANCE.identify(traits);
                callback.onSuccess();
            }
            else {
                // Only the first server error is passed on.
                callback.onError(registrationUserResponse.error[0]);
            }
        } else {
            Log.d("", "sendUserRegistrationData: response is null!");
            callback.onError("Null response");
        }


    }


    /**
     * Needs a finished registration: a missing object or an id of 0 is rejected before any
     * request. The about-you and vehicle fields are each built with the current hash and merged
     * with setAll, which replaces values, so a key present in both takes the vehicle value.
     */
    public void performUserProfileUpdate (final Callback callback) {

        if (registrationUserData == null || registrationUserData.getId() == 0) {
            callback.onError("Failed to get user profile data");
            return;
        }

        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        LinkedMultiValueMap<String,String> multiValueMap = new LinkedMultiValueMap<>();
        // toSingleValueMap keeps only the first value of each key before the merge.
        multiValueMap.setAll(aboutYou.multiValueMap(registrationUserData.getUpdateUserProfileHash()).toSingleValueMap());
        multiValueMap.setAll(vehicleData.multiValueMap(registrationUserData.getUpdateUserProfileHash()).toSingleValueMap());
        if (!medicalInfo.isEmpty()) {
            multiValueMap.add("data[medical_info]", medicalInfo);
        }

        try {
            RegistrationUserResponse response = apiAction.updateUserProfile(String.valueOf(registrationUserData.getId()), multiValueMap);
            if (response != null) {
                if (response.isSuccess()) {
                    // Update hash
                    registrationUserData.setUpdateUserProfileHash(response.updateUserProfileHash);
                    Traits traits = new Traits()
                            .putGender(aboutYou.gender.toLowerCase())
                            ;
                    SA.INSTANCE.identify(traits);
                    callback.onSuccess();
                } else {
                    callback.onError(response.flatError());
                }

            } else {
                callback.onError("Failed to update user profile");
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
        }

    }


    /**
     * Success requires both a successful server answer and a taken flag of false. A taken email is
     * reported as an error.
     */
    public void performEmailValidation (final String email, final Callback callback) {
        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        CheckEmailJsonResponse checkEmailJsonResponse = null;

        try {
            // The anonymous subclass fills the form in its instance initializer. Any exception
            // there is caught by the same try block.
            LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                {
                    add("email", email);
                }
            };

            checkEmailJsonResponse = apiAction.checkEmail(multiValueMap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
            return;
        }

        if (checkEmailJsonResponse != null) {
            if (checkEmailJsonResponse.isSuccess()) {
                if (!checkEmailJsonResponse.taken) {
                    callback.onSuccess();
                } else {
                    callback.onError("Email is already taken");
                }
            }
            else {
                callback.onError(checkEmailJsonResponse.error[0]);
            }
        } else {
            Log.d("", "sendUserRegistrationData: response is null!");
            callback.onError("Null response");
        }

    }


    /**
     * Sends the code the user entered together with the verification id saved from
     * performPhoneNumberValidation. That earlier call must have succeeded.
     */
    public void performSmsCodeValidation (final String smsCode, final Callback callback) {

        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        DefaultJsonResponse response = null;

        try {
            LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                {
                    add("verification_code", smsCode);
                    add("verification_id", smsVerificationId.toString());
                }
            };

            response = apiAction.performSmsCodeValidation(multiValueMap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
            return;
        }

        if (response != null) {
            if (response.isSuccess()) {
                    callback.onSuccess();
            }
            else {
                callback.onError(response.flatError());
            }
        } else {
            Log.d("", "performSmsCodeValidation: response is null!");
            callback.onError("Null response");
        }


    }

    /**
     * Asks the server to send a verification SMS. appSmsHash is passed through unchanged, and the
     * returned verificationId is stored for performSmsCodeValidation.
     */
    public void performPhoneNumberValidation (final String phoneNumber, final String appSmsHash, final Callback callback) {

        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        CheckPhoneJsonResponse checkPhoneJsonResponse = null;

        try {
            LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                {
                    add("mobile_number", phoneNumber);
                    add("appSmsHash", appSmsHash);
                }
            };

            checkPhoneJsonResponse = apiAction.performSendVerificationSms(multiValueMap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
            return;
        }

        if (checkPhoneJsonResponse != null) {
            if (checkPhoneJsonResponse.isSuccess()) {
                smsVerificationId = checkPhoneJsonResponse.verificationId;
                callback.onSuccess();
            }
            else {
                callback.onError(checkPhoneJsonResponse.flatError());
            }
        } else {
            Log.d("", "performSendVerificationSms: response is null!");
            callback.onError("Null response");
        }


    }

    /**
     * type is sent as decimal text alongside the identifier, and the server decides what each type
     * means. Success only means the server accepted the request.
     */
    public void performForgotRequest (final String value, final int type, final Callback callback) {

        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        DefaultJsonResponse response = null;

        try {
            LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                {
                    add("type", "" + type);
                    add("identifier", value);
                }
            };

            response = apiAction.credentialsForgotten(multiValueMap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
            return;
        }

        if (response != null) {
            if (response.isSuccess()) {
                callback.onSuccess();
            }
            else {
                callback.onError(response.flatError());
            }
        } else {
            Log.d("", "performForgotRequest: response is null!");
            callback.onError("Null response");
        }


    }

    /**
     * Reloads settings, then checks the code on the same server check used for activation codes. A
     * discount_type of 1 stores discount_amount as a percent; any other type stores it divided by
     * 100. For example, type 1 with amount 20 gives 20 percent, and type 2 with amount 1500 gives
     * 15.0.
     */
    public void performCouponCodeValidation (final String code, final Callback callback) {

        if (SKIP_REGISTRATION) {
            if (code.equals("123456")) {
                callback.onSuccess();
            } else {
                callback.onError("Invalid code");
            }
            return;
        }

        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        // If the settings reload fails, that error is reported and the code is never sent.
        getAppSettings(new Callback() {
            @Override
            public void onSuccess() {

                CheckCouponCodeJsonResponse checkCouponCodeJsonResponse = null;

                try {
                    LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                        {
                            add("code", code);
                        }
                    };

                    checkCouponCodeJsonResponse = apiAction.checkActivationCode(multiValueMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getLocalizedMessage());
                }

                if (checkCouponCodeJsonResponse != null) {
                    if (checkCouponCodeJsonResponse.isSuccess()) {
                        // The code counts as valid only when the response also carries a coupon
                        // with a discount type.
                        if (checkCouponCodeJsonResponse.valid &&
                                checkCouponCodeJsonResponse.couponCode != null &&
                                checkCouponCodeJsonResponse.couponCode.get("discount_type") != null) {
                            discountNumber = code;
                            // Both amounts are cleared first, so a discount left from an earlier
                            // coupon check cannot remain next to the new one.
                            discountAmountPercents = null;
                            discountAmountCurrency = null;
                            if (checkCouponCodeJsonResponse.couponCode.get("discount_type").intValue() == 1) {
                                discountAmountPercents = checkCouponCodeJsonResponse.couponCode.get("discount_amount").intValue();
                            } else {
                                discountAmountCurrency =
                                        checkCouponCodeJsonResponse.couponCode.get("discount_amount").intValue() / 100.0;
                            }
                            callback.onSuccess();
                        } else {
                            callback.onError("Code is invalid");
                        }
                    } else {
                        callback.onError(checkCouponCodeJsonResponse.error[0]);
                    }
                } else {
                    Log.d("", "performActivationCodeValidation: response is null!");
                    callback.onError("Null response");
                }

            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }


    /**
     * Reloads settings, then checks the code. A valid code stores the company name, arcId and the
     * code as couponNumber. Because arcId changes, later settings loads made without a token fetch
     * the settings for that id.
     */
    public void performActivationCodeValidation (final String code, final Callback callback) {

        if (SKIP_REGISTRATION) {
            if (code.equals("123456")) {
                callback.onSuccess();
            } else {
                callback.onError("Invalid code");
            }
            return;
        }

        RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());

        getAppSettings(new Callback() {
            @Override
            public void onSuccess() {

                CheckCouponCodeJsonResponse checkCouponCodeJsonResponse = null;

                try {
                    LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                        {
                            add("code", code);
                        }
                    };

                    checkCouponCodeJsonResponse = apiAction.checkActivationCode(multiValueMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getLocalizedMessage());
                }

                if (checkCouponCodeJsonResponse != null) {
                    if (checkCouponCodeJsonResponse.isSuccess()) {
                        if (checkCouponCodeJsonResponse.valid) {
                            arcCompanyName = checkCouponCodeJsonResponse.arcCompanyName;
                            arcId = checkCouponCodeJsonResponse.arcId;
                            couponNumber = code;
                            callback.onSuccess();
                        } else {
                            callback.onError(Session.context.getString(R.string.reg_invalid_code));
                        }
                    } else {
                        callback.onError(checkCouponCodeJsonResponse.error[0]);
                    }
                } else {
                    Log.d("", "performActivationCodeValidation: response is null!");
                    callback.onError("Null response");
                }

            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });



    }


    /**
     * Sends only members whose first name is non-empty, under the registered user's id. A null
     * familyMembers array or a missing registration fails inside the try block and is reported
     * through onError. It uses whatever root URL was last set.
     */
    public void performAddFamilyMembers (final Callback callback) {

        DefaultJsonResponse checkEmailJsonResponse = null;

        try {
            LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                {
                    for (FamilyMember familyMember : familyMembers) {
                        if (familyMember.firstName.length() > 0) {
                            add("users[" + 0 + "][firstname]", familyMember.firstName);
                            add("users[" + 0 + "][lastname]", familyMember.lastName);
                            add("users[" + 0 + "][email]", familyMember.email);
                            add("users[" + 0 + "][mobile_country_id]", familyMember.countryCode);
                            add("users[" + 0 + "][mobile_number]", familyMember.phoneNumber);
                        }
                    }
                }
            };

            checkEmailJsonResponse = apiAction.performAddMembers(String.valueOf(registrationUserData.getId()), multiValueMap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
            return;
        }

        if (checkEmailJsonResponse != null) {
            if (checkEmailJsonResponse.isSuccess()) {
                callback.onSuccess();
            }
            else {
                callback.onError(checkEmailJsonResponse.error[0]);
            }
        } else {
            Log.d("", "sendUserRegistrationData: response is null!");
            callback.onError("Null response");
        }

    }

    /**
     * Replaces orders with the server's list, which getCurrentOrder reads from.
     */
    public void getOrdersHistory (final Callback callback) {

        OrdersHistoryJsonResponse ordersHistoryJsonResponse = null;

        try {
            ordersHistoryJsonResponse = apiAction.getOrdersHistory();
            orders = ordersHistoryJsonResponse.orders;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
        }

        if (ordersHistoryJsonResponse != null) {
            if (ordersHistoryJsonResponse.isSuccess()) {
                callback.onSuccess();
            }
            else {
                callback.onError(ordersHistoryJsonResponse.error[0]);
            }
        } else {
            Log.d("", "sendUserRegistrationData: response is null!");
            callback.onError("Null response");
        }

    }

    /**
     * Takes the card-token key from the session settings. A NullPointerException anywhere along
     * that chain is ignored, and the key then comes from settingsData, which has to be loaded for
     * that fallback. The card is turned into a token asynchronously, and the payment request then
     * runs from Stripe's success callback.
     */
    public void performPayment (Card card, final Callback callback) {

        String key = null;
        try {
            key = Session.getInstance().getSettingsData().userPaymentStripe.key;
        } catch (NullPointerException e) {
            // ignored;
        }
        if (key == null) {
            key = getSettingsData().getData().getUserPaymentStripe().getKey();
        }

        Stripe stripe = new Stripe(Session.context, key, null, true);
        stripe.createCardToken(card, new ApiResultCallback<Token>() {
            @Override
            public void onSuccess(Token result) {
                performPaymentInner(result.getId(), callback);
            }

            @Override
            public void onError(Exception e) {
                callback.onError(e.getLocalizedMessage());
            }
        });

    }

    /**
     * Needs selectedPaymentPlan; without it the form build fails and is reported through onError.
     * The user count sent is the plan's members plus one, so 2 gives "3". The id comes from the
     * registration, or from the logged-in user when there was none.
     */
    public void performPaymentInner (String cardToken, final Callback callback) {

        PaymentResponse paymentResponse = null;

        try {
            LinkedMultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>() {
                {
                    add("subscription_period", String.valueOf(selectedPaymentPlan.getPeriod()));
                    add("payment_plan_id", String.valueOf(selectedPaymentPlan.getId()));
                    add("card_token_id", cardToken);
                    add("subscription_count_users", ((selectedPaymentPlan.getNumberOfMembers() + 1) + ""));
                    add("subscription_currency_code", selectedPaymentPlan.getCurrency());
                    add("oneTimePayment", String.valueOf(selectedPaymentPlan.getSubscriptionType().getValue()));
                    if (activationDate != null) {
                        add("startDateTime", activationDate);
                    }
                    if (discountNumber != null) {
                        add("coupon_code", discountNumber);
                    }
                }
            };

            paymentResponse = apiAction.performPayment(String.valueOf(registrationUserData != null ? registrationUserData.getId() : Session.getInstance().getLoginResponse().getLoginData().getId()), multiValueMap);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getLocalizedMessage());
            return;
        }

        if (paymentResponse != null) {
            if (paymentResponse.isSuccess()) {

                // A failure while logging the purchase event is ignored, so the payment still
                // counts as a success.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(Session.context);
                    logger.logPurchase(BigDecimal.valueOf(selectedPaymentPlan.getPrice()), Currency.getInstance(selectedPaymentPlan.getCurrency()));
                } catch (Exception e) {
                    // ignored
                }

                // For example, paymentId 4521 gives "00045210", and a null id gives "0000".
                orderNumber = "000" + (paymentResponse.paymentId != null ? paymentResponse.paymentId : "") + "0";
                // The hash is updated only when there is a registration and the response carries a
                // new hash.
                if (registrationUserData != null && paymentResponse.updateUserProfileHash != null) {
                    registrationUserData.setUpdateUserProfileHash(paymentResponse.updateUserProfileHash);
                }
                callback.onSuccess();
            }
            else {
                callback.onError(paymentResponse.flatError());
            }
        } else {
            Log.d("", "sendUserRegistrationData: response is null!");
            callback.onError("Null response");
        }

    }

    /**
     * settingsData must already be loaded by getAppSettings; this is not checked.
     */
    public Map<String, List<RegistrationSettingsResponse.PaymentPlan>> getPaymentPlans () {
        return settingsData.getPaymentPlans();
    }


    public void loginToAppWithEmail (String email, String password, final Callback callback) {

        loggedInWithPhone = false;

        // The email is recorded under the crash key "phone", the same key the phone login uses.
        FirebaseCrashlytics.getInstance().setCustomKey("phone", email);

        doActionLogin(email, password, null, null, null, callback);

    }

    /**
     * login to App with Phone
     */
    public void loginToAppWithPhone (String phoneCode, String phoneNumber, String pinCode, final Callback callback) {

        loggedInWithPhone = true;

        FirebaseCrashlytics.getInstance().setCustomKey("phone", phoneNumber);

        doActionLogin(null, null, phoneCode, phoneNumber, pinCode, callback);

    }

    /**
     * Checks run in this order: a location fix when the settings require a login footprint, then
     * network, then location settings. Each failed check reports its own error before returning.
     * After sign-in it stores the token, fetches app settings, reloads the registration settings,
     * which now use the token, and runs checkLogin. Saved credentials and analytics identity are
     * written only after all of that succeeds.
     */
    void doActionLogin(String login, String password, String phoneCode, String phoneNumber, String pinCode, final Callback callback) {

            // settingsData must already be loaded, because it is read without a null check.
            if (settingsData.getData().getRequireLoginFootprint() && Session.lastLocation == null) {
                callback.onError(Session.context.getString(R.string.no_gps_fix));
                return;
            }

            if (!isNetworkAvailable(callback)) {
                return;
            }

            if (!isLocationaAvalible(callback)) {
                return;
            }


            RootUrlUtils rootUrlUtils = new RootUrlUtils(Session.context);
            loginApi.setRootUrl(rootUrlUtils.getRootUrl());

            try {

                final Location location = Session.lastLocation;

                String buildVerData;
                PackageInfo packageInfo = Session.context.getPackageManager().getPackageInfo(Session.context.getPackageName(), 0);
                // A non-empty version string resource takes precedence over the package's
                // versionName.
                buildVerData = Session.context.getString(R.string.version).length() > 0 ? Session.context.getString(R.string.version) : packageInfo.versionName;

                String deviceUIID = UUIDUtils.id(Session.context);

                LinkedMultiValueMap<String, String> multiValueMap = OAuthRequestBuilder.getBodyParametersWithGcm(login, password,
                        phoneCode, phoneNumber, pinCode,
                        Session.FCM_TOKEN,
                        deviceUIID,
                        "",
                        "",
                        buildVerData);

                if (settingsData.getData().getRequireLoginFootprint()) {
                    // Latitude and longitude fall back to "0.0" when there is no location
                    // snapshot.
                    String loc_lat = "0.0", loc_long = "0.0";
                    if (location != null) {
                        loc_lat = String.valueOf(location.getLatitude());
                        loc_long = String.valueOf(location.getLongitude());
                    }
                    multiValueMap.add("latitude", loc_lat);
                    multiValueMap.add("longitude", loc_long);
                    multiValueMap.add("accuracy", Session.lastLocation.getAccuracy() + "");
                    multiValueMap.add("altitude", Session.lastLocation.getAltitude() + "");
                }

                LoginResponse response;
                response = loginApi.signIn(multiValueMap);
                L.d("RESPONSE --->" + response);

                // A failed login that still carries a subscription start opens the not-started
                // screen. The start text is parsed as UTC "yyyy-MM-dd HH:mm:ss" and passed as
                // epoch milliseconds. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                // context that is not an activity. A parse error goes to the outer catch.
                if (!response.isSuccess() && response.getSubscriptionStartDateTime() != null) {
                    Intent intent = new Intent(Session.context, SubscriptionNotStartedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    intent.putExtra(SubscriptionNotStartedActivity.getACTIVATION_DATE(), df.parse(response.getSubscriptionStartDateTime()).getTime());
                    Session.context.startActivity(intent);
                    callback.onError("Subscription not started yet");
                    return;
                }

                //Reset token
                if (TextUtils.isEmpty(response.getAuthToken())) {
                    callback.onError(response.flatError());
                    return;
                } else {
                    // The token is stored before the settings calls, so they run authenticated and
                    // getAppSettings takes the token branch.
                    Session.ACCESS_TOKEN = response.getAuthToken();
                }

                // Fetched synchronously here and handed to checkLogin once the registration
                // settings reload has succeeded.
                final SettingsResponse settingsResponse = apiAction.getAppSettings();
                getAppSettings(new Callback() {
                    @Override
                    public void onSuccess() {
                        checkLogin(response, settingsResponse, new Callback() {
                            @Override
                            public void onSuccess() {

                                Storage storage = Storage.getInstance(Session.context);

                                // Only the credentials of the login kind actually used are saved.
                                if(login != null && password != null) {
                                    storage.setLogin(login);
                                    storage.setPass(password);
                                }

                                if (phoneNumber != null && pinCode != null) {
                                    storage.setCountryCode(phoneCode);
                                    storage.setPhone(phoneNumber);
                                    storage.setPincode(pinCode);
                                }

                                Traits traits = new Traits()
                                        .putEmail(response.getLoginData().getEmail())
                                        .putFirstName(response.getLoginData().getFirstname())
                                        .putLastName(response.getLoginData().getLastname())
                                        .putPhone(response.getLoginData().getMobileNumber())
                                        .putCreatedAt(response.getLoginData().getCreatedAt())
                                ;
                                SA.INSTANCE.identify(traits);

                                callback.onSuccess();
                            }

                            @Override
                            public void onError(String errorMessage) {
                                callback.onError(errorMessage);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        callback.onError(errorMessage);
                    }

                });

            } catch(Exception e) {
                callback.onError(e.getMessage());
            }

    }

    /**
     * Reports the missing-network error through the callback itself, so the caller only has to
     * return. It checks only that an active network exists.
     */
    protected boolean isNetworkAvailable(Callback callback) {

        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) Session.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = (cm != null ? cm.getActiveNetworkInfo() : null);
        if (activeNetwork == null) {
            callback.onError(Session.context.getString(R.string.no_data_connectivity));
        }
        else {
            result = true;
        }

        return result;
    }

    /**
     * Rejects the battery-saving location mode and a disabled GPS provider, reporting a string
     * resource for each. If the location mode setting cannot be read, that check is skipped.
     */
    protected boolean isLocationaAvalible(Callback callback) {
            LocationManager lm = (LocationManager)Session.context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
            	return false;
            }
            try {
                if (Settings.Secure.getInt(Session.context.getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                    callback.onError(Session.context.getString(R.string.gps_is_low_accuracy));
                    return false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                callback.onError(Session.context.getString(R.string.gps_is_off));
                return false;
            }

        return true;
    }


    /**
     * Rejects a missing or failed settings response, then preprocesses it and stores it in
     * Session. A successful login stores the login, tracking intervals, remote config and alert
     * trial hours, then loads places. Auto-login, Flic and ghost mode follow only when places
     * load. Any other exception is reported as unable_to_login.
     */
    void checkLogin(LoginResponse response, SettingsResponse settingsResponse, Callback callback) {

        if (settingsResponse == null) {
            callback.onError("Failed to get settings");
            return;
        }

        if (!settingsResponse.isSuccess()) {
            callback.onError(settingsResponse.error[0]);
            return;
        }
        settingsResponse.getData().preprocessSettings();
        Session.getInstance().setSettingsResponse(settingsResponse);
        Session.SHOULD_SHOW_SIMSERIAL_WARNING = false;

        try {
            if (response.isSuccess()) {

                Session.getInstance().setLoginResponse(response);

                Session.TRACKING_UPDATE_TIME_LOW = settingsResponse.getData().tracking_level_low;
                Session.TRACKING_UPDATE_TIME_MEDIUM = settingsResponse.getData().tracking_level_medium;
                Session.TRACKING_UPDATE_TIME_HIGH = settingsResponse.getData().tracking_level_high;

                RemoteConfig_.getInstance_(Session.context).setup();
                // The session gets the flag's earlier value before it is set to true, so it can
                // tell the first login on this account from later ones.
                Session.wasShownForCurrentAccount = SubscriptionRepository.INSTANCE.getWasShownForCurrentAccount();
                if(SubscriptionRepository.INSTANCE.getWasShownForCurrentAccount() == false)
                    SubscriptionRepository.INSTANCE.setWasShownForCurrentAccount(true);

                TestAlertCommence.getInstance().saveCommenceValue(Session.context, settingsResponse.getData().alert_trial_hours);

                try {
                    Session.destinationListJson = apiAction.getAllPlaces();
                    if (Session.destinationListJson != null && Session.destinationListJson.isSuccess()) {
                        // On success checkPlaces reports nothing and the flow goes on; on failure
                        // it reports the error, and this method returns.
                        checkPlaces(true, callback);
                    } else {
                        checkPlaces(false, callback);
                        return;
                    }
                } catch (Exception e) {
                    L.e(e.getMessage(), e);
                    checkPlaces(false, callback);
                    return;
                }

                setAutologin(true);
            } else {
                callback.onError(response.flatError());
                return;
            }

            // flic initialisation here!
            if (Session.getInstance().getFlicEnabled() &&
                    Session.getInstance().getSettingsData().flicAppId != null &&
                    Session.getInstance().getSettingsData().flicAppId.length() > 0) {
                // Initialised only when Flic is enabled and the settings carry a non-empty app id.
                FlicManager.init(Session.context.getApplicationContext(),
                        Session.getInstance().getSettingsData().flicAppId,
                        Session.getInstance().getSettingsData().flicAppSecret);
            }

        } catch (Exception e) {
            L.e(e.getMessage());
            callback.onError(Session.context.getString(R.string.unable_to_login));
            return;
        }
        GhostModePresenter.INSTANCE.setEnabled(Storage.getInstance(Session.context).getGhostModeEnabledOnLogin());

        callback.onSuccess();

    }

    /**
     * apply writes the flag asynchronously, so the method returns before it reaches storage.
     */
    public void setAutologin(boolean enableAutologin) {
        final SharedPreferences preferences = Session.context.getSharedPreferences("auto-login-prefs-name", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("auto-login-key-name", enableAutologin).apply();
    }

    /**
     * When it may continue, it resets journey and meeting status, sets a PIN from the date of
     * birth and a new event ID, switches to tracking, and commits logged_in synchronously.
     * Otherwise it reports the places response message if the server answered unsuccessfully, or a
     * generic server error.
     */
    void checkPlaces(boolean canContinue, final Callback callback) {

            if (canContinue) { // reset some session info

                Session.clearJourneyStatus();
                Session.clearMeetingStatus();
                setNewDob();
                /* update current event ID */
                Session.updateEventID();
                Session.appState = Storage.AppState.TRACK;

                /* remember that the user is logged in */
                SharedPreferences preferences = Session.context.getSharedPreferences("registration",
                        Context.MODE_PRIVATE);
                preferences.edit().putBoolean("logged_in", true).commit();
            } else {
                if (Session.destinationListJson != null && !Session.destinationListJson.isSuccess()) {
                    callback.onError(Session.destinationListJson.message);
                } else {
                	callback.onError(Session.context.getString(R.string.setrver_error));
                }
            }
        }


    /**
     * Turns a "yyyy-MM-dd" birth date into a day-month PIN; for example, "1990-07-23" gives
     * "2307". An unparseable date leaves the stored PIN unchanged.
     */
    private void setNewDob() {

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = df.parse(Session.getInstance().getLoginResponse().getLoginData().getDOB());

            SimpleDateFormat newdf = new SimpleDateFormat("ddMM");
            String newPin = newdf.format(date);

            Storage.getInstance(Session.context).setPin(newPin).save();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * An inner class, so each instance belongs to a RegistrationManager. Fields start empty rather
     * than null, which keeps the first-name length check in performAddFamilyMembers from failing
     * on new entries.
     */
    public class FamilyMember {

        public String firstName = "";
        public String lastName = "";
        public String email = "";
        public String phoneNumber = "";
        public String countryCode = "";

    }


}

/*
 * Holds session state for the whole process. Public static fields carry profile options, journey,
 * meeting and alert flags, cached server replies and route points. A lazily created singleton
 * saves the login, settings and registration replies as Gson JSON in a private SharedPreferences
 * file and parses them back on each read. The static context must be assigned before the first
 * getInstance call, because the constructor opens the preferences through it. The feature
 * accessors read stored settings on every call, and signOut resets journey, meeting and login data
 * together.
 */
package com.mm.neopanicguard.neopg.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.neopanicguard.neopg.Application;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.objects.DangerZonesResponseJson;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsResponseJson;
import com.mm.neopanicguard.neopg.objects.EmergencyGroupsResponseJson;
import com.mm.neopanicguard.neopg.objects.JourneyDataResponseJson;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session mInstance;

    public static int PROFILE_SHAKE_STRENGTH = 55;
    public static int PROFILE_TOUCH_AND_HOLD_LENGTH = 6;
    public static int PROFILE_SHAKE_LENGTH = 0;
    public static int PROFILE_LENGTH_OF_VIDEO = 10;
    public static int PROFILE_NUMBERS_OF_VIDEO = 1;

    public static boolean PROFILE_VIDEORECORDING = true;
    public static boolean PROFILE_ALARM = true;
    public static boolean PROFILE_SHAKE_TO_ACTIVATE = true;
    public static boolean PROFILE_PULSE = true;
    public static boolean PROFILE_HEARTBEAT = true;

    public static String PROFILE_CURRENT = "";
    public static String PROFILE_ALERT_SCREEN_NAME = "";
    public static String FCM_TOKEN = "";
    public static String ACCESS_TOKEN;

    public static boolean REGULAR_LOGOUT = false;

    public static boolean MANDOWN_FLAG = false;

    public static boolean SOFT_ALERT = false;

    public static boolean USE_FRONT_CAMERA = false;

    public static boolean wasShownForCurrentAccount;
    public static Context context;
    public static EmergencyContactsResponseJson emergencyContactsResponseJson;
    public static JourneyDataResponseJson destinationListJson;
    public static EmergencyGroupsResponseJson emergencyGroupsResponseJson;
    public static DangerZonesResponseJson dangerZonesResponseJson;
    public static DangerZonesResponseJson footprintsResponseJson;
    /**
     * Starts at TRACK until other code assigns a different state.
     */
    public static Storage.AppState appState = Storage.AppState.TRACK;
    public static String EVENT_ID = null;
    public static boolean isJourneyStart;
    public static boolean isMeetingRunning;
    public static boolean isJourneyMeetingRunning_Journey;
    public static boolean isJourneyMeetingRunning_Meeting;
    /**
     * Starts at 1, so any code that multiplies by it is unaffected until a real scale is assigned.
     */
    public static float screenDensityScale = 1;
    public String countryCode;
    public String phoneNumber;
    public String pin;
    public String email;
    public String password;
    public static Location lastLocation;
    public static Boolean mandownEnabledByDefault = false;
    public static int TRACKING_UPDATE_TIME_LOW = 30000;
    public static int TRACKING_UPDATE_TIME_MEDIUM = 30000;
    public static int TRACKING_UPDATE_TIME_HIGH = 30000;
    /**
     * This flag belongs to the instance and is never persisted, so it is lost when the process
     * ends.
     */
    private boolean currentNumberWarningShown = false;

    private SharedPreferences mSharedPreferences;
    private static final String SHARED_PREFERENCES_FILE_NAME = "session_preferences";
    /**
     * PREFS_KEY_LOGIN_RESPONSE_BEAN and PREFS_KEY_LOGIN_RESPONSE_JSON hold the same string.
     * Removing the BEAN key in clearUserResponse therefore deletes the JSON that setLoginResponse
     * wrote.
     */
    private static String PREFS_KEY_LOGIN_RESPONSE_BEAN = "PREFS_KEY_LOGIN_RESPONSE_BEAN";
    private static String PREFS_KEY_LOGIN_RESPONSE_JSON = "PREFS_KEY_LOGIN_RESPONSE_BEAN";
    /**
     * Settings and registration data use their own keys, so clearUserResponse leaves both stored.
     */
    private static String PREFS_KEY_SETTINGS_RESPONSE_JSON = "PREFS_KEY_SETTINGS_RESPONSE_BEAN";
    private static String PREFS_KEY_REGISTRATION_SETTINGS_JSON = "PREFS_KEY_REGISTRATION_SETTINGS";

    // registration process data
    public boolean resetRegistrationDetails = false;

    public String welcomeScreenSlides;

    /**
     * These start as empty Place objects rather than null, so code can read them before any
     * journey exists. clearJourneyStatus replaces them with new ones.
     */
    public static Place destinationPoint = new Place();
    public static Place startPoint = new Place();
    public static Place myCurrentLocation = new Place();

    public static ArrayList<LatLng> myRoute = new ArrayList<>();
    public static ArrayList<LatLng> googleDirectionsCoords = new ArrayList<>();

    public static Boolean SHOULD_SHOW_SIMSERIAL_WARNING = false;
    public static boolean isMeetingWithMandown = false;

    public static Application unwrappedContext;

    public static boolean isJourneyMeetingRunning(){
        // Returns true only when both the journey flag and the meeting flag are set;
        // clearJourneyMeeting clears both.
        return isJourneyMeetingRunning_Journey && isJourneyMeetingRunning_Meeting;
    }

    public static void clearJourneyMeeting() {
        isJourneyMeetingRunning_Journey = false;
        isJourneyMeetingRunning_Meeting = false;
    }

    private Session() {
        // Reads the static context, so that field must be assigned before the first getInstance
        // call, or this line throws NullPointerException.
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Session getInstance() {
        // The first call creates the instance and every later call returns that same one.
        if (mInstance == null) {
            mInstance = new Session();
        }
        return mInstance;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            Gson gson = new Gson();
            Type type = new TypeToken<LoginResponse>(){}.getType();
            // Gson serializes the whole object. apply writes to disk in the background, but reads
            // through the same SharedPreferences see the new value at once.
            String json = gson.toJson(loginResponse, type);
            editor.putString(PREFS_KEY_LOGIN_RESPONSE_JSON, json);
            editor.apply();
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        }
    }

    public LoginResponse getLoginResponse() {
        // A key that was never written, or has been removed, reads as the empty default, so the
        // method returns null without parsing.
        String json = mSharedPreferences.getString(PREFS_KEY_LOGIN_RESPONSE_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<LoginResponse>() {
            }.getType();
            // Each call parses the JSON again and builds new objects, so changes a caller makes to
            // the result are not saved.
            return gson.fromJson(json, type);
        }
        return null;
    }

    public void setSettingsResponse(SettingsResponse settings) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            Gson gson = new Gson();
            Type type = new TypeToken<SettingsResponse>(){}.getType();
            String json = gson.toJson(settings, type);
            editor.putString(PREFS_KEY_SETTINGS_RESPONSE_JSON, json);
            editor.apply();
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        }
    }

    public boolean getMandownEnabledByDefault(){
        // Any nonzero value means enabled. Like the flic, pin and duress accessors, this needs a
        // stored settings reply.
        return this.getSettingsData().mandown_default_enabled != 0;
    }

    public SettingsResponse getSettingsResponse() {
        String json = mSharedPreferences.getString(PREFS_KEY_SETTINGS_RESPONSE_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<SettingsResponse>(){}.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    public SettingsResponse.SettingsData getSettingsData() {
        // Returns null when no settings reply has been stored; reloadCountryInformation checks for
        // this to skip a reload.
        SettingsResponse settingsResponse = getSettingsResponse();
        if (settingsResponse == null)
            return null;
        return settingsResponse
                .getData();
    }

    public void setRegistrationSettings(RegistrationSettings rSettings) {
        try {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            Gson gson = new Gson();
            Type type = new TypeToken<RegistrationSettings>(){}.getType();
            String json = gson.toJson(rSettings, type);
            editor.putString(PREFS_KEY_REGISTRATION_SETTINGS_JSON, json);
            editor.apply();
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        }
    }

    public RegistrationSettings getRegistrationSettings() {
        String json = mSharedPreferences.getString(PREFS_KEY_REGISTRATION_SETTINGS_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<RegistrationSettings>(){}.getType();
            return gson.fromJson(json, type);
        }
        return null;
    }

    public static void updateEventID(){
        EVENT_ID = Utils.getEventId();
    }

    public static void clearJourneyStatus(){
        // The start point, destination and both coordinate lists get new objects rather than being
        // emptied in place, so any references held elsewhere keep the old data.
        startPoint = new Place();
        destinationPoint = new Place();
        myRoute = new ArrayList<>();
        isJourneyStart = false;
        myRoute = new ArrayList<>();
        googleDirectionsCoords = new ArrayList<>();
    }

    public static void clearMeetingStatus() {
        isMeetingRunning = false;
    }

    public void clearUserResponse() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // commit writes synchronously, so the removal is already stored when this returns. Only
        // the login reply, the contacts reply and the event id are cleared here.
        editor.remove(PREFS_KEY_LOGIN_RESPONSE_BEAN);
        editor.commit();
        emergencyContactsResponseJson = null;
        EVENT_ID = null;
    }

    public void signOut() {
        // Each call clears separate state. Together they reset journey, meeting and login data,
        // but stored settings and registration data are kept.
        clearJourneyStatus();
        clearMeetingStatus();
        clearUserResponse();
    }


    /**
     * Downloads the image on the calling thread, decodes it and scales it to exactly width by
     * height. Returns null if decoding fails or any IOException occurs, including a malformed URL.
     * The connection is disconnected in every case.
     */
    public static Drawable drawableFromUrl(Context context, String url, int width, int height) {
        HttpURLConnection connection = null;
        try {
            URL url_ = new URL(url);
            connection = (HttpURLConnection) url_.openConnection();
            connection.connect();
            InputStream input = connection.getInputStream();

            Bitmap x;

            try {
                // decodeStream returns null for data it cannot decode, and the check after this
                // block turns that into a null result.
                x = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
            if (x == null) return null;

            // create a scaled version
            x = Bitmap.createScaledBitmap(x, width, height, false);

            return new BitmapDrawable(context.getResources(), x);
        } catch (IOException e) {
            Log.e("Session", "drawableFromUrl", e);
        } finally {
            if (connection != null) connection.disconnect();
        }
        return null;
    }

    public enum ButtonTypes {vsn, inreach, flic, flic2}

    public boolean getButtonEnabled() {
        // This depends only on the remote config feature flag, not on stored settings.
        return RemoteConfig_.getInstance_(context).hasFeature("panic_button");
    }

    public boolean getInReachEnabled() {
        return false;
    }

    public boolean getFlicEnabled() {
        // A null Boolean in settings counts as disabled; the same rule applies to flic2.
        return getSettingsData().flicEnabled != null ? getSettingsData().flicEnabled : false;
    }

    public boolean getFlic2Enabled() {
        return getSettingsData().flic2Enabled != null ? getSettingsData().flic2Enabled : false;
    }

    public boolean isCurrentNumberWarningShown() {
        return currentNumberWarningShown;
    }

    public void setCurrentNumberWarningShown(boolean currentNumberWarningShown) {
        this.currentNumberWarningShown = currentNumberWarningShown;
    }

    public String getAppPin() {
        return getSettingsData().appPin;
    }

    public Integer getDuressPin() {
        // Parses the stored string. A missing value returns null, a non-numeric one throws
        // NumberFormatException, and leading zeros are lost, so "0123" becomes 123.
        return getSettingsData().appDuress != null ? Integer.parseInt(getSettingsData().appDuress) : null;
    }

    public List<ButtonTypes> getEnabledButtons() {
        List<ButtonTypes> enabledBtns = new ArrayList<>();
        // The order is fixed: vsn, inreach, flic, flic2. getInReachEnabled always returns false,
        // so inreach is never added. With the feature flag and flic2 enabled, the result is [vsn,
        // flic2].
        if (getButtonEnabled()) enabledBtns.add(ButtonTypes.vsn);
        if (getInReachEnabled()) enabledBtns.add(ButtonTypes.inreach);
        if (getFlicEnabled()) enabledBtns.add(ButtonTypes.flic);
        if (getFlic2Enabled()) enabledBtns.add(ButtonTypes.flic2);
        return enabledBtns;
    }

}

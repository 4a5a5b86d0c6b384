/*
 * Wraps one private SharedPreferences file behind a single shared instance, with chained setters
 * and plain getters. Setters only stage values in a held Editor, while getters read the stored
 * preferences. A staged value therefore becomes visible only after save commits it, release
 * applies it, or the next getInstance call applies it while rebinding. Each getInstance call
 * rebinds the instance to the given context and opens a fresh Editor. After release, every
 * accessor needs a new getInstance call first. Missing keys fall back to fixed defaults, and some
 * of those defaults come from the session.
 */
package com.mm.neopanicguard.neopg;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.service.LocationService;

public final class Storage {
    private static final String SHARED_PREFERENCES_FILE_NAME = "storage_preferences";

    private static final String PREF_KEY_COUNTRY_CODE = "countryCode";
    private static final String PREF_KEY_PHONE = "phone";
    private static final String PREF_KEY_PASSWORD = "password";
    private static final String PREF_KEY_PIN = "pin";
    private static final String PREF_KEY_REDIAL_COUNT = "setRedialCount";
    private static final String PREF_KEY_TRACKING_LEVEL = "trackingLevel";
    private static final String PREF_KEY_FIRST_APP_START = "firstStart";
    private static final String PREF_KEY_USER_AVATAR_URL = "setUrlAvatar";
    private static final String PREF_KEY_USER_AVATAR_PATH = "setAvatarPath";
    private static final String PREF_KEY_SET_FALLING_FEATTURE = "setfallinfFeature";
    private static final String PREF_KEY_SET_FALLING_DELAY = "setFallingDelay";
    private static final String PREF_KEY_UOM = "uom";
    private static final String PREF_KEY_PIN_DOB = "pin_dob";
    private static final String PREF_KEY_DON_T_SHOW_PERMISSIONS_CHECKED =
            "dont-show-permission-checked";
    private static final String PREF_KEY_SENSITIVITY = "setSensitivity";
    private static final String PREF_KEY_SOFT_ALERT_STATUS = "SoftAlertStatus";
    private static final String PREF_KEY_SOFT_ALERT_TIME_START_MILLIS = "soft_alert_time_start";
    private static final String PREF_KEY_SOFT_ALARM_STATUS = "SoftAlarmStatus";
    private static final String PREF_KEY_STEP_SA = "step_SA";
    private static final String PREF_KEY_DESKTOP_PIC_FOR = "desktop_pic_for";
    private static final String PREF_KEY_PROFILE_NAME = "profileName";
    private static final String PREF_KEY_GHOST_MODE_ON_LOGIN = "pref_key_ghost_mode_on_login";
    private static final String PREF_KEY_MAN_DOWN_MEETING = "pref_key_man_down_meeting";
    private static final String PREF_KEY_CHAT_SOUND = "chatSoundEnabled";
    private static final String PREF_KEY_LOGIN = "login";
    private static final String PREF_KEY_DO_NOT_SHOW_HINT_AGAIN = "ghost_hint";

    public  static final int SOFT_ALERT_OFFSET_MILIS = 10000;
    public  static final int SOFT_ALERT_VIBRO_OFFSET_MILIS = 3000;
    public  static final int SOFT_ALERT_VIBRO_DELTA_MILIS = 300;

    /**
     * These are the fallbacks returned when a key has never been written. For example,
     * getNewTimeStart gives -1 and getStepSA gives 0 before setNewTimeStart has been saved.
     */
    private static final int    DEFAULT_VALUE_REDIAL_COUNT = 1;
    private static final int    DEFAULT_VALUE_NEW_TIME_START = -1;
    private static final int    DEFAULT_VALUE_STEP_SA = 0;
    private static final String DEFAULT_VALUE_PIN_DOB = "1111";
    private static final int    DEFAULT_VALUE_SENSITIVITY = 25;
    private static final int    DEFAULT_VALUE_FALLING_DELAY = 300;
    private static final String DEFAULT_VALUE_PROFILE_NAME = "deterrent";

    public static final String TRIGGER_TYPE = "TRIGGER_TYPE";


    /**
     * This is the falling-feature value used when nothing is stored: 0 if the session says man
     * down is on by default, otherwise 2. It is computed on each read, so it follows the session's
     * setting at that moment.
     */
    private static int getDefaultValueFallingFeature() {
       return Session.getInstance().getMandownEnabledByDefault() ? 0 : 2;
    }

    /**
     * Created eagerly and shared by all callers. Its preferences and editor fields are replaced on
     * every getInstance call.
     */
    private final static Storage instance = new Storage();

    /**
     * Every call rebinds the shared instance, so a chain such as
     * getInstance(ctx).setPhone(p).save() starts here. The call also applies any edits that an
     * earlier caller left pending.
     */
    public static Storage getInstance(Context context) {
        Storage instance = Storage.instance;
        instance.init(context);
        return instance;
    }

    private SharedPreferences       mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * A leftover editor is applied first, so its staged values are written rather than dropped
     * when the new editor replaces it. The file is opened in private mode under the same name each
     * time, so all calls share one store.
     */
    private void init(Context context) {
        if (mEditor != null) {
            mEditor.apply();
            mEditor = null;
        }
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME,
                                    Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Commits staged values synchronously and keeps the same editor, so more setters can be
     * chained and saved again.
     */
    public Storage save() {
        mEditor.commit();
        return this;
    }

    /**
     * Applies staged values asynchronously and drops both references. Any getter or setter after
     * this throws a NullPointerException until getInstance is called again.
     */
    public void release() {
        mEditor.apply();
        mEditor = null;
        mSharedPreferences = null;
    }

    public Storage setDontShowAgainPermissionChecked(boolean isChecked) {
        mEditor.putBoolean(PREF_KEY_DON_T_SHOW_PERMISSIONS_CHECKED, isChecked);
        return this;
    }

    public boolean getDontShowAgainPermissionChecked() {
        return mSharedPreferences.getBoolean(PREF_KEY_DON_T_SHOW_PERMISSIONS_CHECKED, false);
    }

    public Storage setProfile(String profile) {
        mEditor.putString(PREF_KEY_PROFILE_NAME, profile);
        return this;
    }

    public String getProfile() {
        return mSharedPreferences.getString(PREF_KEY_PROFILE_NAME, DEFAULT_VALUE_PROFILE_NAME);
    }

    /**
     * Writes the pin_dob key, which getPin reads with the DEFAULT_VALUE_PIN_DOB fallback.
     * setPincode and getPincode use a separate key whose fallback is an empty string.
     */
    public Storage setPin(String pin) {
        mEditor.putString(PREF_KEY_PIN_DOB, pin);
        return this;
    }

    public Boolean getGhostModeHintDoNotShowAgain () {
        return mSharedPreferences.getBoolean(PREF_KEY_DO_NOT_SHOW_HINT_AGAIN, false);
    }

    public Storage setGhostModeHintDoNotShowAgain (boolean doNotShowAgain) {
        mEditor.putBoolean(PREF_KEY_DO_NOT_SHOW_HINT_AGAIN, doNotShowAgain);
        return this;
    }

    public String getPin() {
        return mSharedPreferences.getString(PREF_KEY_PIN_DOB, DEFAULT_VALUE_PIN_DOB);
    }

    public Storage setChatSoundEnabled(boolean enabled) {
        mEditor.putBoolean(PREF_KEY_CHAT_SOUND, enabled);
        return this;
    }

    /**
     * Chat sound counts as on until a false value has been stored.
     */
    public Boolean getChatSoundEnabled() {
        return mSharedPreferences.getBoolean(PREF_KEY_CHAT_SOUND, true);
    }

    /**
     * The key is the desktop_pic_for prefix joined directly to the profile id, so profile "7" uses
     * "desktop_pic_for7". Returns null when that profile has no stored path.
     */
    public String getWallpaperPath(@NonNull String profileID) {
        return mSharedPreferences.getString(PREF_KEY_DESKTOP_PIC_FOR + profileID, null);
    }

    /**
     * Passing null for the path removes that profile's key, because Editor.putString treats a null
     * value as a removal.
     */
    public Storage setWallpaperPath(@Nullable String wallpaperPath,
        @NonNull String profileID) {
        mEditor.putString(PREF_KEY_DESKTOP_PIC_FOR + profileID, wallpaperPath);
        return this;
    }

    /**
     * Returns -1 until setNewTimeStart has stored a start time and that value has been saved.
     */
    public long getNewTimeStart(){
        return mSharedPreferences.getLong(PREF_KEY_SOFT_ALERT_TIME_START_MILLIS, DEFAULT_VALUE_NEW_TIME_START);
    }

    public int getStepSA(){
        return mSharedPreferences.getInt(PREF_KEY_STEP_SA, DEFAULT_VALUE_STEP_SA);
    }

    public boolean getAlarmStatus() {
        return mSharedPreferences.getBoolean(PREF_KEY_SOFT_ALARM_STATUS, false);
    }

    public Storage setAlarmStatus(boolean alarmStatus) {
        mEditor.putBoolean(PREF_KEY_SOFT_ALARM_STATUS, alarmStatus);
        return this;
    }

    /**
     * Stages the start time and the step together, so both keys are written by the same save.
     */
    public Storage setNewTimeStart(long newTimeStart, int stepSA){
        mEditor.putLong(PREF_KEY_SOFT_ALERT_TIME_START_MILLIS, newTimeStart);
        mEditor.putInt(PREF_KEY_STEP_SA, stepSA);
        return this;
    }

    /**
     * Stages the session's man-down default over any stored choice. getMandownEnabled falls back
     * to the same session default when the key is missing.
     */
    public Storage resetMandownEnabled()
    {
        mEditor.putBoolean(PREF_KEY_MAN_DOWN_MEETING, Session.getInstance().getMandownEnabledByDefault());
        return this;
    }

    public boolean getMandownEnabled() {
        return mSharedPreferences.getBoolean(PREF_KEY_MAN_DOWN_MEETING,
                                Session.getInstance().getMandownEnabledByDefault());
    }

    public Storage setMandownEnabled(boolean enabled) {
        mEditor.putBoolean(PREF_KEY_MAN_DOWN_MEETING, enabled);
        return this;
    }

    public boolean getGhostModeEnabledOnLogin() {
        return mSharedPreferences.getBoolean(PREF_KEY_GHOST_MODE_ON_LOGIN, false);
    }

    public Storage setGhostModeEnabledOnLogin(boolean enabled) {
        mEditor.putBoolean(PREF_KEY_GHOST_MODE_ON_LOGIN, enabled);
        return this;
    }

    public boolean getSoftAlertStatus(){
        return mSharedPreferences.getBoolean(PREF_KEY_SOFT_ALERT_STATUS, false);
    }

    public Storage setSoftAlertStatus(boolean status){
        mEditor.putBoolean(PREF_KEY_SOFT_ALERT_STATUS, status);
        return this;
    }

    /**
     * Login, country code, phone, pincode and password each read as an empty string, not null,
     * when nothing has been stored.
     */
    public String getLogin(){
        return mSharedPreferences.getString(PREF_KEY_LOGIN, "");
    }

    public Storage setLogin(String login){
        mEditor.putString(PREF_KEY_LOGIN, login);
        return this;
    }

    public String getCountryCode() {
        return mSharedPreferences.getString(PREF_KEY_COUNTRY_CODE, "");
    }

    public Storage setCountryCode(String pref_country_code) {
        mEditor.putString(PREF_KEY_COUNTRY_CODE, pref_country_code);
        return this;
    }


    public String getPhone() {
        return mSharedPreferences.getString(PREF_KEY_PHONE, "");
    }

    public Storage setPhone(String value) {
        mEditor.putString(PREF_KEY_PHONE, value);
        return this;
    }

    public String getPincode() {
        return mSharedPreferences.getString(PREF_KEY_PIN, "");
    }

    public Storage setPincode(String pin) {
        mEditor.putString(PREF_KEY_PIN, pin);
        return this;
    }

    public String getPass() {
        return mSharedPreferences.getString(PREF_KEY_PASSWORD, "");
    }

    public Storage setPass(String value) {
        mEditor.putString(PREF_KEY_PASSWORD, value);
        return this;
    }

    public Storage setRedialCount(int count) {
        mEditor.putInt(PREF_KEY_REDIAL_COUNT, count);
        return this;
    }

    public int getRedialCount() {
        return mSharedPreferences.getInt(PREF_KEY_REDIAL_COUNT, DEFAULT_VALUE_REDIAL_COUNT);
    }

    public Storage setTrakingLevel(int value) {
        mEditor.putInt(PREF_KEY_TRACKING_LEVEL, value);
        return this;
    }

    /**
     * Defaults to the id of LocationService.TrackingLevel.NORMAL when no level has been stored.
     */
    public int getTrakingLevel() {
        return mSharedPreferences.getInt(PREF_KEY_TRACKING_LEVEL, LocationService.TrackingLevel.NORMAL.getIdTrackingLevel());
    }

    public Storage setUOMIsMetric(boolean isMetric) {
        mEditor.putBoolean(PREF_KEY_UOM, isMetric);
        return this;
    }

    /**
     * Reports metric units when nothing has been stored.
     */
    public boolean getUOMIsMetric() {
        return mSharedPreferences.getBoolean(PREF_KEY_UOM, true);
    }

    public Storage setFallingDelay(int value) {
        mEditor.putInt(PREF_KEY_SET_FALLING_DELAY, value);
        return this;
    }

    public int getFallingDelay() {
        return mSharedPreferences.getInt(PREF_KEY_SET_FALLING_DELAY, DEFAULT_VALUE_FALLING_DELAY);
    }

    /**
     * Returns the stored int rather than a boolean. When no value is stored, it returns 0 or 2
     * from getDefaultValueFallingFeature.
     */
    public int isFallinEnable() {
        return mSharedPreferences.getInt(PREF_KEY_SET_FALLING_FEATTURE,
                                                    getDefaultValueFallingFeature());
    }

    public Storage setFallinfFeature(int value) {
        mEditor.putInt(PREF_KEY_SET_FALLING_FEATTURE, value);
        return this;
    }

    public Storage setSensitivity(int value) {
        mEditor.putInt(PREF_KEY_SENSITIVITY, value);
        return this;
    }

    public int getSensitivity() {
        return mSharedPreferences.getInt(PREF_KEY_SENSITIVITY, DEFAULT_VALUE_SENSITIVITY);
    }

    public Storage setFirstAppLaunch(boolean value) {
        mEditor.putBoolean(PREF_KEY_FIRST_APP_START, value);
        return this;
    }

    /**
     * Reads true until setFirstAppLaunch(false) has been saved, so a fresh install counts as a
     * first launch.
     */
    public boolean isAppFirstLaunch() {
        return mSharedPreferences.getBoolean(PREF_KEY_FIRST_APP_START, true);
    }

    /**
     * Each state carries a text form, used by toString and valueOF, and an int value. TRACK and
     * TEST_ALARM both have the value -1, so the value alone cannot tell them apart.
     */
    public enum AppState {
        TRACK("TRACK", -1),
        ALARM("ALARM", 2),
        DANGER_ALARM("DANGER-ALARM", 3),
        TEST_ALARM("TEST-ALERT", -1);
        public final int    getValue() { return value; }
        private final  String text;
        private final  int    value;
        private AppState(final String text, final int value) {
            this.text = text;
            this.value = value;
        }
        @Override
        public String toString() {
            return text;
        }

        /**
         * Matches on the text form, not the constant name, so "DANGER-ALARM" gives DANGER_ALARM
         * while "DANGER_ALARM" throws. Any unknown string, including null, throws
         * UnsupportedOperationException.
         */
        public static AppState valueOF(String source) {
            if (TRACK.toString().equals(source)) {
                return TRACK;
            } else if (ALARM.toString().equals(source)) {
                return ALARM;
            } else if (DANGER_ALARM.toString().equals(source)) {
                return DANGER_ALARM;
            } else if (TEST_ALARM.toString().equals(source)) {
                return TEST_ALARM;
            } else {
                throw new UnsupportedOperationException("Unsupported state '" + source + "'");
            }

        }
    }

    /**
     * Each trigger stores a fixed number from 1 to 11 in value. The number is held in a field, so
     * it does not change if the declaration order changes, unlike the ordinal.
     */
    public enum TriggerType {
        PressAndHold(1),
        Shake(2),
        Mandown(3),
        Button(4),
        Meeting(5),
        Journey(6),
        Duress(7),
        VSN(8),
        Stealth(9),
        Flic1(10),
        Flic2(11);
        public final int value;

        TriggerType(int value) {
            this.value = value;
        }
    }
}

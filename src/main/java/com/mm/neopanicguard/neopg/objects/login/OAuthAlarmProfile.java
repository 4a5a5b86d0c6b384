/*
 * Holds one alarm profile's four values, read by Gson from alarmSecondShake, shakeStrength,
 * vibrationInTracking and vibrationInAlert, with plain getters and setters so each value can be
 * changed. @Expose on every field keeps them included when Gson is built to honour only exposed
 * fields.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OAuthAlarmProfile
{
    @Expose
    @SerializedName("alarmSecondShake")
    private int mAlarmSecondShake;
    @Expose
    @SerializedName("shakeStrength")
    private int mShakeStrength;
    /**
     * The JSON key is vibrationInTracking while the Java name is mHeartbeatEnabled; as a boxed
     * Integer that starts at null, a missing key stays null and can be told apart from an explicit
     * 0.
     */
    @Expose
    @SerializedName("vibrationInTracking")
    private Integer mHeartbeatEnabled = null;
    /**
     * Read from vibrationInAlert under the pulse name, and nullable in the same way as the field
     * above.
     */
    @Expose
    @SerializedName("vibrationInAlert")
    private Integer mPulseEnabled = null;

    public int getAlarmSecondShake() {
        return mAlarmSecondShake;
    }

    public void setAlarmSecondShake(int alarmSecondShake) {
        mAlarmSecondShake = alarmSecondShake;
    }

    public int getShakeStrength() {
        return mShakeStrength;
    }

    public void setShakeStrength(int shakeStrength) {
        mShakeStrength = shakeStrength;
    }

    public Integer getHeartbeatEnabled() {
        return mHeartbeatEnabled;
    }

    public void setHeartbeatEnabled(Integer heartbeatEnabled) {
        mHeartbeatEnabled = heartbeatEnabled;
    }

    public Integer getPulseEnabled() {
        return mPulseEnabled;
    }

    public void setPulseEnabled(Integer pulseEnabled) {
        mPulseEnabled = pulseEnabled;
    }

    /**
     * Prints only the two int fields, each wrapped in quotes; both vibration flags are left out.
     */
    @Override
    public String toString() {
        return "OAuthAlarmProfile{" +
                "mAlarmSecondShake='" + mAlarmSecondShake + '\'' +
                ", mShakeStrength='" + mShakeStrength + '\'' +
                '}';
    }
}

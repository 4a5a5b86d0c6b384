/*
 * Groups three OAuthAlarmProfile objects that Gson reads from the personal, stealth and deterrent
 * keys of an alarmProfiles object, and both OAuthMobileSettings and OAuthMobileSettingsDefault use
 * it. Any key missing from the JSON leaves that profile null, so each profile needs its own null
 * check, and the setters let one profile be replaced without touching the others.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

public class OAuthAlarmProfiles
{
    @SerializedName("personal")
    private OAuthAlarmProfile mPersonalAlarmProfile;
    @SerializedName("stealth")
    private OAuthAlarmProfile mStealthAlarmProfile;
    @SerializedName("deterrent")
    private OAuthAlarmProfile mDeterrentAlarmProfile;

    public OAuthAlarmProfile getPersonalAlarmProfile() {
        return mPersonalAlarmProfile;
    }

    public OAuthAlarmProfile getStealthAlarmProfile() {
        return mStealthAlarmProfile;
    }

    public OAuthAlarmProfile getDeterrentAlarmProfile() {
        return mDeterrentAlarmProfile;
    }

    public void setPersonalAlarmProfile(OAuthAlarmProfile  personalAlarmProfile) {
        mPersonalAlarmProfile = personalAlarmProfile;
    }

    public void setStealthAlarmProfile(OAuthAlarmProfile  stealthAlarmProfile) {
        mStealthAlarmProfile = stealthAlarmProfile;
    }

    public void setDeterrentAlarmProfile(OAuthAlarmProfile  deterrentAlarmProfile) {
        mDeterrentAlarmProfile = deterrentAlarmProfile;
    }

    /**
     * Each nested profile prints through OAuthAlarmProfile.toString, or as null when absent.
     */
    @Override
    public String toString() {
        return "OAuthAlarmProfiles{" +
                "mPersonalAlarmProfile=" + mPersonalAlarmProfile +
                ", mStealthAlarmProfile=" + mStealthAlarmProfile +
                ", mDeterrentAlarmProfile=" + mDeterrentAlarmProfile +
                '}';
    }
}

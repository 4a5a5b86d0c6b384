/*
 * Has the same two parts as OAuthMobileSettings, alarmProfiles and manDown, but OAuthData reads
 * this one from mobileSettingsDefaults. The two classes share no supertype, so copying values
 * between them must go part by part.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

public class OAuthMobileSettingsDefault
{
    /**
     * A missing key leaves the matching part null, so both need a check before reaching into the
     * profiles or the man-down values.
     */
    @SerializedName("alarmProfiles")
    private OAuthAlarmProfiles mOAuthAlarmProfiles;
    @SerializedName("manDown")
    private OAuthManDown mOAuthManDown;

    public OAuthAlarmProfiles getOAuthAlarmProfiles() {
        return mOAuthAlarmProfiles;
    }

    public OAuthManDown getOAuthManDown() {
        return mOAuthManDown;
    }

    public void setOAuthAlarmProfiles(OAuthAlarmProfiles OAuthAlarmProfiles) {
        this.mOAuthAlarmProfiles = OAuthAlarmProfiles;
    }

    public void setOAuthManDown(OAuthManDown OAuthManDown) {
        this.mOAuthManDown = OAuthManDown;
    }

    @Override
    public String toString()
    {
        return "OAuthMobileSettingsDefault{" +
                "mOAuthAlarmProfiles=" + mOAuthAlarmProfiles +
                ", mOAuthManDown=" + mOAuthManDown +
                '}';
    }
}

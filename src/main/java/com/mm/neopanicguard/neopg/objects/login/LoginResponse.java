/*
 * Top-level login reply that adds an auth token, the nested LoginData read from "data" and the
 * subscription start time as text to the fields that DefaultJsonResponse maps.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

public class LoginResponse extends DefaultJsonResponse
{
    @SerializedName("authToken")
    private String mAuthToken;
    private String mTokenType;
    private long mExpiresIn;
    private String mScope;
    private String mRefreshToken;

    @SerializedName("data")
    private LoginData mData;

    @SerializedName("subscriptionStartDateTime")
    private String mSubscriptionStartDateTime;

    public String getAuthToken()
    {
        return mAuthToken;
    }

    public LoginData getLoginData() {
        return mData;
    }

    /**
     * Leaves out mSubscriptionStartDateTime, and mData prints through Object.toString because
     * LoginData does not override it.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "mAuthToken='" + mAuthToken + '\'' +
                ", mTokenType='" + mTokenType + '\'' +
                ", mExpiresIn=" + mExpiresIn +
                ", mScope='" + mScope + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mData=" + mData +
                '}';
    }

    public String getSubscriptionStartDateTime() {
        return mSubscriptionStartDateTime;
    }

}

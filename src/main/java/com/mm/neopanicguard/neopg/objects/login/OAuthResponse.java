/*
 * Models a token reply with the access_token, token_type, expires_in, scope and refresh_token keys
 * of an OAuth 2.0 token response, plus a data object that Gson maps into OAuthData. Every field
 * has a plain getter and setter, and getAuthData leads to the user, settings and menu data nested
 * below.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

public class OAuthResponse
{
    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("token_type")
    private String mTokenType;
    /**
     * A primitive long, so an absent expires_in reads as 0.
     */
    @SerializedName("expires_in")
    private long mExpiresIn;
    @SerializedName("scope")
    private String mScope;
    @SerializedName("refresh_token")
    private String mRefreshToken;
    /**
     * Stays null when the reply has no data object, so the result of getAuthData needs a check
     * before going deeper.
     */
    @SerializedName("data")
    private OAuthData mAuthData;

    public String getAccessToken()
    {
        return mAccessToken;
    }

    public String getTokenType()
    {
        return mTokenType;
    }

    public long getExpiresIn()
    {
        return mExpiresIn;
    }

    public String getScope()
    {
        return mScope;
    }

    public String getRefreshToken()
    {
        return mRefreshToken;
    }

    public OAuthData getAuthData()
    {
        return mAuthData;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.mTokenType = tokenType;
    }

    public void setExpiresIn(long expiresIn) {
        this.mExpiresIn = expiresIn;
    }

    public void setScope(String scope) {
        this.mScope = scope;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public void setAuthData(OAuthData authData) {
        this.mAuthData = authData;
    }

    /**
     * Prints both tokens and the scope, and prints the nested OAuthData through its own toString.
     */
    @Override
    public String toString()
    {
        return "OAuthResponse{" +
                "mAccessToken='" + mAccessToken + '\'' +
                ", mTokenType='" + mTokenType + '\'' +
                ", mExpiresIn=" + mExpiresIn +
                ", mScope='" + mScope + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mAuthData=" + mAuthData +
                '}';
    }
}

/*
 * Holds the data part of an OAuth login reply, which Gson fills from mixed snake_case and
 * camelCase keys through each @SerializedName. Besides the result fields, it nests user details,
 * an evidence button, the econtacts list, menu buttons and two settings trees of the same shape,
 * current and default, each a separate class in this package. Getters and setters pass values
 * through unchanged; only getInReachEnabled derives a value, turning the nullable enable_inreach
 * number into a boolean.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OAuthData
{
    /**
     * The three result fields come straight from the JSON. result_code is a primitive int with a
     * getter but no setter, so a reply without it reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("result")
    private String mResult;
    @SerializedName("result_code")
    private int mResultCode;
    @SerializedName("result_message")
    private String mResultMessage;
    @SerializedName("userdetails")
    private OAuthUserDetails mOAuthUserDetails;
    @SerializedName("evidences")
    private OAuthEvidences mEvidences;
    @SerializedName("econtacts")
    private List<OAuthEcontacts> mOAuthEcontacts;
    /**
     * inside_footprint and the three trackingLevel values are primitive ints and read as 0 when
     * their key is absent.
     */
    @SerializedName("inside_footprint")
    private int mInsideFootPrint;
    @SerializedName("autologin_link")
    private String mAutoLoginLink;
    @SerializedName("trackingLevelLow")
    private int mTrackingLevelLow;
    @SerializedName("trackingLevelMedium")
    private int mTrackingLevelMedium;
    @SerializedName("trackingLevelHigh")
    private int mTrackingLevelHigh;
    /**
     * The JSON key is spelled app_dinamic_menu_buttons and must keep that spelling to match the
     * payload.
     */
    @SerializedName("app_dinamic_menu_buttons")
    private List<OAuthAppDynamicMenuButton> mOAuthAppDynamicMenuButtons;
    /**
     * checkinHistoryUrl maps to a field named mCheckingHistoryUrl, and the getter and setter keep
     * the extra g.
     */
    @SerializedName("checkinHistoryUrl")
    private String mCheckingHistoryUrl;
    @SerializedName("walletHistoryUrl")
    private String mWalletHistoryUrl;
    /**
     * mobileSettingsDefaults and mobileSettings are two trees of the same shape; both start null
     * and stay null when their key is missing.
     */
    @SerializedName("mobileSettingsDefaults")
    private OAuthMobileSettingsDefault mMobileSettingsDefaults = null;
    @SerializedName("mobileSettings")
    private OAuthMobileSettings mMobileSettings = null;
    /**
     * A Long rather than a long, so an absent unmonitored_duration is null, and unboxing it
     * without a check throws NullPointerException; it has a getter but no setter.
     */
    @SerializedName("unmonitored_duration")
    private Long mUnmonitoredDuration;
    /**
     * Read only through getInReachEnabled, and there is no setter.
     */
    @SerializedName("enable_inreach")
    private Integer mEnableInreach;

    public String getResult() {
        return mResult;
    }

    public int getResultCode()
    {
        return mResultCode;
    }

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getResultMessage() {
        return mResultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.mResultMessage = resultMessage;
    }

    public OAuthUserDetails getOAuthUserDetails() {
        return mOAuthUserDetails;
    }

    public void setOAuthUserDetails(OAuthUserDetails OAuthUserDetails) {
        this.mOAuthUserDetails = OAuthUserDetails;
    }

    public int getInsideFootPrint() {
        return mInsideFootPrint;
    }

    public void setInsideFootPrint(int insideFootPrint) {
        this.mInsideFootPrint = insideFootPrint;
    }

    public String getAutoLoginLink() {
        return mAutoLoginLink;
    }

    public void setAutoLoginLink(String autoLoginLink) {
        this.mAutoLoginLink = autoLoginLink;
    }

    public int getTrackingLevelLow() {
        return mTrackingLevelLow;
    }

    public void setTrackingLevelLow(int trackingLevelLow) {
        this.mTrackingLevelLow = trackingLevelLow;
    }

    public int getTrackingLevelMedium() {
        return mTrackingLevelMedium;
    }

    public void setTrackingLevelMedium(int trackingLevelMedium) {
        this.mTrackingLevelMedium = trackingLevelMedium;
    }

    public List<OAuthEcontacts> getOAuthEcontacts() {
        return mOAuthEcontacts;
    }

    public void setOAuthEcontacts(List<OAuthEcontacts> OAuthEcontacts) {
        this.mOAuthEcontacts = OAuthEcontacts;
    }

    public int getTrackingLevelHigh() {
        return mTrackingLevelHigh;
    }

    public void setTrackingLevelHigh(int trackingLevelHigh) {
        this.mTrackingLevelHigh = trackingLevelHigh;
    }

    public List<OAuthAppDynamicMenuButton> getOAuthAppDynamicMenuButtons() {
        return mOAuthAppDynamicMenuButtons;
    }

    public void setOAuthAppDynamicMenuButtons(List<OAuthAppDynamicMenuButton> OAuthAppDynamicMenuButtons) {
        this.mOAuthAppDynamicMenuButtons = OAuthAppDynamicMenuButtons;
    }

    public String getCheckingHistoryUrl()
    {
        return mCheckingHistoryUrl;
    }

    public void setCheckingHistoryUrl(String checkingHistoryUrl)
    {
        mCheckingHistoryUrl=checkingHistoryUrl;
    }

    public String getWalletHistoryUrl()
    {
        return mWalletHistoryUrl;
    }

    public void setWalletHistoryUrl(String walletHistoryUrl)
    {
        mWalletHistoryUrl=walletHistoryUrl;
    }

    public OAuthEvidences getEvidences()
    {
        return mEvidences;
    }

    public void setEvidences(OAuthEvidences evidences)
    {
        mEvidences=evidences;
    }

    public OAuthMobileSettingsDefault getMobileSettingsDefaults()
    {
        return mMobileSettingsDefaults;
    }

    public void setMobileSettingsDefaults(OAuthMobileSettingsDefault mobileSettingsDefaults) {
        this.mMobileSettingsDefaults = mobileSettingsDefaults;
    }

    public OAuthMobileSettings getMobileSettings()
    {
        return mMobileSettings;
    }

    public void setMobileSettings(OAuthMobileSettings mobileSettings) {
        this.mMobileSettings = mobileSettings;
    }

    public Long getUnmonitoredDuration() {
        return mUnmonitoredDuration;
    }

    /**
     * Null and 0 both give false, while any other value, for example 1 or -1, gives true. The null
     * check must come first because the != 0 test unboxes the Integer.
     */
    public boolean getInReachEnabled() {
        return mEnableInreach != null && mEnableInreach != 0;
    }

    /**
     * Leaves out result_code, unmonitored_duration and enable_inreach, and prints nested objects
     * through their own toString.
     */
    @Override
    public String toString()
    {
        return "OAuthData{" +
                "mResult='" + mResult + '\'' +
                ", mResultMessage='" + mResultMessage + '\'' +
                ", mOAuthUserDetails=" + mOAuthUserDetails +
                ", mOAuthEcontacts=" + mOAuthEcontacts +
                ", mInsideFootPrint=" + mInsideFootPrint +
                ", mAutoLoginLink='" + mAutoLoginLink + '\'' +
                ", mTrackingLevelLow=" + mTrackingLevelLow +
                ", mTrackingLevelMedium=" + mTrackingLevelMedium +
                ", mTrackingLevelHigh=" + mTrackingLevelHigh +
                ", mOAuthAppDynamicMenuButtons=" + mOAuthAppDynamicMenuButtons +
                ", mCheckingHistoryUrl='" + mCheckingHistoryUrl + '\'' +
                ", mWalletHistoryUrl='" + mWalletHistoryUrl + '\'' +
                ", mEvidences=" + mEvidences +
                ", mMobileSettingsDefaults=" + mMobileSettingsDefaults +
                ", mMobileSettings=" + mMobileSettings +
                '}';
    }
}

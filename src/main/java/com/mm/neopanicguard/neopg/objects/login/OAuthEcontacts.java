/*
 * Holds one entry of the econtacts list in OAuthData: name, email, mobile, pin, an authorised
 * value and a group status, all kept as the strings Gson reads. Every field has a matching getter
 * and setter with no checks, so empty or null values pass through untouched, and toString prints
 * every field.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;

public class OAuthEcontacts
{
    @SerializedName("name")
    private String mName;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("mobile")
    private String mMobile;
    @SerializedName("pin")
    private String mPin;
    /**
     * The JSON key is authorised while the getter and setter say authorized; the value is text,
     * not a boolean, so any test on it is a string comparison.
     */
    @SerializedName("authorised")
    private String mAuthorized;
    /**
     * groupStatus is also plain text, and a missing key leaves it null.
     */
    @SerializedName("groupStatus")
    private String mGroupStatus;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public String getPin() {
        return mPin;
    }

    public void setPin(String pin) {
        this.mPin = pin;
    }

    public String getAuthorized() {
        return mAuthorized;
    }

    public void setAuthorized(String authorized) {
        this.mAuthorized = authorized;
    }

    public String getGroupStatus() {
        return mGroupStatus;
    }

    public void setGroupStatus(String groupStatus) {
        this.mGroupStatus = groupStatus;
    }

    @Override
    public String toString()
    {
        return "OAuthEcontacts{" +
                "mName='" + mName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mMobile='" + mMobile + '\'' +
                ", mPin='" + mPin + '\'' +
                ", mAuthorized='" + mAuthorized + '\'' +
                ", mGroupStatus='" + mGroupStatus + '\'' +
                '}';
    }
}

/*
 * Holds the user profile that Gson fills from the "data" object of a login reply, matching JSON
 * keys through each @SerializedName. Most fields are private with getters, and name, avatar,
 * mobile and pin also have setters so the app can change them locally after login. The public
 * fields are read directly, while subscriptionActiveUntil is kept as text and turned into a Date
 * only when getSubscriptionActiveUntil is called.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DangerZoneObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LoginData
{
    @SerializedName("id")
    private int mId;
    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("lastname")
    private String mLastname;
    @SerializedName("firstname")
    private String mFirstname;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("pin")
    private String pin;
    @SerializedName("sim_serial")
    private String mSimSerial;
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("username")
    private String mUsername;
    @SerializedName("dob")
    private String mDob;
    @SerializedName("mobile_number")
    private String mMobileNumber;
    /**
     * passwordUpdate and skipPayment are boxed Integer, so a key missing from the JSON leaves them
     * null instead of 0.
     */
    @SerializedName("prompt_password_update")
    public Integer passwordUpdate;
    @SerializedName("auto_login_link")
    public String auto_login_link;

    @SerializedName("footprint_zones")
    public List<DangerZoneObject> footprintsZones;

    @SerializedName("skip_payment")
    public Integer skipPayment;

    @SerializedName("subscription_active_until")
    public String subscriptionActiveUntil;


    /**
     * Builds a new formatter on each call and parses with the pattern yyyy-MM-dd HH:mm:ss in the
     * device's default time zone; extra characters after the seconds are ignored. If the text does
     * not fit the pattern, the ParseException is caught and the result is the current time plus
     * 10000 ms, which is ten seconds ahead.
     */
    public Date getSubscriptionActiveUntil() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(subscriptionActiveUntil);
        } catch (ParseException e) {
            return (new Date(new Date().getTime()+1*10000));
        }
    }

    public int getId() {
        return mId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getSimSerial() {
        return mSimSerial;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getDOB() {
        return mDob;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar=avatar;
    }

    public void setLastname(String lastName)
    {
        mLastname=lastName;
    }

    public void setFirstname(String firstName)
    {
        mFirstname=firstName;
    }

    public void setMobile(String mobile)
    {
        mMobileNumber=mobile;
    }
}

package com.mm.neopanicguard.neopg.objects.registration;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

import java.util.Map;

/**
 * The user's profile; gender is the index in the registration settings' gender list.
 */
public class UserProfileResponse extends DefaultJsonResponse {
    @SerializedName("email")
    public String email;

    @SerializedName("mobile_country_code")
    private String phoneCode;

    @SerializedName("mobile_number")
    private String phoneNumber;

    @SerializedName("gender")
    public Integer gender;

    @SerializedName("hairColor")
    public String hairColor;

    @SerializedName("eyeColor")
    public String eyeColor;

    @SerializedName("build")
    public String build;

    @SerializedName("height")
    public String height;

    @SerializedName("vehicleModel")
    public String vehicleModel;

    @SerializedName("vehicleMake")
    public String vehicleMake;

    @SerializedName("vehicleColour")
    public String vehicleColour;

    @SerializedName("vehicleRegistrationPlate")
    public String vehicleRegistrationPlate;

    @SerializedName("medicalInformation")
    public String medicalInformation;

    @SerializedName("additionalFields")
    public Map<String, String> additionalFields;

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}

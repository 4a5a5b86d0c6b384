/*
 * Holds the user's profile as Gson reads it from the server's JSON, each field filled from the key
 * in its annotation. Any key missing from the reply leaves its field null, including the boxed
 * gender.
 */
package com.mm.neopanicguard.neopg.objects.registration;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

import java.util.Map;

/**
 * The user's profile, under the keys the profile update sends; gender is the index in the
 * registration settings' gender list.
 */
public class UserProfileResponse extends DefaultJsonResponse {
    @SerializedName("email")
    public String email;

    /**
     * Private and only readable through getPhoneCode and getPhoneNumber; Gson still fills it by
     * reflection.
     */
    @SerializedName("mobile_country_code")
    private String phoneCode;

    @SerializedName("mobile_number")
    private String phoneNumber;

    @SerializedName("gender")
    public Integer gender;

    @SerializedName("hair_colour")
    public String hairColor;

    @SerializedName("eye_colour")
    public String eyeColor;

    @SerializedName("build")
    public String build;

    @SerializedName("height")
    public String height;

    @SerializedName("vehicle_model")
    public String vehicleModel;

    @SerializedName("vehicle_make")
    public String vehicleMake;

    @SerializedName("vehicle_colour")
    public String vehicleColour;

    @SerializedName("vehicle_registration")
    public String vehicleRegistrationPlate;

    @SerializedName("medical_info")
    public String medicalInformation;

    /**
     * Extra profile fields by name, kept as strings; null when the reply has no such key.
     */
    @SerializedName("additional_fields")
    public Map<String, String> additionalFields;

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}

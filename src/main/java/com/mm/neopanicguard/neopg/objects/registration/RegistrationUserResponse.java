package com.mm.neopanicguard.neopg.objects.registration;

import com.google.gson.annotations.SerializedName;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

/**
 * Reply to a registration or a registration profile update: the new user's id, whether payment
 * is skipped, and the hash the next update must carry.
 */
public class RegistrationUserResponse extends DefaultJsonResponse {
    @SerializedName("id")
    public int id;

    @SerializedName("skipPayment")
    public Integer skipPayment;

    @SerializedName("updateUserProfileHash")
    public String updateUserProfileHash;
}

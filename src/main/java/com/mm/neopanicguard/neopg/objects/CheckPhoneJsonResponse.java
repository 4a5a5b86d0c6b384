package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to the verification SMS request; the id goes back with the code the user types.
 */
public class CheckPhoneJsonResponse extends DefaultJsonResponse {
    @SerializedName("verificationId")
    public Integer verificationId;
}

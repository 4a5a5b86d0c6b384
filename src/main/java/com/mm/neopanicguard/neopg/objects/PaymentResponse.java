package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a payment: its id and the hash for the next profile update.
 */
public class PaymentResponse extends DefaultJsonResponse {
    @SerializedName("paymentId")
    public String paymentId;

    @SerializedName("updateUserProfileHash")
    public String updateUserProfileHash;
}

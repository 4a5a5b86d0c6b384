package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Answer to an access or coupon code check. couponCode holds discount_type (1 = percent) and
 * discount_amount (percent, or cents).
 */
public class CheckCouponCodeJsonResponse extends DefaultJsonResponse {
    @SerializedName("valid")
    public boolean valid;

    @SerializedName("couponCode")
    public Map<String, Number> couponCode;

    @SerializedName("arcId")
    public Integer arcId;

    @SerializedName("arcCompanyName")
    public String arcCompanyName;
}

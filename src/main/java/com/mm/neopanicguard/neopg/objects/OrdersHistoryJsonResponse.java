package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's orders, newest first.
 */
public class OrdersHistoryJsonResponse extends DefaultJsonResponse {
    @SerializedName("orders")
    public List<Order> orders;

    public static class Order {
        @SerializedName("originalPrice")
        public Double originalPrice;

        @SerializedName("paymentPlanName")
        public String paymentPlanName;

        /**
         * When the order was made, "yyyy-MM-dd HH:mm:ss" in UTC (Utils.convertDate).
         */
        @SerializedName("createdAt")
        public String createdAt;

        /**
         * 0 is a subscription; any other value, or none, a one-time plan.
         */
        @SerializedName("paymentPlanType")
        public Integer paymentPlanType;

        @SerializedName("productAttributes")
        public ProductAttributes productAttributes;

        @SerializedName("subscriptionActiveFrom")
        public String subscriptionActiveFrom;

        @SerializedName("subscriptionActiveUntil")
        public String subscriptionActiveUntil;
    }

    public static class ProductAttributes {
        @SerializedName("period")
        public Integer period;

        @SerializedName("countUsers")
        public Integer countUsers;
    }
}

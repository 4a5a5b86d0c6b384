// Stand-in for Stripe's GooglePayConfig (Stripe's servers can't be reached from the host): the
// Google Pay tokenization block naming Stripe as the gateway.
package com.stripe.android

import android.content.Context
import org.json.JSONObject

class GooglePayConfig(context: Context) {
    val tokenizationSpecification: JSONObject
        get() = JSONObject()
            .put("type", "PAYMENT_GATEWAY")
            .put("parameters", JSONObject()
                .put("gateway", "stripe")
                .put("stripe:publishableKey", PaymentConfiguration.instance?.publishableKey ?: ""))
}

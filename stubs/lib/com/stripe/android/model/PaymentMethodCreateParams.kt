// Stand-in for Stripe's PaymentMethodCreateParams (Stripe's servers can't be reached from the
// host): the Google Pay payment data a payment method would be made from.
package com.stripe.android.model

import org.json.JSONObject

class PaymentMethodCreateParams private constructor(val googlePayPaymentData: JSONObject) {
    companion object {
        @JvmStatic
        fun createFromGooglePay(googlePayPaymentData: JSONObject) =
            PaymentMethodCreateParams(googlePayPaymentData)
    }
}

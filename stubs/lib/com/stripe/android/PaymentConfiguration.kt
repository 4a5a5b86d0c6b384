// Stand-in for Stripe's PaymentConfiguration (Stripe's servers can't be reached from the host):
// keeps the publishable key for GooglePayConfig.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        internal var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }
    }
}

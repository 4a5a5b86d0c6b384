// Stand-in for Stripe's client (it charges through Stripe's servers, which the host can't reach):
// every card or Google Pay payment is refused, on the main thread, so paid plans stay unpaid.
package com.stripe.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.Token

class Stripe(
    context: Context,
    private val publishableKey: String,
    private val stripeAccountId: String? = null,
    private val enableLogging: Boolean = false
) {
    private val main = Handler(Looper.getMainLooper())

    fun createCardToken(card: Card, callback: ApiResultCallback<Token>) = refuse(callback)

    fun createPaymentMethod(
        paymentMethodCreateParams: PaymentMethodCreateParams,
        callback: ApiResultCallback<PaymentMethod>
    ) = refuse(callback)

    private fun refuse(callback: ApiResultCallback<*>) {
        main.post { callback.onError(Exception("Your payment was declined.")) }
    }
}

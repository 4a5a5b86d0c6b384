// Stand-in for Stripe's Card model (Stripe's servers can't be reached from the host): the card the
// app would have tokenized.
package com.stripe.android.model

class Card(
    val number: String?,
    val expMonth: Int?,
    val expYear: Int?,
    val cvc: String?
)

// Stand-in for Stripe's PaymentMethod model (Stripe's servers can't be reached from the host; the
// Stripe stand-in never makes one, as every payment is refused).
package com.stripe.android.model

class PaymentMethod(val id: String)

// Stand-in for Stripe's Token model (Stripe's servers can't be reached from the host; the Stripe
// stand-in never makes one, as every payment is refused).
package com.stripe.android.model

class Token(val id: String)

/*
 * Keeps two subscription-prompt flags in the private "SubscriptionRepository" shared preferences,
 * read and written through Session.context on every access. doNotShowAgain is one flag for the
 * whole install. wasShownForCurrentAccount is keyed by the logged-in email, so each account keeps
 * its own value. Both default to false, and writes use apply.
 */
package com.mm.neopanicguard.neopg.newregistration.freemium

import android.content.Context

import com.mm.neopanicguard.neopg.cache.Session

object SubscriptionRepository {

    private var doNotShowAgainKey = "doNotShowAgain"
    private var wasShownForAccount = "wasShownForAccount"

    var doNotShowAgain: Boolean
        get() {
            return Session.context.getSharedPreferences("SubscriptionRepository", Context.MODE_PRIVATE).getBoolean(doNotShowAgainKey, false)
        }
        set(value) {
            Session.context.getSharedPreferences("SubscriptionRepository", Context.MODE_PRIVATE).edit()
                    .putBoolean(doNotShowAgainKey, value).apply()
        }

    var wasShownForCurrentAccount: Boolean
        get() {
            // The key is the prefix joined directly to the email, so it needs a loaded login
            // response. Switching accounts switches the flag read.
            val email = Session.getInstance().loginResponse.loginData.email
            return Session.context.getSharedPreferences("SubscriptionRepository", Context.MODE_PRIVATE).getBoolean(wasShownForAccount + email, false)
        }
        set(value) {
            val email = Session.getInstance().loginResponse.loginData.email
            Session.context.getSharedPreferences("SubscriptionRepository", Context.MODE_PRIVATE).edit()
                    .putBoolean(wasShownForAccount + email, value).apply()
        }

}

/*
 * Tells the user the subscription has ended and offers two ways out, both of which close this
 * screen. Upgrade opens the registration flow at the payment-plans step. The close icon calls
 * Utils.logout with false before finishing.
 */
package com.mm.neopanicguard.neopg.newregistration.freemium

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.NewRegistrationActivity
import com.mm.neopanicguard.neopg.util.Utils

class SubscriptionExpiredActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscription_expired)
        supportActionBar?.hide()

        findViewById<AppCompatButton>(R.id.btnUpgrade).setOnClickListener {
            val intent = Intent(this, NewRegistrationActivity::class.java)
            // As in the manage screen, the step is chosen by the enum ordinal under
            // NewRegistrationActivity.FRAGMENT.
            intent.putExtra(NewRegistrationActivity.FRAGMENT, NewRegistrationActivity.FRAGMENT_TYPE.PAYMENT_PLANS.ordinal)
            startActivity(intent)

            finish()
        }

        findViewById<ImageView>(R.id.imageClose).setOnClickListener {
            Utils.logout(false, this)
            finish()
        }

    }
}

/*
 * Shows an upgrade prompt for the subscription. It picks one of two layouts, fills in a summary of
 * the current order if the registration manager has one, and wires buttons that either open the
 * payment plans screen or close the prompt. Every button calls finish, so the prompt does not stay
 * behind the next screen. Only the do-not-show-again button also sets a flag on
 * SubscriptionRepository before closing.
 */
package com.mm.neopanicguard.neopg.newregistration.freemium

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.NewRegistrationActivity
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse
import com.mm.neopanicguard.neopg.util.Utils

class UpgradePopupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Utils.isHollie(this))
            setContentView(R.layout.activity_upgrade_popup_hollie)
        else
            setContentView(R.layout.activity_upgrade_popup)

        this.supportActionBar?.hide()

        val registrationManager = RegistrationManager_.getInstance_(this)
        // With no current order, the plan title and summary keep whatever text the layout holds.
        registrationManager.getCurrentOrder()?.let {

            val currentPeriod = it.productAttributes.period
            val currentRecurring = RegistrationSettingsResponse.periodFromIntForUI(currentPeriod.toInt())

            findViewById<TextView?>(R.id.textViewCurrentPlanTitle)?.text = it.paymentPlanName
            // The user count picks the wording: countUsers 3 gives "<recurring> - 3 family
            // members", while 1 or 0 gives "<recurring> - Single User". capitalize then uppercases
            // only the first character of the whole string.
            findViewById<TextView?>(R.id.textViewCurrentPlan)?.text = "$currentRecurring - ${
                (if (it.productAttributes.countUsers.toInt() > 1) {
                    "${it.productAttributes.countUsers} family members"
                } else "Single User")
            }".capitalize()
        }

        // This lookup is not null-safe, so both layouts must contain btnUpgrade.
        findViewById<AppCompatButton>(R.id.btnUpgrade).setOnClickListener {
            startActivity(Intent(this, NewRegistrationActivity::class.java).apply {
                // The fragment is passed as an enum ordinal, so the receiving activity must map
                // that same ordinal back to FRAGMENT_TYPE.
                putExtra(NewRegistrationActivity.FRAGMENT, NewRegistrationActivity.FRAGMENT_TYPE.PAYMENT_PLANS.ordinal)
            })
            this.finish()
        }

        findViewById<AppCompatButton?>(R.id.btnSkip)?.setOnClickListener {
            this.finish()
        }

        findViewById<AppCompatButton?>(R.id.btnDoNotShowAgain)?.setOnClickListener {
            SubscriptionRepository.doNotShowAgain = true
            this.finish()
        }

        findViewById<ImageView?>(R.id.imageClose)?.setOnClickListener {
            this.finish()
        }

        // SRC_IN keeps the tick's shape and replaces its colour with menu_text_color.
        findViewById<ImageView?>(R.id.imageViewTick)?.drawable?.setColorFilter(
            resources.getColor(R.color.menu_text_color),
            PorterDuff.Mode.SRC_IN
        )
    }
}

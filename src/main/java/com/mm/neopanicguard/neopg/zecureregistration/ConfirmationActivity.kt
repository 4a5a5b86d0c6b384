/*
 * Shows the last registration screen. It fills a thank-you message with the arcCompanyName from
 * the RegistrationManager_ instance, and its register button opens RegistryActivity_.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registration.RegistryActivity_

class ConfirmationActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation)
        // Each tap starts a new RegistryActivity_ while this screen stays on the back stack.
        findViewById<Button>(R.id.buttonRegister).setOnClickListener {
            startActivity(Intent(this,
                RegistryActivity_::class.java))
        }
        // thanks_for_purchasing_plus must contain one format placeholder, which receives the
        // company name.
        findViewById<TextView>(R.id.textViewThankYou).text = getString(R.string.thanks_for_purchasing_plus, RegistrationManager_.getInstance_(this).arcCompanyName)
    }
}

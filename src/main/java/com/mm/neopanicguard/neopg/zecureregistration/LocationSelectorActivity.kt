/*
 * Lets the user pick a location. Only the South Africa row has a click handler, and it moves on to
 * phone verification.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.mm.neopanicguard.neopg.R

class LocationSelectorActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_selector)
        // No location value is put in the Intent, so the next screen is not told which row was
        // tapped.
        findViewById<ConstraintLayout>(R.id.constraintLayoutSouthAfrica).setOnClickListener {
            startActivity(Intent(this, PhoneVerificationActivity::class.java))
        }
    }
}

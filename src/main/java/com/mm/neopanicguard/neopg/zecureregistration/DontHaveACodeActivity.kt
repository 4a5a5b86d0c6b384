/*
 * Helps a user without a code return to the login screen. Each button selects a tab on the stored
 * LoginActivity and then closes this screen with onBackPressed.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.os.Bundle
import android.widget.Button
import com.google.android.material.tabs.TabLayout
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.activity.LoginActivity

class DontHaveACodeActivity : BaseRegistrationActivity() {
    companion object {
        /**
         * Must point at a live LoginActivity before either button is tapped. If it is null, the
         * safe call yields null and the !! on the same line throws.
         */
        var loginActivity: LoginActivity? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dont_have_a_code)
        findViewById<Button>(R.id.buttonLogin).setOnClickListener {
            // Tab 0 of the login screen's TabLayout is selected. The id comes from the
            // com.mm.safer R class, not this module's R.
            loginActivity?.findViewById<TabLayout>(com.mm.safer.R.id.tabLayout)!!.getTabAt(0)!!.select()
            onBackPressed()
        }
        findViewById<Button>(R.id.buttonBackToRegistration).setOnClickListener {
            // Tab 1 is selected instead, then this screen closes to reveal it.
            loginActivity?.findViewById<TabLayout>(com.mm.safer.R.id.tabLayout)!!.getTabAt(1)!!.select()
            onBackPressed()
        }
    }
}

/*
 * Hosts the rating screen, adding RateFragment to rootView and wrapping its base context with
 * LokaliseContextWrapper.
 */
package com.mm.neopanicguard.neopg.registrationv2.rate

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lokalise.sdk.LokaliseContextWrapper
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registrationv2.BaseRegistrationActivity

class RateActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rate)

        // Skipped on recreation because the fragment manager restores the existing fragment, and
        // adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.rootView, RateFragment()).commit()
        }
    }

    override fun onBack(fragment: Fragment) {
        TODO("Not yet implemented")
    }

    override fun attachBaseContext(newBase: Context?) {
        // Throws if the system passes a null base context.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase!!))
    }
}

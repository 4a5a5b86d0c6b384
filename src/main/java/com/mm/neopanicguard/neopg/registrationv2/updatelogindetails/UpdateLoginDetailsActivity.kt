/*
 * Hosts the flow for changing login details, starting from UpdateLogInDetailsFragment. Back
 * presses arrive through onBack together with the fragment that raised them. The activity then
 * either pops back to the previous screen or closes.
 */
package com.mm.neopanicguard.neopg.registrationv2.updatelogindetails

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registrationv2.BaseRegistrationActivity
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.ConfirmPinFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.CreatePinFragment
import com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.fragments.UpdateEmailFragment
import com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.fragments.UpdateLogInDetailsFragment
import com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.fragments.UpdatePasswordFragment
import com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.fragments.UpdatePhoneFragment

class UpdateLoginDetailsActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_login_details)
        val fragment = UpdateLogInDetailsFragment.newInstance()
        // After recreation the fragment manager restores the existing fragments, so adding one
        // again here would put a duplicate on screen.
        if (savedInstanceState == null) addFragment(fragment)
    }

    /**
     * Receives the fragment that asked to go back, as UpdateEmailFragment does from its back
     * button. Any fragment type not listed here is ignored.
     */
    override fun onBack(fragment: Fragment) {
        when (fragment) {
            is UpdateLogInDetailsFragment -> {
                // The first screen has nothing under it, so going back closes the activity.
                finish()
            }
            is UpdatePasswordFragment, is CreatePinFragment, is ConfirmPinFragment, is UpdateEmailFragment, is UpdatePhoneFragment -> {
                // Pops synchronously, so the screen beneath is showing again when the call
                // returns.
                supportFragmentManager.popBackStackImmediate()
            }
        }
    }
}

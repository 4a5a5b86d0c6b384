/*
 * Hosts the registration flow in a single fragment container and routes back navigation by
 * fragment type. On a fresh start it picks the first screen. That is the payment plans screen when
 * the manage-subscription extra is true. Otherwise it is the access code request screen when the
 * settings data enables access codes, or the phone number request screen if not. Root screens
 * close the activity on back, and every other listed screen pops the back stack. A back-stack
 * listener then asks the newly visible fragment to reload.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.BaseRegistrationActivity
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.AboutYouFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.AccessCodeAcceptedFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.AccessCodeRequestFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.AccountSetupFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.ApplyCodeFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.CardDetailsFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.ConfirmPaymentPlansFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.ConfirmPinFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.CreatePinFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.FamilyMemberDetailsFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.PaymentPlansFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.PhoneNumberRequestFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.PhoneNumberVerificationFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.StartDateFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio.BioAboutYouFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio.BioVehicleDetailsFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio.MedicalInfoFragment

class RegistrationActivity : BaseRegistrationActivity() {

    private lateinit var currentFragment: Fragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_registration_v2)

        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing fragments itself, so adding again would stack a second copy in the container.
        if (savedInstanceState == null && intent.getBooleanExtra(MANAGE_SUBSCRIPTION_MODE, false)) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_container, PaymentPlansFragment.newInstance())
                .commit()
        } else if (savedInstanceState == null) {
            val registrationManager = RegistrationManager_.getInstance_(this)

            // Comparing with true treats missing settings data or a null flag the same as
            // disabled, so the phone number screen is shown in those cases.
            if (registrationManager.settingsData.data?.enableAccessCodes == true) {
                currentFragment = AccessCodeRequestFragment.newInstance()
            } else {
                currentFragment = PhoneNumberRequestFragment.newInstance()
            }

            supportFragmentManager.beginTransaction().add(R.id.fragment_container, currentFragment).commit()
        }

        // This fires after any back-stack change, including the pops done in onBack. The fragment
        // now in the container is cast to BaseRegistrationFragment, so every fragment placed there
        // has to extend it.
        supportFragmentManager.addOnBackStackChangedListener {
            supportFragmentManager.findFragmentById(R.id.fragment_container)?.let {
                (it as BaseRegistrationFragment).reload()
            }
        }
    }


    /**
     * A fragment that matches no branch is ignored, so back does nothing on it. A new screen must
     * be added to one of these lists to get back handling.
     */
    override fun onBack(fragment: Fragment) {
        when {
            fragment is PaymentPlansFragment -> {
                finish()
            }
            fragment is AccessCodeRequestFragment -> {
                finish()
            }
            fragment is PhoneNumberRequestFragment -> {
                finish()
            }
            // popBackStackImmediate pops the top transaction right away rather than scheduling it
            // for later.
            fragment is AccessCodeAcceptedFragment
                    || fragment is PhoneNumberVerificationFragment
                    || fragment is AccountSetupFragment
                    || fragment is AboutYouFragment
                    || fragment is CreatePinFragment
                    || fragment is ConfirmPinFragment
                    || fragment is ConfirmPaymentPlansFragment
                    || fragment is CardDetailsFragment
                    || fragment is FamilyMemberDetailsFragment
                    || fragment is BioAboutYouFragment
                    || fragment is BioVehicleDetailsFragment
                    || fragment is MedicalInfoFragment
                    || fragment is ApplyCodeFragment
                    || fragment is StartDateFragment -> {
                // Pop fragment back
                supportFragmentManager.popBackStackImmediate()
            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * super is not called, so the system back key never finishes the activity directly. It always
     * goes through onBack, and nothing happens when the container is empty.
     */
    override fun onBackPressed() {
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.let { onBack(it) }
    }

    companion object {

        @JvmField
        var MANAGE_SUBSCRIPTION_MODE = "manage_subscription_mode"
    }
}

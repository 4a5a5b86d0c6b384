/*
 * Hosts the "welcome back" login screens. onCreate reads the saved credentials from Storage,
 * prefills an email fragment and a phone fragment with them, and then shows one of the two
 * according to defaultAppLoginMethod in the RegistrationManager_ settings. onSwitchLoginWay swaps
 * between those two fragments. Every back press goes through onBack with the fragment now in the
 * container: on either entry screen the activity finishes, and on the deeper pin, password,
 * trouble and forgotten screens the back stack is popped.
 */
package com.mm.neopanicguard.neopg.registrationv2.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.BaseRegistrationActivity
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.ForgottenFragment
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.TroubleLoggingInFragment
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.WelcomeBackEmailFragment
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.WelcomeBackPasswordFragment
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.WelcomeBackPhoneFragment
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.WelcomeBackPinFragment

class LoginActivity : BaseRegistrationActivity() {

    /**
     * Both fields are rebuilt in each onCreate, so after recreation they point at new instances,
     * not at the fragment the manager restored.
     */
    var welcomeBackEmailFragment: WelcomeBackEmailFragment? = null
    var welcomeBackPhoneFragment: WelcomeBackPhoneFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2)

        val storage = Storage.getInstance(this)
        val countryCode = storage.countryCode
        val phone = storage.phone
        val pin = storage.pincode
        val email = storage.login
        val password = storage.pass

        welcomeBackEmailFragment = WelcomeBackEmailFragment.newInstance(email, password)
        welcomeBackPhoneFragment = WelcomeBackPhoneFragment.newInstance(countryCode, phone, pin)

        val manager: RegistrationManager_ = RegistrationManager_.getInstance_(this)
        if (savedInstanceState == null) {
            // Missing settings or data fall back to 0, the email screen. Any value other than 0 or
            // 1 adds nothing and leaves the container empty.
            when (manager.settingsData.data?.defaultAppLoginMethod ?: 0) {
                0 -> supportFragmentManager.beginTransaction().add(R.id.fragment_container, welcomeBackEmailFragment!!).commit()
                1 -> supportFragmentManager.beginTransaction().add(R.id.fragment_container, welcomeBackPhoneFragment!!).commit()
            }
        }
    }

    override fun onBackPressed() {
        // With an empty container nothing happens, so back does not close the activity.
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.let(::onBack)
    }

    /**
     * The replace is not added to the back stack, so pressing back afterwards reaches onBack with
     * the new entry screen and finishes the activity.
     */
    override fun onSwitchLoginWay(fragment: Fragment) {
        if (fragment is WelcomeBackPhoneFragment) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, welcomeBackEmailFragment!!).commit()
        } else if (fragment is WelcomeBackEmailFragment) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, welcomeBackPhoneFragment!!).commit()
        }
    }

    override fun onBack(fragment: Fragment) {
        // Any other fragment type is ignored, so back does nothing on it.
        if (fragment is WelcomeBackPhoneFragment || fragment is WelcomeBackEmailFragment) {
            finish()
        } else if (fragment is WelcomeBackPinFragment || fragment is WelcomeBackPasswordFragment || fragment is TroubleLoggingInFragment || fragment is ForgottenFragment){
            supportFragmentManager.popBackStackImmediate()
        }
    }
}

package com.mm.neopanicguard.neopg.registrationv2

import android.view.View

import androidx.fragment.app.Fragment

import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2

/**
 * Contract the registration screens use for fragment navigation, progress display and login.
 */
interface IRegistrationHelper {
    /**
     * Adds a fragment.
     */
    fun addFragment(fragment: Fragment)
    /**
     * Replace fragment in view hierarchy
     */
    fun replaceFragment(newFragment: Fragment)
    /**
     * Remove fragment from view hierarchy.
     */
    fun removeFragment(destroyedFragment: Fragment)

    fun playRed(editText: View)

    fun onBack(fragment: Fragment)

    /**
     * text defaults to null, so progress can be shown without a message.
     */
    fun showProgress(text: String? = null)
    fun hideProgress()

    /**
     * @param withPhoneAndPin true when phone and PIN are already entered
     */
    fun loginToApp(withPhoneAndPin: Boolean, pinEntryEditTextV2: PinEntryEditTextV2? = null)
    fun onSwitchLoginWay(fragment: Fragment)
    fun presentAlert(errorMessage: String)
}

package com.mm.neopanicguard.neopg.newregistration

import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.newregistration.views.RegistrationTextInputView

/**
 * Basic registration functions that have to be implemented.
 *
 */
interface RegistrationHelper {

  /**
   * Replace a fragment that is generally a same level.
   */
  fun replaceFragment(fragment: Fragment)

  /**
   * Add a fragment that is generally a same level.
   */
  fun addFragment(fragment: Fragment)

  /**
   * Remove a fragment that is generally a same level.
   */
  fun removeFragment(fragment: Fragment)

  /**
   * Present a popup with an error message, optionally tied to a text field.
   */
  fun presentAlert(error: String, textView: RegistrationTextInputView? = null)

  /**
   * Show a progress hud.
   */
  fun showProgress()

  /**
   * Hide a progress hud.
   */
  fun hideProgress()

  /**
   * Cleanup user data and return to login window.
   */
  fun loginToApp()

}

/*
 * Shows the final registration screen, with a hint that appears only when the selected payment
 * plan's price is exactly 0.0. Its Next button hands control to the caller's callback when one was
 * set, and otherwise asks the registration helper to log in to the app.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R

/** "You're good to go" message window. */
class RegistrationCompleteFragment : BaseRegistrationFragment() {

  /**
   * Optional hook set by whoever shows this screen; when it is null, Next falls back to
   * registrationHelper.loginToApp().
   */
  var callback: RegistrationManager.Callback? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ) = inflater.inflate(R.layout.fragment_registration_complete, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    requireView().findViewById<TextView>(R.id.textViewFreePackageHint).visibility =
      if (
        RegistrationManager_
          .getInstance_(context)
          .selectedPaymentPlan.price == 0.0
      ) View.VISIBLE
      else View.GONE

    requireView().findViewById<Button>(R.id.buttonNext).setOnClickListener {
      if (callback != null) {
        callback?.onSuccess()
      } else {
        registrationHelper.loginToApp()
      }
    }
  }

  companion object {
    @JvmStatic
    fun newInstance() = RegistrationCompleteFragment()
  }
}

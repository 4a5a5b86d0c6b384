/*
 * Shows the "update login details" menu, offering either the phone and PIN reset actions or the
 * email and password reset actions, depending on whether the user signed in with a phone. Each
 * action is a reusable button view whose inner title text is set here. Its click pushes the
 * matching update fragment through registrationHelper, and Back hands this fragment to
 * registrationHelper.onBack.
 */
package com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.CreatePinFragment

class UpdateLogInDetailsFragment : BaseRegistrationFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_update_login_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The phone-login flag is read once, when the view is created, so a change in login mode
        // only shows up after the view is recreated.
        val manager: RegistrationManager_ = RegistrationManager_.getInstance_(requireActivity())
        val loggedInWithPhone: Boolean = manager.isLoggedInWithPhone

        // The visibility rules come in opposite pairs: phone login shows the PIN and phone buttons
        // and hides the password and email buttons; any other login does the reverse. Exactly two
        // of the four buttons are visible at a time.
        requireView().findViewById<View>(R.id.buttonResetPassword).visibility = if (loggedInWithPhone) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.buttonResetPin).visibility = if (loggedInWithPhone) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.buttonResetEmail).visibility = if (loggedInWithPhone) View.GONE else View.VISIBLE
        // Each button contains a title TextView with the same id from the com.mm.safer R class, so
        // the lookup is scoped to that one button's view to reach the right title.
        requireView().findViewById<View>(R.id.buttonResetEmail).findViewById<TextView>(com.mm.safer.R.id.textViewTitle).text = getString(R.string.reg_reset_email)
        requireView().findViewById<View>(R.id.buttonResetEmail).setOnClickListener {
            registrationHelper.addFragment(UpdateEmailFragment.newInstance())
        }
        requireView().findViewById<View>(R.id.buttonResetPhone).visibility = if (loggedInWithPhone) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.buttonResetPhone).findViewById<TextView>(com.mm.safer.R.id.textViewTitle).text = getString(R.string.reg_reset_phone)
        requireView().findViewById<View>(R.id.buttonResetPhone).setOnClickListener {
            registrationHelper.addFragment(UpdatePhoneFragment.newInstance())
        }
        requireView().findViewById<View>(R.id.buttonResetPin).findViewById<TextView>(com.mm.safer.R.id.textViewTitle).text = getString(R.string.reg_reset_pin)
        requireView().findViewById<View>(R.id.buttonResetPin).setOnClickListener {
            // A PIN reset reuses the registration flow's CreatePinFragment instead of a dedicated
            // update fragment.
            registrationHelper.addFragment(CreatePinFragment.newInstance(true))
        }
        requireView().findViewById<View>(R.id.buttonResetPassword).findViewById<TextView>(com.mm.safer.R.id.textViewTitle).text = getString(R.string.reg_reset_password)
        requireView().findViewById<View>(R.id.buttonResetPassword).setOnClickListener {
            registrationHelper.addFragment(UpdatePasswordFragment.newInstance())
        }
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): UpdateLogInDetailsFragment {
            return UpdateLogInDetailsFragment()
        }
    }
}

/*
 * Builds a menu of three recovery options and a back button. Each option is a row view whose inner
 * title text view, looked up by the shared id from the com.mm.safer resources, gets its label
 * here. Clicking a row hands registrationHelper a new ForgottenFragment built from the matching
 * ForgottenType value. The back button passes this page to registrationHelper.onBack. Nothing is
 * read from arguments, so newInstance takes none.
 */
package com.mm.neopanicguard.neopg.registrationv2.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import kotlin.jvm.JvmStatic

/**
 * Page offering recovery of a forgotten email address, password or pin
 */
class TroubleLoggingInFragment : BaseRegistrationFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trouble_logging_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //  Handle forgot email login
        requireView().findViewById<View>(R.id.buttonForgottenEmail).findViewById<TextView>(com.mm.safer.R.id.textViewTitle)
                .setText(getString(R.string.reg_forgotten_email_address))
        requireView().findViewById<View>(R.id.buttonForgottenEmail).setOnClickListener {
            // Only the ForgottenType value is passed, and the three row listeners differ in
            // nothing else.
            registrationHelper.addFragment(ForgottenFragment.newInstance(ForgottenType.Email.value))
        }

        //  Handle forgot password login
        requireView().findViewById<View>(R.id.buttonForgottenPassword).findViewById<TextView>(com.mm.safer.R.id.textViewTitle)
                .setText(getString(R.string.reg_forgotten_password))
        requireView().findViewById<View>(R.id.buttonForgottenPassword).setOnClickListener {
            registrationHelper.addFragment(ForgottenFragment.newInstance(ForgottenType.Password.value))
        }

        //  Handle forgot pin login
        requireView().findViewById<View>(R.id.buttonForgottenPin).findViewById<TextView>(com.mm.safer.R.id.textViewTitle)
                .setText(getString(R.string.reg_forgotten_pin))
        requireView().findViewById<View>(R.id.buttonForgottenPin).setOnClickListener {
            registrationHelper.addFragment(ForgottenFragment.newInstance(ForgottenType.Pin.value))
        }

        //  Handle back to main menu login
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }

    }

    companion object {
        @JvmStatic
        fun newInstance() = TroubleLoggingInFragment()
    }
}

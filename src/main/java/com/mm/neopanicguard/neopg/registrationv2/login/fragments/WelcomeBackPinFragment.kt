/*
 * Takes the returning user's PIN for the country code and phone number chosen on the previous
 * screen, then starts the login. Both values arrive through the argument bundle built by
 * newInstance and are read in onCreate. proceed copies them, along with the entered PIN, into
 * Session and then calls registrationHelper.loginToApp with the PIN view. proceed runs when four
 * characters have been entered or when the submit button is pressed.
 */
package com.mm.neopanicguard.neopg.registrationv2.login.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2

class WelcomeBackPinFragment : BaseRegistrationFragment() {

    private var paramPhone: String? = null
    private var paramCountryCode: String? = null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param countryCode Country calling code.
         * @param phone Phone number.
         * @return A new instance of fragment WelcomeBackPinFragment.
         */

        @JvmStatic
        fun newInstance(countryCode: String,phone: String) =
            WelcomeBackPinFragment().apply {
                // Both keys are always put, since neither parameter is nullable here, so onCreate
                // finds them whenever the fragment is built through newInstance.
                val bundle = Bundle()
                bundle.putString("paramPhone",phone)
                bundle.putString("paramCountryCode",countryCode)

                arguments = bundle
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramPhone = it.getString("paramPhone")
            paramCountryCode = it.getString("paramCountryCode")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome_back_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }

        requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).setOnPinEnteredListener {
            // Only exactly four characters trigger the login automatically; the submit button
            // below calls proceed with whatever has been entered.
            if(it.length == 4) {
                proceed()
            }
        }

        requireView().findViewById<TextView>(R.id.textViewTroubleLoggingIn).setOnClickListener {
            registrationHelper.addFragment(TroubleLoggingInFragment.newInstance())
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            proceed()
        }

        // The view may already be gone if the user leaves before the delay ends
        Handler().postDelayed({
            this@WelcomeBackPinFragment.view?.findViewById<PinEntryEditTextV2>(R.id.pinEntryView)?.focus()
        },500)
    }

    private fun proceed() {

        // toggleSoftInput flips the keyboard's current visibility rather than always showing it.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)

        val pinEntryView = requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView)
        // Phone, country code and PIN are all written to Session before loginToApp is called, so
        // they are already set when that call runs.
        Session.getInstance().phoneNumber = paramPhone.toString()
        Session.getInstance().countryCode = paramCountryCode.toString()
        Session.getInstance().pin = pinEntryView.text.toString()
        registrationHelper.loginToApp(true,pinEntryView)
    }
}

/*
 * First login step: prefills and collects the email address, then forwards it to the password
 * page. newInstance stores the optional email and password in the arguments, and onCreate reads
 * them back into fields. onViewCreated uses those fields to fill the email box and to build the
 * next page. The password is never shown here; it is only carried through to
 * WelcomeBackPasswordFragment. Other links go back, switch the login way or open the trouble page.
 */
package com.mm.neopanicguard.neopg.registrationv2.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import kotlin.jvm.JvmStatic

/**
 * Login page where the user enters the email address
 */
class WelcomeBackEmailFragment : BaseRegistrationFragment() {
    /**
     * Null when no email was passed, in which case the field falls back to the Session email.
     */
    private var paramEmail: String? = null
    private var paramPassword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramEmail = it.getString(ARG_PARAM_EMAIL)
            paramPassword = it.getString(ARG_PARAM_PASSWORD)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome_back_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An email passed in takes priority over the one held in Session.
        requireView().findViewById<EditText>(R.id.editTextEmailAddress)
            .setText(paramEmail?: Session.getInstance().email)

        //  Handle submit email
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // Only a completely empty field is refused. A field holding just spaces passes and is
            // sent on as typed.
            if (requireView().findViewById<EditText>(R.id.editTextEmailAddress).text.isEmpty()) {
                registrationHelper.playRed(requireView().findViewById(R.id.editTextEmailAddress))
                return@setOnClickListener
            }

            registrationHelper.addFragment(
                fragment = WelcomeBackPasswordFragment.newInstance(
                    requireView().findViewById<EditText>(R.id.editTextEmailAddress).text.toString(),
                    paramPassword
                )
            )
        }

        //  Handle back to main menu login
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }

        //  Handle other way login
        requireView().findViewById<TextView>(R.id.textViewLoginOtherWay).setOnClickListener {
            registrationHelper.onSwitchLoginWay(this)
        }

        //  Handle invalid account login
        requireView().findViewById<TextView>(R.id.textViewTroubleLoggingIn).setOnClickListener {
            registrationHelper.addFragment(fragment = TroubleLoggingInFragment.newInstance())
        }

    }

    companion object {
        private val ARG_PARAM_EMAIL = "paramEmail"
        private val ARG_PARAM_PASSWORD = "paramPassword"

        @JvmStatic
        fun newInstance(email: String? = null, password: String? = null) =
            WelcomeBackEmailFragment().apply {
                // Inside this block, this is the Bundle, while arguments resolves to the
                // fragment's property. So the bundle is always attached, even empty when both
                // values are null. In that case onCreate finds no keys and leaves both fields
                // null.
                Bundle().apply {
                    if (email != null) putString(ARG_PARAM_EMAIL, email)
                    if (password != null) putString(ARG_PARAM_PASSWORD, password)
                    arguments = this
                }
            }
    }
}

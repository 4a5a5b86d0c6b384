/*
 * Second login step: shows the password for the email chosen on the previous page and starts the
 * login. newInstance always stores the email and optionally a password, and onCreate reads them
 * into fields. The submit handler writes the email and the typed password into Session, then calls
 * registrationHelper.loginToApp(false). The back and trouble links mirror those on the email page.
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
 * Login page where the user enters the password
 */
class WelcomeBackPasswordFragment : BaseRegistrationFragment() {
    /**
     * The page must be created through newInstance, because this is set only in onCreate and only
     * when arguments exist. Without it the field stays unset, and the submit handler throws when
     * it reads it.
     */
    private lateinit var paramEmail: String
    private var paramPassword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! relies on newInstance always putting the email key.
            paramEmail = it.getString(ARG_PARAM_EMAIL)!!
            paramPassword = it.getString(ARG_PARAM_PASSWORD)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_welcome_back_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A password passed in takes priority over the one held in Session. With neither, setText
        // receives null and the field shows empty.
        requireView().findViewById<EditText>(R.id.editTextPassword)
            .setText(paramPassword?: Session.getInstance().password)

        //  Handle submit button
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            Session.getInstance().email = paramEmail
            // The password is copied exactly as typed, without the empty check that the email page
            // makes.
            Session.getInstance().password =
                requireView().findViewById<EditText>(R.id.editTextPassword).text.toString()
            registrationHelper.loginToApp(false)
        }

        //  Handle back to main menu login
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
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
        fun newInstance(email: String, password: String? = null) =
            WelcomeBackPasswordFragment().apply {
                Bundle().apply {
                    putString(ARG_PARAM_EMAIL, email)
                    if (password != null) putString(ARG_PARAM_PASSWORD, password)
                    arguments = this
                }
            }
    }
}

/*
 * Shows a confirmation screen with a single button, which asks registrationHelper to remove this
 * fragment instead of stepping back. Instances are built through newInstance, which takes no
 * arguments.
 */
package com.mm.neopanicguard.neopg.registrationv2.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import kotlin.jvm.JvmStatic

/**
 * Page confirming that a reset link has been sent
 */
class ResetLinkSentFragment : BaseRegistrationFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reset_link_sent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //  Handle back to main menu login
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // removeFragment is given this page itself, unlike the other login pages, which pass
            // themselves to onBack.
            registrationHelper.removeFragment(this)
        }

    }


    companion object {
        @JvmStatic
        fun newInstance() = ResetLinkSentFragment()
    }
}

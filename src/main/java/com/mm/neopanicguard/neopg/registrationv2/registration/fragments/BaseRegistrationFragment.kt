package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.registrationv2.IRegistrationHelper

open class BaseRegistrationFragment : Fragment() {
    protected lateinit var registrationHelper: IRegistrationHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the host isn't an IRegistrationHelper, registrationHelper stays uninitialised and any
        // use of it throws.
        if (activity is IRegistrationHelper) {
            registrationHelper = activity as IRegistrationHelper
        }
    }

    /**
     * Called by the hosts' back-stack listeners when this fragment is on top again.
     */
    open fun reload() {
    }
}

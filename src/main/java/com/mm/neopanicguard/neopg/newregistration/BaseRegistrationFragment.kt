/*
 * Hands registration screens their host activity as a RegistrationHelper; if the host is not one,
 * the field stays unset and using it throws.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.os.Bundle
import androidx.fragment.app.Fragment

open class BaseRegistrationFragment : Fragment() {
    protected lateinit var registrationHelper: RegistrationHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is RegistrationHelper) {
            registrationHelper = activity as RegistrationHelper
        }
    }
}

/*
 * Collects an emergency contact's name and phone number and stores them in the registration
 * manager's user data. onViewCreated limits the country picker to the manager's comma-separated
 * country list and preselects its first entry. The submit handler runs validate, copies the four
 * fields into userData.emergencyContact and removes this fragment.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_

/**
 * Registration fragment where the user enters an emergency contact
 */
class AddEmergencyContactFragment : BaseRegistrationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_emergency_contact, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rm = RegistrationManager_.getInstance_(context)
        // A comma-separated list of country name codes, passed as-is to the picker's master list.
        // When there are two codes, only the first is preselected; when the list is null or empty,
        // nothing is preselected.
        val allowedCountries: String? = rm.countryCodes
        requireView().findViewById<CountryCodePicker>(R.id.countryCode).setCustomMasterCountries(allowedCountries)
        if (allowedCountries?.isNotEmpty() == true) {
            requireView().findViewById<CountryCodePicker>(R.id.countryCode).setCountryForNameCode(allowedCountries.split(",")[0])
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            if (validate()) {
                val rm = RegistrationManager_.getInstance_(context)
                // Writes go straight into the emergencyContact object that AccountSetupFragment's
                // reload tests with isFilled. The country code is taken from the picker's current
                // selection, which validate does not check.
                rm.userData.emergencyContact.firstName = requireView().findViewById<EditText>(R.id.editTextFirstName).text.toString()
                rm.userData.emergencyContact.lastName = requireView().findViewById<EditText>(R.id.editTextLastName).text.toString()
                rm.userData.emergencyContact.countryCode = requireView().findViewById<CountryCodePicker>(R.id.countryCode).selectedCountryCode
                rm.userData.emergencyContact.phoneNumber = requireView().findViewById<EditText>(R.id.editTextPhone).text.toString()

                // The fragment is removed only after validation passes. On failure it stays open
                // with the failing field highlighted.
                registrationHelper.removeFragment(this)
            }
        }

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }

    /**
     * Checks first name, last name and phone in that order and stops at the first empty one, so
     * each tap highlights only one field with playRed. Only length is tested, so text made of
     * spaces passes.
     */
    private fun validate(): Boolean {
        // first name
        if (requireView().findViewById<EditText>(R.id.editTextFirstName).text == null || requireView().findViewById<EditText>(R.id.editTextFirstName).text.length == 0) {
            registrationHelper.playRed(requireView().findViewById<EditText>(R.id.editTextFirstName))
            return false
        }

        // last name
        if (requireView().findViewById<EditText>(R.id.editTextLastName).text == null || requireView().findViewById<EditText>(R.id.editTextLastName).text.length == 0) {
            registrationHelper.playRed(requireView().findViewById<EditText>(R.id.editTextLastName))
            return false
        }

        // phone
        if (requireView().findViewById<EditText>(R.id.editTextPhone).text == null || requireView().findViewById<EditText>(R.id.editTextPhone).text.length == 0) {
            registrationHelper.playRed(requireView().findViewById<EditText>(R.id.editTextPhone))
            return false
        }

        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(): AddEmergencyContactFragment {
            return AddEmergencyContactFragment()
        }
    }
}

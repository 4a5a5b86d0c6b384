/*
 * Lets a returning user enter a phone number and calling code, then passes both to
 * WelcomeBackPinFragment for the PIN step. Values given to newInstance go into the argument bundle
 * and are read back in onCreate. onViewCreated applies them to the views and falls back to Session
 * for any that are missing. The country picker is limited to the RegistrationManager_ list and
 * preset from it, and the other links go back, to another login way or to help through
 * registrationHelper.
 */
package com.mm.neopanicguard.neopg.registrationv2.login.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment

class WelcomeBackPhoneFragment : BaseRegistrationFragment() {

    /**
     * Set in onCreate from the arguments; each stays null when its key was never put, and
     * onViewCreated then uses the Session value instead.
     */
    private var paramPhone: String? = null
    private var paramCountryCode: String? = null
    private var paramPin: String? = null

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param countryCode Country calling code, or null.
         * @param phone Phone number, or null.
         * @param pin Pin, or null.
         * @return A new instance of fragment WelcomeBackPhoneFragment.
         */

        @JvmStatic
        fun newInstance(countryCode:String ?= null,phone: String? = null,pin: String? = null) =
            WelcomeBackPhoneFragment().apply {
                // Only non-null parameters are put, so an absent key reads back as null in
                // onCreate rather than as an empty string.
                val bundle = Bundle()
                phone?.also {
                    bundle.putString("paramPhone",it)
                }
                countryCode?.also {
                    bundle.putString("paramCountryCode",it)
                }
                pin?.also {
                    bundle.putString("paramPin",it)
                }
                arguments = bundle
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramPhone = it.getString("paramPhone")
            paramCountryCode = it.getString("paramCountryCode")
            paramPin = it.getString("paramPin")

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome_back_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments take priority; with no phone argument, the number already stored in Session is
        // shown.
        val phone = paramPhone ?: Session.getInstance().phoneNumber
        val countryCode = paramCountryCode ?: Session.getInstance().countryCode

        if(phone.isNotEmpty()) requireView().findViewById<EditText>(R.id.editTextPhone).setText(phone)
        requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).showNameCode(false)

        val countryCodes = RegistrationManager_.getInstance_(context).countryCodes
        // The same string is split on commas below, so for "gb,ie" the picker first selects gb
        // from the restricted list.
        requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).setCustomMasterCountries(countryCodes)

        if(countryCodes.isNotEmpty()) {
            requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).setCountryForNameCode(countryCodes.split(",")[0])
        }

        // A known calling code overrides that first-entry default. It is parsed with toInt, so it
        // must hold digits only; 44 is selected by the name code gb, any other number by its phone
        // code.
        if(countryCode.isNotEmpty()) {
            if(countryCode.toInt() == 44) {
                requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).setCountryForNameCode("gb")
            }else{
                requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).setCountryForPhoneCode(countryCode.toInt())
            }
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            val editTextPhone = requireView().findViewById<EditText>(R.id.editTextPhone)
            // An empty number is flagged on the field through playRed, and no navigation happens.
            if(editTextPhone.text.isEmpty()) {
                registrationHelper.playRed(editTextPhone)
                return@setOnClickListener
            }

            val countryPickerView = requireView().findViewById<CountryCodePicker>(R.id.countryPickerView)
            // Leading zeros are stripped from the typed number, so 07700 is passed on as 7700,
            // together with the picker's selected calling code.
            registrationHelper.addFragment(WelcomeBackPinFragment.newInstance(countryPickerView.selectedCountryCode,editTextPhone.text.toString().trimStart('0')))
        }

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }

        requireView().findViewById<TextView>(R.id.textViewLoginOtherWay).setOnClickListener {
            registrationHelper.onSwitchLoginWay(this)
        }

        requireView().findViewById<TextView>(R.id.textViewTroubleLoggingIn).setOnClickListener {
            registrationHelper.addFragment(TroubleLoggingInFragment.newInstance())
        }
    }
}

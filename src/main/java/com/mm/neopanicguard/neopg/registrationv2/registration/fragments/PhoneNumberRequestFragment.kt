/*
 * Collects the phone number for registration through a country picker, a number field and submit
 * and back buttons. The country picker only offers the codes supplied by the registration manager.
 * On submit, the entry is checked for emptiness and stripped of leading zeros. The country code
 * and the number are stored on the manager's user data, the SMS handler is started, and the
 * manager is asked to validate the combined number using the first app signature. Success pushes
 * the verification screen, which reads that stored code and phone back. Errors hide the progress
 * indicator and show the message on the UI thread.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.sms.SmsHandler
import com.mm.neopanicguard.neopg.util.AppSignatureHelper

class PhoneNumberRequestFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phone_number_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).showNameCode(false)

        val registrationManager = RegistrationManager_.getInstance_(context)

        // countryCodes is a comma-separated list; the picker is limited to those entries and the
        // first one is preselected, so "ZA,BW" selects "ZA". An empty string skips the
        // preselection step.
        val countryCodes = registrationManager.countryCodes
        requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).setCustomMasterCountries(countryCodes)

        if (countryCodes.isNotEmpty()) {
            requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).setCountryForNameCode(countryCodes.split(",")[0])
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val countryCode =
                    requireView().findViewById<CountryCodePicker>(R.id.countryPickerView).getSelectedCountryCode()
                val phone = requireView().findViewById<EditText>(R.id.editTextPhone).text.toString()

                // An empty field flashes the input red and nothing is sent.
                if (phone.isEmpty()) {
                    registrationHelper.playRed(requireView().findViewById<EditText>(R.id.editTextPhone))
                    return
                }

                // Strip leading zeros from the entered number
                val sb = StringBuilder()
                // Each '0' is skipped until the first other character, then everything from that
                // character to the end is copied. Because every earlier character is '0',
                // indexOf(c) finds that same position. For example, "0082123" becomes "82123", and
                // an entry made only of zeros leaves an empty string.
                for (c in phone) {
                    if (c == '0') {
                        continue
                    }
                    sb.append(phone.subSequence(phone.indexOf(c), phone.length))
                    break
                }
                val properPhoneNumber = sb.toString()

                // The code and number are stored before the request, so the verification screen
                // can display them and resend to the same number.
                RegistrationManager_.getInstance_(context).getUserData().code = countryCode
                RegistrationManager_.getInstance_(context).getUserData().phone = properPhoneNumber

                val signatures = AppSignatureHelper(requireContext()).getAppSignatures()
                // The SMS handler is started before the validation request is issued.
                SmsHandler.start(requireContext())
                registrationHelper.showProgress()
                // The dialling code and the stripped number are joined with no separator, so "27"
                // and "82123" are sent as "2782123".
                RegistrationManager_.getInstance_(context).performPhoneNumberValidation(
                    countryCode + properPhoneNumber, signatures.first(),
                    object : RegistrationManager.Callback {
                        override fun onSuccess() {
                            registrationHelper.hideProgress()
                            registrationHelper.addFragment(PhoneNumberVerificationFragment.newInstance())
                        }

                        override fun onError(error: String?) {
                            // The error path switches to the UI thread before touching views; a
                            // null message only hides the progress indicator.
                            activity?.runOnUiThread {
                                registrationHelper.hideProgress()
                                error?.let {
                                    registrationHelper.presentAlert(it)
                                }
                            }
                        }
                    }
                )

            }
        })

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): PhoneNumberRequestFragment = PhoneNumberRequestFragment()
    }
}

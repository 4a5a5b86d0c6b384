/*
 * Lets the user change the phone number stored in their profile. When the view is created, the
 * country picker is limited to a configured comma-separated list and the first entry is
 * preselected. The back and submit buttons are wired up, and the current profile is then fetched
 * in the background to prefill the picker and the number field. Submit sends the dial code and
 * number as form parameters for a profile update. On success it saves them locally and closes the
 * host activity; otherwise it shows the flattened error.
 */
package com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.registration.UserProfileResponse
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.util.RootUrlUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.springframework.util.LinkedMultiValueMap

class UpdatePhoneFragment : BaseRegistrationFragment() {

    /**
     * Created on first use, which needs the fragment attached because requireContext throws
     * otherwise; the root URL is set once here.
     */
    internal val serverApiAction: ServerApiAction by lazy {
        val serverApiAction = ServerApiAction_(requireContext())
        serverApiAction.setRootUrl(RootUrlUtils(requireContext()).getRootUrl())
        serverApiAction
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_update_phone, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CountryCodePicker>(R.id.countryCode).showNameCode(false)

        // Comma-separated name codes, so "gb,ie" limits the picker to those two countries and
        // preselects "gb".
        val countryCodes =
            RegistrationManager_.getInstance_(context).getCountryCodes()
        requireView().findViewById<CountryCodePicker>(R.id.countryCode)
            .setCustomMasterCountries(countryCodes)

        // Preselect the first country of the configured list
        if (countryCodes.isNotEmpty())
            requireView().findViewById<CountryCodePicker>(R.id.countryCode)
                .setCountryForNameCode(countryCodes.split(",").get(0))

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                registrationHelper.onBack(this@UpdatePhoneFragment)
            }

        })

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {

                val parameters = LinkedMultiValueMap<String, String>()
                // The picker returns the dial code without a plus, so 44 is sent as "+44".
                parameters.add(
                    "mobile_country_code",
                    "+" + requireView().findViewById<CountryCodePicker>(R.id.countryCode)
                        .getSelectedCountryCode()
                )
                parameters.add(
                    "mobile_number",
                    requireView().findViewById<EditText>(R.id.editPhone).getText().toString()
                )

                registrationHelper.showProgress()
                // The request runs on GlobalScope, not tied to the fragment, so what it needs from
                // the screen is read before it starts.
                val hostActivity = requireActivity()
                // These values are read again for local storage, where the code is kept without
                // the plus, e.g. "44".
                val countryCode = requireView().findViewById<CountryCodePicker>(R.id.countryCode).getSelectedCountryCode()
                val phone = requireView().findViewById<EditText>(R.id.editPhone).getText().toString()
                GlobalScope.launch {
                    val response = RegistrationManager_.getInstance_(hostActivity)
                        .apiAction.updateUserProfile(parameters)

                    if (response.isSuccess) {
                        val storage = Storage.getInstance(hostActivity)
                        storage.setCountryCode(countryCode)
                        storage.setPhone(phone)

                        // Finishing the host activity removes this screen, so progress is hidden
                        // only on the failure path.
                        hostActivity.finish()
                    } else {
                        registrationHelper.hideProgress()

                        val error = response.flatError()
                        registrationHelper.presentAlert(error)
                    }
                }
            }
        })

        loadProfile()
    }

    /**
     * Holds the last fetched profile; loadProfile's coroutine writes it and the posted UI block
     * reads it.
     */
    var profile: UserProfileResponse? = null

    /**
     * Shows progress, fetches the profile off the main thread, then either alerts on an
     * unsuccessful response or posts the prefill to the UI thread.
     */
    private fun loadProfile() {
        registrationHelper.showProgress()
        GlobalScope.launch {
            try {
                profile = serverApiAction.userProfile()
                registrationHelper.hideProgress()

                // A null profile goes to the else branch, where the UI block does nothing, so only
                // progress is hidden.
                if (profile != null && !profile!!.isSuccess()) {
                    registrationHelper.presentAlert(profile!!.flatError())
                } else {
                    // Views may only be touched on the UI thread; if the fragment is detached,
                    // activity is null and the prefill is skipped.
                    activity?.runOnUiThread {

                        // view is checked again because it can be destroyed between posting and
                        // running.
                        if (profile != null && view != null) {
                            val phoneCode = profile!!.getPhoneCode()
                            if (phoneCode != null) {
                                if (phoneCode.isNotEmpty()) {
                                    // Code 44 is selected as GB explicitly
                                    if (Integer.parseInt(phoneCode) == 44) {
                                        requireView().findViewById<CountryCodePicker>(R.id.countryCode)
                                            .setCountryForNameCode("gb")
                                    } else {
                                        // The plus is stripped before parsing, e.g. "+353" selects
                                        // by the number 353.
                                        requireView().findViewById<CountryCodePicker>(R.id.countryCode)
                                            .setCountryForPhoneCode(
                                                Integer.parseInt(
                                                    phoneCode.replace(
                                                        "+",
                                                        ""
                                                    )
                                                )
                                            )
                                    }
                                }

                                // Read only when the phone code is non-null, because it sits
                                // inside that check.
                                val phoneNumber = profile!!.getPhoneNumber()

                                if (phoneNumber != null)
                                    // removePrefix strips the code only when the number starts
                                    // with it exactly, e.g. "+44" and "+44123456" give "123456";
                                    // otherwise the number is shown unchanged.
                                    requireView().findViewById<EditText>(R.id.editPhone)
                                        .setText(phoneNumber.removePrefix(phoneCode))
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Failures of the fetch itself, such as a network error, are shown as an alert
                // with the exception's message.
                registrationHelper.presentAlert(ex.localizedMessage)
            }
            // Runs after both success and failure, so on success progress is hidden a second time.
            registrationHelper.hideProgress()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): UpdatePhoneFragment {
            return UpdatePhoneFragment()
        }
    }
}

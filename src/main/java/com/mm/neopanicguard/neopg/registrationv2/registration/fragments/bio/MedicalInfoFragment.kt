/*
 * Final bio step: saves the free-text medical note into RegistrationManager_ and asks it to update
 * the user profile. On success, the manager's phone, country code and PIN go into Session before
 * logging into the app. On failure, the error text, if any, is shown in an alert.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatEditText

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment

class MedicalInfoFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_reg_medical_info, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            val rm = RegistrationManager_.getInstance_(context)
            // If the field is not found, medicalInfo keeps whatever value the manager already
            // held.
            requireView().findViewById<AppCompatEditText>(R.id.etMedicalInfo)?.let {
                rm.medicalInfo = it.text.toString()
            }
            rm.performUserProfileUpdate(object : RegistrationManager.Callback {
                override fun onSuccess() {
                    // Results are moved onto the UI thread; if the fragment has lost its activity
                    // by then, the result is dropped.
                    activity?.runOnUiThread {
                        registrationHelper.hideProgress()
                        Session.getInstance().phoneNumber = rm.userData.phone
                        Session.getInstance().countryCode = rm.userData.code
                        Session.getInstance().pin = rm.userData.pin
                        registrationHelper.loginToApp(true)
                    }
                }

                override fun onError(error: String?) {
                    activity?.runOnUiThread {
                        registrationHelper.hideProgress()
                        // A null error still hides the progress indicator but shows no alert.
                        error?.let { it1 -> registrationHelper.presentAlert(it1) }
                    }
                }
            })
        }
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }

}

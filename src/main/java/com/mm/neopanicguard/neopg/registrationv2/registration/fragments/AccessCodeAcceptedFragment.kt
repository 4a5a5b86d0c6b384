/*
 * Confirms an accepted access code and continues the flow. Submit adds the phone number request
 * screen, and back is passed to the registration helper. The custom app logo from the registration
 * settings is loaded into the logo view.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import kotlin.jvm.JvmStatic

class AccessCodeAcceptedFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_access_code_accepted, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                registrationHelper.addFragment(PhoneNumberRequestFragment.newInstance())
            }
        })

        view.findViewById<Button>(R.id.buttonBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                registrationHelper.onBack(this@AccessCodeAcceptedFragment)
            }
        })

        val manager = RegistrationManager_.getInstance_(context)
        // The logo load is skipped when settings data is missing. Glide.with(this) ties the
        // request to this fragment's lifecycle, so it is cancelled when the fragment is destroyed.
        if (manager.settingsData.data != null) {

            Glide.with(this)
                .load(manager.settingsData.data!!.custom_app_logo)
                .into(view.findViewById<ImageView>(R.id.imageViewArcLogo));
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = AccessCodeAcceptedFragment()
    }

}

/*
 * Collects vehicle model, make, colour and registration plate into the VehicleData taken from
 * RegistrationManager_, copying the text fields only when submit is pressed and then pushing
 * MedicalInfoFragment. Back defers to the activity's back handling. Skip copies the manager's
 * phone, country code and PIN into Session and logs in, and the help icon opens a popup tip
 * anchored to itself.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.HelpDialog
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData

class BioVehicleDetailsFragment : BaseRegistrationFragment() {

    /**
     * Stays null until onViewCreated; while it is null, submit neither saves nor moves on.
     */
    private var vehicleData: VehicleData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bio_vehicle_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vehicleData = RegistrationManager_.getInstance_(context).vehicleData
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            vehicleData?.let {
                // The fields are read only here, so text typed before pressing back is not stored
                // in vehicleData.
                it.model = requireView().findViewById<EditText>(R.id.editVehicleModel).text.toString()
                it.make = requireView().findViewById<EditText>(R.id.editVehicleMake).text.toString()
                it.colour = requireView().findViewById<EditText>(R.id.editVehicleColor).text.toString()
                it.registrationPlate = requireView().findViewById<EditText>(R.id.editRegistrationPlate).text.toString()
                registrationHelper.addFragment(MedicalInfoFragment())
            }
        }
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            // Unlike the about-you and medical steps, back here goes through the activity rather
            // than registrationHelper.onBack.
            requireActivity().onBackPressed()
        }
        requireView().findViewById<TextView>(R.id.textViewSkip).setOnClickListener {
            // Same skip path as the about-you step: Session gets the stored credentials before
            // loginToApp(true) is called.
            val rm = RegistrationManager_.getInstance_(requireContext())
            Session.getInstance().phoneNumber = rm.userData.phone
            Session.getInstance().countryCode = rm.userData.code
            Session.getInstance().pin = rm.userData.pin
            registrationHelper.loginToApp(true)
        }
        setHelpView()
    }

    private fun setHelpView() {
        val ivHelp = requireView().findViewById<AppCompatImageView>(R.id.ivHelp)
        ivHelp.setOnClickListener { v ->
            val c = v.context
            // A new popup is built on each tap, positioned from ivHelp, with a margin of 24 on
            // both sides, and dismissed by touching outside it.
            HelpDialog(c)
                    .setLayoutResourceId(R.layout.layout_tip_help_horizontal)
                    .setBackgroundColor(c.resources.getColor(R.color.white))
                    .setLocationByAttachedView(ivHelp)
                    .setGravity(1)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(c.resources.getColor(R.color.outside_color_trans))
                    .show()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): BioVehicleDetailsFragment {
            return BioVehicleDetailsFragment()
        }
    }
}

/*
 * Shows the last registration screen and decides where the user goes next. The choice depends on
 * the selected payment plan and on whether a session access token already exists. The plan's
 * member count is read once, when the view is created, and picks the proceed target. The skip
 * button either logs in using the stored registration details, or closes the activity when a token
 * is already present. The title, description and button labels are then set from the plan price
 * and the token state.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio.BioAboutYouFragment

class ConfirmFragment : BaseRegistrationFragment() {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_confirm_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The value is captured once, so the click handlers use the plan as it was when the view
        // was built.
        val numberOfMembers =
            RegistrationManager_.getInstance_(activity).selectedPaymentPlan.numberOfMembers

        requireView().findViewById<Button>(R.id.buttonProceed)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // For example, a plan with 4 members leads to FamilyMembersFragment, while a
                    // plan with 1 member leads to the profile screen.
                    if (numberOfMembers > 1) {
                        registrationHelper.addFragment(FamilyMembersFragment.newInstance())
                    } else {
                        registrationHelper.addFragment(BioAboutYouFragment.newInstance())
                    }
                }

            })
        requireView().findViewById<Button>(R.id.buttonSkip)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With no token, the phone number, country code and pin from the registration
                    // data are copied into the session before loginToApp is called.
                    if (Session.ACCESS_TOKEN == null) {
                        val rm = RegistrationManager_.getInstance_(requireContext())
                        Session.getInstance().phoneNumber = rm.userData.phone
                        Session.getInstance().countryCode = rm.userData.code
                        Session.getInstance().pin = rm.userData.pin


                        registrationHelper.loginToApp(true)
                    } else {
                        activity?.finish()
                    }
                }
            })

        // Only a price strictly above 0.0 shows the payment title with the order number. A free
        // plan at 0.0 shows "Account Created".
        if (RegistrationManager_.getInstance_(context).selectedPaymentPlan.price > 0.0) {
            requireView().findViewById<TextView>(R.id.titleLabel).text = "Payment Confirmation\n" +
                    "Order Number #" + RegistrationManager_.getInstance_(activity).orderNumber
        } else {
            requireView().findViewById<TextView>(R.id.titleLabel).text = "Account Created"
        }



        // With no token and more than one member, the skip button is removed, so the only way
        // forward is adding family members. A single-member plan offers both profile setup and
        // Finish.
        if (Session.ACCESS_TOKEN == null) {
            if (numberOfMembers > 1) {
                requireView().findViewById<TextView>(R.id.descriptionLabel).text = "Please add your family\n" +
                        "members so they can\n" +
                        "complete their registration"

                requireView().findViewById<Button>(R.id.buttonProceed).text = "Add Your Family"
                requireView().findViewById<Button>(R.id.buttonSkip).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.descriptionLabel).text = "In order to keep you safe,\n" +
                        "please complete your Profile\n" +
                        "in as much detail as possible"
                requireView().findViewById<Button>(R.id.buttonProceed).text = "Set Up Your Profile"
                requireView().findViewById<Button>(R.id.buttonSkip).text = "Finish"

            }
        } else {
            // With a token present, Finish is the only action left. INVISIBLE keeps the proceed
            // button's space in the layout, unlike GONE.
            requireView().findViewById<TextView>(R.id.descriptionLabel).text = ""
            requireView().findViewById<Button>(R.id.buttonSkip).text = "Finish"
            requireView().findViewById<Button>(R.id.buttonProceed).visibility = View.INVISIBLE
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): ConfirmFragment {
            return ConfirmFragment()
        }
    }
}

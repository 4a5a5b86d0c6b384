/*
 * Shows the final confirmation screen of sign-up, with its title, description and two buttons
 * chosen by the selected payment plan and by whether Session.ACCESS_TOKEN is set. onViewCreated
 * reads the plan's member count once, wires the Proceed and Skip listeners, then sets the texts
 * and visibility. The listeners pass navigation to registrationHelper or to the hosting activity.
 * RegistrationManager_ is looked up again at each use rather than kept in a field.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.registration.RegistryActivity_
import com.mm.neopanicguard.neopg.util.Utils

class ConfirmFragment: BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The member count is captured once, when the view is created, so both listeners use this
        // value even if the selected plan changes later.
        val member = RegistrationManager_.getInstance_(activity).selectedPaymentPlan.numberOfMembers
        requireView().findViewById<Button>(R.id.buttonProceed)
                .setOnClickListener {
                    // A plan with more than one member, for example 3, opens the family-member
                    // step. A plan with 1 or 0 members starts RegistryActivity_ with the
                    // "startFromAboutYou" flag and finishes this activity, so Back does not return
                    // here.
                    if(member > 1) {
                        registrationHelper.addFragment(FamilyMembersFragment.newInstance())
                    }else{
                        val resultIntent = Intent(activity, RegistryActivity_::class.java)
                        resultIntent.putExtra("startFromAboutYou", true)
                        activity!!.startActivity(resultIntent)
                        activity!!.finish()
                    }
                }
        requireView().findViewById<Button>(R.id.buttonSkip)
                .setOnClickListener {
                    // With no token, Utils.isHollie decides between showing the completion screen
                    // and logging in. With a token, the activity is simply closed.
                    if(Session.ACCESS_TOKEN == null) {
                        if(Utils.isHollie(context)){
                            registrationHelper.replaceFragment(RegistrationCompleteFragment.newInstance())
                        }else{
                            registrationHelper.loginToApp()
                        }
                    }else{
                        activity?.finish()
                    }
                }
        // Any price above zero, such as 4.99, shows the order-number title. A price of 0.0 shows
        // "Account Created".
        if (RegistrationManager_.getInstance_(context).selectedPaymentPlan.price > 0.0) {
            requireView().findViewById<TextView>(R.id.titleLabel).text =
                    "Payment Confirmation\n" +
                            "Order Number #${RegistrationManager_.getInstance_(activity).orderNumber}"
        } else {
            requireView().findViewById<TextView>(R.id.titleLabel).text = "Account Created"
        }

        if(Session.ACCESS_TOKEN == null) {
            // With no token on a multi-member plan, Skip is hidden, so the only way forward is to
            // add family.
            if (member > 1) {
                requireView().findViewById<TextView>(R.id.descriptionLabel).text =
                        "Please add your family\n" +
                                "members so they can\n" +
                                "complete their registration"
                requireView().findViewById<Button>(R.id.buttonProceed).text = "Add Your Family"
                requireView().findViewById<Button>(R.id.buttonSkip).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.descriptionLabel).text =
                        "In order to keep you safe,\n" +
                                "please complete your Profile\n" +
                                "in as much detail as possible"
                requireView().findViewById<Button>(R.id.buttonProceed).text = "Set Up Your Profile"
                requireView().findViewById<Button>(R.id.buttonSkip).text = "Finish"
            }
        }else{
            requireView().findViewById<TextView>(R.id.descriptionLabel).text = ""
            requireView().findViewById<Button>(R.id.buttonSkip).text = "Finish"
            // INVISIBLE keeps Proceed's layout space, unlike GONE. Only Finish stays usable, and
            // it closes the activity.
            requireView().findViewById<Button>(R.id.buttonProceed).visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * Lets Java callers write ConfirmFragment.newInstance() without naming the companion.
         */
        @JvmStatic
        fun newInstance() = ConfirmFragment()
    }

}

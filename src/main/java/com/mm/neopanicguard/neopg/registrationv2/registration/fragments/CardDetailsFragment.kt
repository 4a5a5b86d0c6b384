/*
 * Shows the card form and turns a submit into a payment. The submit handler builds a Stripe Card
 * from the four fields, shows progress and passes the card to the shared RegistrationManager_
 * instance. On success it hides progress and adds ConfirmFragment; on failure it hides progress
 * and alerts when a message is given. All navigation and feedback go through the host's
 * registrationHelper.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.stripe.android.model.Card

/**
 * Card entry for a paid plan: the card goes to RegistrationManager.performPayment, and a paid
 * order moves on to the confirmation, as the free plan does.
 */
class CardDetailsFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_card_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back is left to the host, which receives this fragment to decide what to pop.
        view.findViewById<Button>(R.id.buttonBack).setOnClickListener { registrationHelper.onBack(this) }
        view.findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // toIntOrNull makes a blank or non-numeric expiry null instead of throwing; for
            // example "07" becomes 7 and "" becomes null, and the Card is built with that gap.
            val card = Card(
                view.findViewById<EditText>(R.id.cardNumber).text.toString(),
                view.findViewById<EditText>(R.id.cardExpiryMonth).text.toString().toIntOrNull(),
                view.findViewById<EditText>(R.id.cardExpiryYear).text.toString().toIntOrNull(),
                view.findViewById<EditText>(R.id.cardCvc).text.toString()
            )
            // Progress is shown before the request, and each callback branch hides it before doing
            // anything else.
            registrationHelper.showProgress()
            RegistrationManager_.getInstance_(context).performPayment(card, object : RegistrationManager.Callback {
                override fun onSuccess() {
                    registrationHelper.hideProgress()
                    registrationHelper.addFragment(ConfirmFragment.newInstance())
                }

                override fun onError(error: String?) {
                    registrationHelper.hideProgress()
                    // A null error only hides the progress, and no alert is shown.
                    if (error != null) {
                        registrationHelper.presentAlert(error)
                    }
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = CardDetailsFragment()
    }
}

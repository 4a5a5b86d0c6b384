/*
 * Shows the registration checklist and decides when the user may submit. reload counts finished
 * steps from the registration manager's user data, starting at 1 for the phone step that
 * onViewCreated always marks done. It uses that count to mark each row completed or current, show
 * or hide the emergency-contact row, and drive the progress view, label and submit button. Each
 * row opens its own entry fragment through registrationHelper, and submit runs
 * performRegistration, then moves on to payment plans or the bio screen.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio.BioAboutYouFragment
import com.mm.neopanicguard.neopg.registrationv2.views.AccountSetupItemView
import com.mm.neopanicguard.neopg.registrationv2.views.CompleteView

class AccountSetupFragment : BaseRegistrationFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_setup, container, false)
    }

    /**
     * Every row's state is rebuilt from current data on each run rather than kept in fields. Views
     * are read through requireView, so this needs the view to exist.
     */
    override fun reload() {
        val rm = RegistrationManager_.getInstance_(context)
        // Count of finished steps, where 1 stands for the phone step. Email and PIN are each
        // counted when non-empty, independently of each other, so a PIN with no email still gives
        // 2 and marks About You completed.
        var completed = 1

        if (rm.userData.email.orEmpty().length > 0) {
            completed += 1
        }
        if (rm.userData.pin.orEmpty().length > 0) {
            completed += 1
        }

        // Row states follow the count. With email set and no PIN, completed is 2, so About You
        // shows completed (2 > 1) and Create PIN shows current (2 == 2) but not completed.
        requireView().findViewById<AccountSetupItemView>(R.id.buttonAboutYou).setCompleted(completed > 1)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonAboutYou).setCurrent(completed == 1)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonAboutYou).setOnClickListener { v ->
            registrationHelper.addFragment(AboutYouFragment.newInstance())
        }

        requireView().findViewById<AccountSetupItemView>(R.id.buttonCreatePincode).setCompleted(completed > 2)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonCreatePincode).setCurrent(completed == 2)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonCreatePincode)
            .setOnClickListener { v ->
                registrationHelper.addFragment(CreatePinFragment.newInstance())
            }

        // Three steps without the emergency-contact row, four with it.
        var maxCompleted = 3
        // Only an explicit false enables the row. If data is null the comparison is false, so the
        // row is hidden and maxCompleted stays 3.
        if (rm.settingsData.data?.disableECInTheRegistration == false) {
            if (rm.userData.emergencyContact.isFilled()) {
                completed += 1
            }
            requireView().findViewById<AccountSetupItemView>(R.id.buttonAddEmergencyContacts).setCompleted(completed > 3)
            requireView().findViewById<AccountSetupItemView>(R.id.buttonAddEmergencyContacts).setCurrent(completed == 3)
            requireView().findViewById<AccountSetupItemView>(R.id.buttonAddEmergencyContacts).setOnClickListener { v ->
                registrationHelper.addFragment(AddEmergencyContactFragment.newInstance())
            }
            requireView().findViewById<AccountSetupItemView>(R.id.buttonAddEmergencyContacts).visibility = View.VISIBLE
            ++maxCompleted
        } else {
            requireView().findViewById<AccountSetupItemView>(R.id.buttonAddEmergencyContacts).visibility = View.GONE
        }

        // Submit appears only once every counted step is done. With the contact row shown and no
        // contact filled, completed 3 is below 4, so submit stays invisible while the progress
        // view and label read 3/4. At 4/4 the progress view and label are hidden instead.
        requireView().findViewById<Button>(R.id.buttonSubmit).visibility = if (completed < maxCompleted) { View.INVISIBLE } else { View.VISIBLE }
        requireView().findViewById<CompleteView>(R.id.completeView).visibility = if (completed > maxCompleted - 1) { View.INVISIBLE } else { View.VISIBLE }
        requireView().findViewById<TextView>(R.id.completeLabel).visibility = if (completed > maxCompleted - 1) { View.INVISIBLE } else { View.VISIBLE }

        requireView().findViewById<CompleteView>(R.id.completeView).numberOfSteps = maxCompleted
        requireView().findViewById<CompleteView>(R.id.completeView).currentStep = completed
        requireView().findViewById<TextView>(R.id.completeLabel).text =
            "$completed/$maxCompleted " + getString(R.string.reg_account_setup_progress)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AccountSetupItemView>(R.id.buttonPhoneVerified).title = getString(R.string.reg_phone_verified)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonAboutYou).title = getString(R.string.reg_about_you)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonCreatePincode).title = getString(R.string.reg_create_pin_code)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonAddEmergencyContacts).title = getString(R.string.reg_add_emergency_contact)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonPhoneVerified).setCompleted(true)
        requireView().findViewById<AccountSetupItemView>(R.id.buttonPhoneVerified).setCurrent(false)
        reload()
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener { view ->
            val rm = RegistrationManager_.getInstance_(context)
            // Progress is shown before the call, and both callbacks hide it again.
            registrationHelper.showProgress()
            rm.performRegistration(object : RegistrationManager.Callback {
                override fun onSuccess() {
                    registrationHelper.hideProgress()
                    // Show plans screen if enabled
                    if (rm.paymentPlans.size > 0) {
                        // Payment plans open only when plans exist, user payments are explicitly
                        // enabled and skipPayment is 0. The return skips the bio screen below.
                        if (rm.settingsData.data?.enable_user_payments == true) {
                            if (rm.registrationUserData.skipPayment == 0) {
                                registrationHelper.addFragment(PaymentPlansFragment.newInstance())
                                return
                            }
                        }
                    }

                    // otherwise go next
                    registrationHelper.addFragment(BioAboutYouFragment.newInstance())
                }

                override fun onError(error: String?) {
                    // Hiding progress and showing the alert are posted to the UI thread, and
                    // neither runs if activity is null. A null error only hides progress, with no
                    // alert.
                    activity?.runOnUiThread {
                        registrationHelper.hideProgress()
                        if (error != null) {
                            registrationHelper.presentAlert(error)
                        }
                    }
                }
            }, rm.userData)

        }
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AccountSetupFragment {
            return AccountSetupFragment()
        }
    }
}

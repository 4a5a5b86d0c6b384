/*
 * Shows where the SMS code was sent and accepts a 5-character code, either typed into the pin
 * entry view or delivered by a local broadcast of SmsReadBroadcastReceiver.SMS_CODE_ACTION. Both
 * paths end in the pin listener, which sends the code to the registration manager and, on success,
 * pushes the account setup screen. The broadcast receiver is registered when the view is created
 * and unregistered when it is destroyed. A resend link repeats the phone validation request, using
 * the code and number stored by the phone number screen.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.SmsReadBroadcastReceiver
import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2
import com.mm.neopanicguard.neopg.util.AppSignatureHelper

class PhoneNumberVerificationFragment : BaseRegistrationFragment() {

    /**
     * Copies the broadcast's "code" extra into the pin view, then calls the pin listener directly
     * with the view's text. This way an SMS-delivered code goes through the same length check and
     * submission as a typed one. It depends on the listener set in onViewCreated.
     */
    private val smsCodeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).setText(intent?.getStringExtra("code"))
            requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).onPinEnteredListener
                .onPinEntered(requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).text)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_phone_number_verification, container, false)
    }

    /**
     * Clearing the pin lets a fresh code be entered when this screen is reloaded.
     */
    override fun reload() {
        super.reload()
        requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).setText("")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The registration is paired with the unregister call in onDestroyView, so broadcasts
        // reach the receiver only while this view exists.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(smsCodeReceiver, IntentFilter(SmsReadBroadcastReceiver.SMS_CODE_ACTION))

        // Both values were set by the phone number screen before it navigated here, and the resend
        // handler below reuses these captured values.
        val code = RegistrationManager_.getInstance_(context).getUserData().code
        val phone = RegistrationManager_.getInstance_(context).getUserData().phone

        val phoneText = requireView().findViewById<TextView>(R.id.textViewPhone)
        // The label is the string resource followed directly by the code and the number, for
        // example the text then "2782123".
        phoneText.text = getString(R.string.reg_sent_to) + code + phone

        requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView)
            .setOnPinEnteredListener(object : PinEntryEditTextV2.OnPinEnteredListener {
                override fun onPinEntered(str: CharSequence) {
                    // Only a 5-character entry is submitted; text of any other length is ignored.
                    if (str.length == 5) {
                        val inputManager =
                            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // Toggles the soft keyboard's visibility before the verification request
                        // starts.
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                        registrationHelper.showProgress(getString(R.string.reg_verifying))
                        val registrationManager = RegistrationManager_.getInstance_(activity)
                        registrationManager.performSmsCodeValidation(str.toString(), object : RegistrationManager.Callback {
                            override fun onSuccess() {
                                registrationHelper.hideProgress()
                                registrationHelper.addFragment(AccountSetupFragment.newInstance())
                            }

                            override fun onError(error: String?) {
                                activity?.runOnUiThread {
                                    // A rejected code flashes the pin view red; the entered text
                                    // is left in place.
                                    requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).playRed()
                                    registrationHelper.hideProgress()
                                    error?.let {
                                        registrationHelper.presentAlert(it)
                                    }
                                }
                            }
                        })
                    }
                }
            })
        // Asks for a new code for the same number, using the first app signature. Success only
        // hides the progress indicator and stays on this screen, where the still-registered
        // receiver can take the new code.
        requireView().findViewById<TextView>(R.id.textViewResendSmsCode).setOnClickListener {
            registrationHelper.showProgress()
            val signatures = AppSignatureHelper(requireContext()).getAppSignatures()
            RegistrationManager_.getInstance_(context).performPhoneNumberValidation("$code$phone", signatures.first(),
                object : RegistrationManager.Callback {
                    override fun onSuccess() {
                        registrationHelper.hideProgress()
                    }

                    override fun onError(error: String?) {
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

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made in onViewCreated.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(smsCodeReceiver)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PhoneNumberVerificationFragment = PhoneNumberVerificationFragment()
    }
}

/*
 * Collects a phone number or an email address for a forgotten-credential request and sends it
 * through RegistrationManager_.performForgotRequest. The ForgottenType passed to newInstance as an
 * int is restored in onCreate. It sets up the form in onViewCreated and is sent with the request
 * as its code. On submit, an empty field, or a non-email entry for Password, makes
 * registrationHelper.playRed flash the field, and phone entries get a leading "+". Success pushes
 * ResetLinkSentFragment, and an error message shows for two seconds through playError.
 */
package com.mm.neopanicguard.neopg.registrationv2.login.fragments

import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment

class ForgottenFragment : BaseRegistrationFragment() {

    /**
     * Stays Email when the fragment has no arguments.
     */
    private var paramType: ForgottenType = ForgottenType.Email

    companion object {
        @JvmStatic
        fun newInstance(forgotType: Int): ForgottenFragment {
            val fragment = ForgottenFragment()

            val args = Bundle()
            args.putInt("paramType", forgotType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt gives 0 for a missing key, and fromInt throws for any value that is not 1, 2
            // or 3.
            paramType = ForgottenType.fromInt(it.getInt("paramType"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forgotten, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when (paramType) {
            // Forgetting the email means the user identifies by phone, so the field takes phone
            // input.
            ForgottenType.Email -> {
                requireView().findViewById<EditText>(R.id.editText).inputType = EditorInfo.TYPE_CLASS_PHONE
                requireView().findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.reg_forgotten_email_address)
                requireView().findViewById<TextView>(R.id.textViewHint).text = getString(R.string.reg_enter_your_phone_number)
            }
            ForgottenType.Password -> {
                // A password reset is requested by email address.
                requireView().findViewById<EditText>(R.id.editText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                requireView().findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.reg_forgotten_password)
                requireView().findViewById<TextView>(R.id.textViewHint).text = getString(R.string.reg_enter_your_email_address)
            }
            ForgottenType.Pin -> {
                requireView().findViewById<EditText>(R.id.editText).inputType = EditorInfo.TYPE_CLASS_PHONE
                requireView().findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.reg_forgotten_pin)
                requireView().findViewById<TextView>(R.id.textViewHint).text = getString(R.string.reg_enter_your_phone_number)
            }
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            val editText = requireView().findViewById<EditText>(R.id.editText)
            // Checked first, so the email check below never sees empty text.
            if (editText.text.isEmpty()) {
                registrationHelper.playRed(editText)
            } else {
                val emailPattern = Patterns.EMAIL_ADDRESS
                if (paramType == ForgottenType.Password) {
                    // matches() requires the whole text to fit the pattern, not only part of it.
                    if (!emailPattern.matcher(editText.text.toString()).matches()) {
                        registrationHelper.playRed(editText)
                        return@setOnClickListener
                    }
                } else {
                    // Phone numbers are sent with a leading "+"
                    if (!editText.text.startsWith("+")) {
                        // The field itself is rewritten, so "441234567890" becomes "+441234567890"
                        // both on screen and in the request below.
                        editText.setText("+${editText.text}")
                    }
                }


                // Shown before the request; both callbacks hide it again.
                registrationHelper.showProgress()

                val manager = RegistrationManager_.getInstance_(context)
                // The type is sent as its code: 1 for Email, 2 for Password, 3 for Pin.
                manager.performForgotRequest(editText.text.toString(), paramType.value, object: RegistrationManager.Callback {

                    override fun onSuccess() {
                        registrationHelper.hideProgress()
                        // Pushes the confirmation screen onto the registration flow.
                        registrationHelper.addFragment(ResetLinkSentFragment.newInstance())
                    }

                    override fun onError(msg: String?) {
                        registrationHelper.hideProgress()
                        // The error text is set on the UI thread. A null message only hides the
                        // progress and shows nothing.
                        requireActivity().runOnUiThread {
                            if (msg != null) {
                                playError(msg)
                            }
                        }
                    }
                })

            }
        }

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }

    /**
     * Each call schedules its own hide, so an earlier timer can hide a later message before its
     * two seconds have passed.
     */
    fun playError(error: String) {
        requireView().findViewById<TextView>(R.id.textViewError).text = error
        requireView().findViewById<TextView>(R.id.textViewError).visibility = View.VISIBLE
        Handler().postDelayed({
            // Safe calls because the fragment's view may be gone two seconds later.
            view?.findViewById<TextView>(R.id.textViewError)?.visibility = View.INVISIBLE
        }, 2000)
    }

}

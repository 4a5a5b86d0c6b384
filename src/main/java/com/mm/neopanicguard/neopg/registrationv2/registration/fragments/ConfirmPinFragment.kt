/*
 * Shows the second PIN screen, which accepts the PIN only when it matches the one passed in its
 * arguments. newInstance packs the PIN and the update flag into the arguments, and onCreate reads
 * them back before the view exists. On a match, update mode sends the PIN to the server and copies
 * it into the Session login data before finishing the activity. Otherwise the PIN goes into the
 * registration user data and the fragment removes itself.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.springframework.util.LinkedMultiValueMap

/**
 * Argument key used only inside this file, since CreatePinFragment hands over the PIN through
 * newInstance.
 */
private const val ARG_PARAM_PIN = "paramPin"
/**
 * Internal so that CreatePinFragment can read the same update flag from its own arguments.
 */
internal const val ARG_PARAM_UPDATE = "paramUpdateMode"

class ConfirmPinFragment : BaseRegistrationFragment() {
    /**
     * Set only in onCreate; if the fragment has no arguments, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paramPin: String
    var paramUpdateMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the PIN key is absent; newInstance always puts it.
            paramPin = it.getString(ARG_PARAM_PIN)!!
            paramUpdateMode = it.getBoolean(ARG_PARAM_UPDATE, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_confirm_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // The check is exact string equality, so "1243" entered against "1234" fails and the
            // entry flashes red.
            if (requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).text.toString() != paramPin) {
                requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).playRed()
                return@setOnClickListener
            }
            if (paramUpdateMode) {
                val params = LinkedMultiValueMap<String, String>()
                params.add("pin", paramPin)
                registrationHelper.showProgress()
                // The coroutine is not tied to the fragment's lifecycle, and requireContext()
                // throws IllegalStateException if the fragment is detached by the time it runs.
                GlobalScope.launch {
                    val rsp = RegistrationManager_.getInstance_(requireContext()).apiAction.updateUserProfile(params)
                    if (rsp.isSuccess) {
                        // The login response is read, changed and assigned back so that the
                        // Session holds the new PIN the server accepted.
                        val loginResponse = Session.getInstance().loginResponse
                        loginResponse.loginData.pin = paramPin
                        Session.getInstance().loginResponse = loginResponse
                        activity?.finish()
                    } else {
                        registrationHelper.hideProgress()
                        registrationHelper.presentAlert(rsp.flatError())
                    }
                }
            } else {
                // No network call in this mode; the PIN is kept on the registration manager's user
                // data.
                RegistrationManager_.getInstance_(context).userData.pin = paramPin
                registrationHelper.removeFragment(this)
            }
        }

        requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).setOnPinEnteredListener { str ->
            if (str.length == 4) {
                // Fires once the fourth digit is entered; toggleSoftInput flips the keyboard's
                // current visibility rather than forcing one state.
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(pin: String, updateMode: Boolean) =
            ConfirmPinFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM_PIN, pin)
                    putBoolean(ARG_PARAM_UPDATE, updateMode)
                }
            }
    }
}

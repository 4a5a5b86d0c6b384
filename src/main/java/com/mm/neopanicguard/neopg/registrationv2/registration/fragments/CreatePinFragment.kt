/*
 * Shows the first PIN screen, which collects a four-digit PIN and passes it to ConfirmPinFragment
 * along with the update flag. The flag is read from arguments when the view is created and only
 * changes the title here. The confirm screen uses the flag to choose between a server update and
 * local storage.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2

class CreatePinFragment : BaseRegistrationFragment() {
    var updateMode: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the ARG_PARAM_UPDATE key shared with ConfirmPinFragment; a missing key leaves the
        // flag false.
        arguments?.let {
            updateMode = it.getBoolean(ARG_PARAM_UPDATE, false)
        }

        if (arguments != null && updateMode)
            requireView().findViewById<TextView>(R.id.textViewTitle).setText(R.string.update_pin_code)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // Null text gives null != 4, so an empty field is rejected just like a three-digit
            // one.
            if (requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).text?.length != 4) {
                requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).playRed()
                return@setOnClickListener
            }
            // The typed PIN and the mode travel only through the new fragment's arguments.
            registrationHelper.addFragment(ConfirmPinFragment.newInstance(requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).text.toString(), updateMode))
        }

        requireView().findViewById<PinEntryEditTextV2>(R.id.pinEntryView).setOnPinEnteredListener { str ->
            if (str.length == 4) {
                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Toggles the keyboard once four digits are in, hiding it if it is showing.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(updateMode: Boolean = false) =
            CreatePinFragment().apply {
                arguments = Bundle().apply {
                     putBoolean(ARG_PARAM_UPDATE, updateMode)
                }
            }
    }
}

/*
 * Collects one family member's contact details during registration and stores them in
 * RegistrationManager's shared familyMembers list. The slot to edit arrives as a fragment
 * argument: newInstance sets it and onCreate reads it. On submit, the e-mail is checked locally
 * and then passed to performEmailValidation. Only when that call succeeds does validate check the
 * phone and name fields, copy every field into the slot and let the fragment remove itself.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_

class FamilyMemberDetailsFragment : BaseRegistrationFragment() {
    /**
     * Position in RegistrationManager's familyMembers list that this screen edits. It stays 0
     * unless the "paramFamilyMemberIndex" argument is present.
     */
    var familyMemberIndex = 0

    /**
     * FamilyMembersFragment sets this to itself when it opens this screen.
     */
    var membersFragment: FamilyMembersFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, so a fragment built without newInstance
            // edits the first slot.
            familyMemberIndex = it.getInt("paramFamilyMemberIndex")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_register_family_member_details_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The e-mail is the only field checked before the remote call. Phone and names are
                // checked afterwards in validate, so an empty name is reported only after the
                // e-mail has passed validation.
                val email = requireView().findViewById<EditText>(R.id.editTextEmailAddress).getText()
                if (email.isEmpty()) {
                    registrationHelper.presentAlert("Email can't be empty")
                } else if (!validEmail(email.toString())) {
                    registrationHelper.presentAlert("Invalid email")
                } else {
                    // The progress indicator stays visible until one of the two callbacks hides
                    // it.
                    registrationHelper.showProgress()

                    RegistrationManager_.getInstance_(activity).performEmailValidation(email.toString(), object : RegistrationManager.Callback {
                        override fun onSuccess() {
                            registrationHelper.hideProgress()
                            // If validate fails, it has already shown its own alert, so the
                            // fragment stays open for the user to correct the field.
                            if (validate()) requireActivity().runOnUiThread(object : Runnable {
                                override fun run() {
                                    registrationHelper.removeFragment(this@FamilyMemberDetailsFragment)
                                }
                            })
                        }

                        override fun onError(error: String) {
                            // The error path switches to the UI thread before hiding progress and
                            // showing the returned message.
                            requireActivity().runOnUiThread(object : Runnable {
                                override fun run() {
                                    registrationHelper.hideProgress()
                                    registrationHelper.presentAlert(error)
                                }
                            })
                        }
                    })
                }
            }
        })

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireActivity().onBackPressed()
            }
        })

        // Keyboard types: digits for the phone, capitalized words for names, e-mail layout for the address
        requireView().findViewById<EditText>(R.id.editTextPhone).inputType = InputType.TYPE_CLASS_NUMBER
        requireView().findViewById<EditText>(R.id.editTextFirstName).inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        requireView().findViewById<EditText>(R.id.editTextLastName).inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        requireView().findViewById<EditText>(R.id.editTextEmailAddress).inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    /**
     * Checks phone, first name and last name in that order, alerting and returning false at the
     * first empty one. No slot field is written unless all three are non-empty. On success it
     * overwrites every field of the entry at familyMemberIndex, and get throws if that index is
     * outside the list.
     */
    fun validate(): Boolean {
        val phone = requireView().findViewById<EditText>(R.id.editTextPhone).getText()
        if (phone.isEmpty()) {
            registrationHelper.presentAlert("Phone number can't be empty")
            return false
        }

        val firstName = requireView().findViewById<EditText>(R.id.editTextFirstName).getText()
        if (firstName.isEmpty()) {
            registrationHelper.presentAlert("First name can't be empty")
            return false
        }

        val lastName = requireView().findViewById<EditText>(R.id.editTextLastName).getText()
        if (lastName.isEmpty()) {
            registrationHelper.presentAlert("Last name can't be empty")
            return false
        }

        val familyMember = RegistrationManager_.getInstance_(activity).familyMembers.get(familyMemberIndex)

        familyMember.firstName = requireView().findViewById<EditText>(R.id.editTextFirstName).getText().toString()
        familyMember.lastName = requireView().findViewById<EditText>(R.id.editTextLastName).getText().toString()
        // The country code is not entered on this screen; it is copied from the registering user's
        // data.
        familyMember.countryCode = RegistrationManager_.getInstance_(context).userData.code
        familyMember.email = requireView().findViewById<EditText>(R.id.editTextEmailAddress).getText().toString()
        familyMember.phoneNumber = requireView().findViewById<EditText>(R.id.editTextPhone).getText().toString()

        RegistrationManager_.getInstance_(activity).familyMembers

        return true
    }

    /**
     * The whole string must match the platform e-mail pattern, not just a part of it.
     */
    fun validEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    companion object {
        @JvmStatic
        fun newInstance(familyMemberIndex: Int): FamilyMemberDetailsFragment {
            val fragment = FamilyMemberDetailsFragment()
            val args = Bundle()
            args.putInt("paramFamilyMemberIndex", familyMemberIndex)
            fragment.setArguments(args)
            return fragment
        }
    }
}

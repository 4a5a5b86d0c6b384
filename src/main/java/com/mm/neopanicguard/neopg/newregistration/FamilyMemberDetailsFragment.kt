/*
 * Collects a family member's phone number, first name, last name and email on a registration
 * screen, reading each value from the inner editText of a RegistrationTextInputView. Pressing Next
 * first checks the email locally, then shows progress and passes the email to
 * RegistrationManager_.performEmailValidation. Only when that call succeeds does validate() check
 * the other three fields and copy all four values into the manager's selected family member, after
 * which the screen navigates back. onViewCreated only wires the two buttons and sets the keyboard
 * type of each field.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatEditText

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.views.RegistrationTextInputView

class FamilyMemberDetailsFragment : BaseRegistrationFragment() {

    var membersFragment: FamilyMembersFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_family_member_details,
                                container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The checks run in a fixed order: empty email, then email pattern, then the manager's
        // email validation, then the other fields. Any failure shows an alert and leaves the
        // screen open.
        view.findViewById<Button>(R.id.buttonNext).setOnClickListener(
                object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        val editText = requireView().findViewById<RegistrationTextInputView>(R.id.emailViewRegister)
                        val editTextView = editText.findViewById<AppCompatEditText>(R.id.editText)
                        val text = editTextView.text!!
                        // The empty check comes before the pattern check so that a blank field
                        // gets its own message rather than "Invalid email".
                        if (text.isEmpty()) {
                            registrationHelper.presentAlert("Email can't be empty")
                            return
                        }
                        if (!validEmail(text.toString())) {
                            registrationHelper.presentAlert("Invalid email")
                            return
                        }
                        // Progress is shown before the manager call, and both callbacks hide it,
                        // so the indicator is cleared on success and on error alike.
                        registrationHelper.showProgress()
                        RegistrationManager_.getInstance_(activity).performEmailValidation(
                                text.toString(), object : RegistrationManager.Callback {
                            override fun onSuccess() {
                                registrationHelper.hideProgress()
                                // If validate() fails, it has already shown its own alert and
                                // nothing is saved, so the user stays on this screen after a
                                // successful email check.
                                if(validate()) {
                                    // Back navigation is posted to the UI thread so it runs there
                                    // whatever thread the callback arrives on.
                                    activity!!.runOnUiThread { activity!!.onBackPressed() }
                                }
                            }

                            override fun onError(error: String) {
                                registrationHelper.hideProgress()
                                registrationHelper.presentAlert(error)
                            }

                        })
                    }
                }
        )

        view.findViewById<Button>(R.id.buttonBack).setOnClickListener(
                object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        requireActivity().onBackPressed()
                    }
                }
        )

        // Sets the keyboard for each field: a number pad for the phone, word capitalisation for
        // the names, and an email layout for the email.
        val phoneView = requireView().findViewById<RegistrationTextInputView>(R.id.phoneNumberView)
        val phoneInput = phoneView.findViewById<AppCompatEditText>(R.id.editText)
        phoneInput.inputType = InputType.TYPE_CLASS_NUMBER

        val firstNameView = requireView().findViewById<RegistrationTextInputView>(R.id.firstNameViewRegister)
        val firstNameInput = firstNameView.findViewById<AppCompatEditText>(R.id.editText)
        firstNameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

        val lastNameView = requireView().findViewById<RegistrationTextInputView>(R.id.lastNameViewRegister)
        val lastNameInput = lastNameView.findViewById<AppCompatEditText>(R.id.editText)
        lastNameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

        val emailView = requireView().findViewById<RegistrationTextInputView>(R.id.emailViewRegister)
        val emailInput = emailView.findViewById<AppCompatEditText>(R.id.editText)
        emailInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    /**
     * Checks the phone number, then the first name, then the last name, and stops at the first
     * empty one with an alert. Email is not checked here. For example, if the phone is filled and
     * the first name is blank, the function alerts "First name can't be empty", returns false and
     * assigns nothing.
     */
    fun validate(): Boolean {
        val phoneView = requireView().findViewById<RegistrationTextInputView>(R.id.phoneNumberView)
        val phoneInput = phoneView.findViewById<AppCompatEditText>(R.id.editText)
        val phoneText = phoneInput.text!!
        if (phoneText.isEmpty()) {
            registrationHelper.presentAlert("Phone number can't be empty")
            return false
        }

        val firstNameView = requireView().findViewById<RegistrationTextInputView>(R.id.firstNameViewRegister)
        val firstNameInput = firstNameView.findViewById<AppCompatEditText>(R.id.editText)
        val firstNameText = firstNameInput.text!!
        if (firstNameText.isEmpty()) {
            registrationHelper.presentAlert("First name can't be empty")
            return false
        }

        val lastNameView = requireView().findViewById<RegistrationTextInputView>(R.id.lastNameViewRegister)
        val lastNameInput = lastNameView.findViewById<AppCompatEditText>(R.id.editText)
        val lastNameText = lastNameInput.text!!
        if (lastNameText.isEmpty()) {
            registrationHelper.presentAlert("Last name can't be empty")
            return false
        }

        // All four values are assigned directly to the object the manager returns, and only after
        // every check has passed.
        val familyMember = RegistrationManager_.getInstance_(activity).selectedFamilyMember

        val firstNameView2 = requireView().findViewById<RegistrationTextInputView>(R.id.firstNameViewRegister)
        // Each value is read again through a new view lookup, and toString captures the text as it
        // is at this moment.
        familyMember.firstName = firstNameView2.findViewById<AppCompatEditText>(R.id.editText).text.toString()

        val lastNameView2 = requireView().findViewById<RegistrationTextInputView>(R.id.lastNameViewRegister)
        familyMember.lastName = lastNameView2.findViewById<AppCompatEditText>(R.id.editText).text.toString()

        val emailView2 = requireView().findViewById<RegistrationTextInputView>(R.id.emailViewRegister)
        familyMember.email = emailView2.findViewById<AppCompatEditText>(R.id.editText).text.toString()

        val phoneView2 = requireView().findViewById<RegistrationTextInputView>(R.id.phoneNumberView)
        familyMember.phoneNumber = phoneView2.findViewById<AppCompatEditText>(R.id.editText).text.toString()
        return true;
    }

    fun validEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    companion object {

        /**
         * Builds the fragment without an arguments bundle.
         */
        @JvmStatic
        fun newInstance() : FamilyMemberDetailsFragment =
                FamilyMemberDetailsFragment()
    }
}

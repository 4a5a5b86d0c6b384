/*
 * Lets the user set a new password. On submit, the entry is checked by a validator chain, then
 * compared with the confirmation field, then sent to the profile-update API on a coroutine. On
 * success the password is also stored in local Storage and the host activity is finished. On
 * failure the progress indicator is hidden and the server's flattened error is shown as an alert.
 */
package com.mm.neopanicguard.neopg.registrationv2.updatelogindetails.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse
import com.mm.neopanicguard.neopg.registration.validator.NonEmptyValidator
import com.mm.neopanicguard.neopg.registration.validator.PasswordValidator
import com.mm.neopanicguard.neopg.registration.validator.ValidatorsComposer
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.springframework.util.LinkedMultiValueMap

class UpdatePasswordFragment : BaseRegistrationFragment() {

    /**
     * Set in onCreateView; the submit handler force-unwraps it, so it relies on onCreateView
     * having run before any click.
     */
    private var passwordComposer: ValidatorsComposer<String>? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The non-empty validator is passed first and the password-rules validator second; the
        // composer supplies both the isValid result and the errorMessage shown on failure.
        passwordComposer = ValidatorsComposer(
                NonEmptyValidator(resources),
                PasswordValidator(inflater.context.resources)
        )
        return inflater.inflate(R.layout.fragment_update_password_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // Validation runs before the match check, so an invalid password reports the
            // validator's message even when the confirmation also differs.
            val isPasswordValid: Boolean = passwordComposer!!.isValid(requireView().findViewById<EditText>(R.id.editTextPassword)!!.text.toString())
            if (!isPasswordValid) {
                registrationHelper.presentAlert(passwordComposer!!.errorMessage)
                return@setOnClickListener
            }
            // An exact string comparison with no trimming, so case or trailing spaces make the
            // fields mismatch.
            val isPasswordMatch: Boolean = requireView().findViewById<EditText>(R.id.editTextPassword).text.toString() == requireView().findViewById<EditText>(R.id.editTextConfirmPassword).text.toString()
            if (!isPasswordMatch) {
                registrationHelper.presentAlert(getString(R.string.password_field_error_match))
                return@setOnClickListener
            }
            // The request body is a multi-value map carrying a single "password" entry.
            val map = LinkedMultiValueMap<String, String>()
            map.add("password", requireView().findViewById<EditText>(R.id.editTextPassword)!!.text.toString())
            registrationHelper.showProgress()
            // Context, activity and password are captured before launching because requireContext
            // and requireActivity throw once the fragment is detached, and the coroutine may
            // finish after that.
            val hostContext = requireContext()
            val hostActivity = requireActivity()
            val password = requireView().findViewById<EditText>(R.id.editTextPassword)!!.text.toString()
            // GlobalScope is not tied to the fragment's lifecycle, and with no dispatcher given
            // the block runs on Dispatchers.Default.
            GlobalScope.launch {
                val response: DefaultJsonResponse = RegistrationManager_.getInstance_(hostContext).apiAction.updateUserProfile(map)
                // The local Storage copy is updated only after the server reports success;
                // finishing the activity then closes the whole flow, not just this fragment.
                if (response.isSuccess) {
                    Storage.getInstance(hostActivity).setPass(password)
                    hostActivity.finish()
                } else {
                    // On failure the user stays on this screen with both fields still filled in,
                    // so they can retry.
                    registrationHelper.hideProgress()
                    registrationHelper.presentAlert(response.flatError())
                }
            }
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(): UpdatePasswordFragment {
            return UpdatePasswordFragment()
        }
    }
}

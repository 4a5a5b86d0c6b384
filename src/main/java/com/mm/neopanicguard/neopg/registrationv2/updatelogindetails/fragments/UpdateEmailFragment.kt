/*
 * Lets the user change the account email. When its view is created it loads the current profile
 * and pre-fills the email field. Submitting validates the address, sends it to the server, saves
 * it as the stored login on success and closes the host activity. Both network calls run in
 * GlobalScope coroutines, with the registration helper showing progress before each call and
 * hiding it or showing an error after.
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
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.registration.UserProfileResponse
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.util.EmailValidation
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.springframework.util.LinkedMultiValueMap

class UpdateEmailFragment : BaseRegistrationFragment() {
    companion object {
        @JvmStatic
        fun newInstance(): UpdateEmailFragment {
            return UpdateEmailFragment()
        }
    }

    /**
     * Stays null until loadProfile's request returns, and holds the last response after that.
     */
    var profile: UserProfileResponse? = null

    /**
     * Built lazily on first use, from loadProfile, so requireContext runs while the fragment is
     * attached.
     */
    private val serverApiAction: ServerApiAction by lazy {
        val action = ServerApiAction_(requireContext())
        action.setRootUrl(RootUrlUtils(requireContext()).rootUrl)
        action
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_update_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            getRegistrationHelper().onBack(this)
        }
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // A new map is built for each tap, so values from earlier submits never carry over.
            val parameterMap = LinkedMultiValueMap<String, String>()

            // An invalid address shows an alert and returns before progress is shown or any
            // request is sent.
            if(!EmailValidation.isValidEmail(requireView().findViewById<EditText>(R.id.editEmail).text.toString())){
                getRegistrationHelper().presentAlert(getString(R.string.error_invalid_email))
                return@setOnClickListener
            }
            val email = requireView().findViewById<EditText>(R.id.editEmail).text.toString()
            parameterMap.add("email", email)
            // Captured on the UI thread so the coroutine can use the activity without
            // requireActivity, which throws once the fragment is detached.
            val hostActivity = requireActivity()

            getRegistrationHelper().showProgress()

            GlobalScope.launch {
                // The update goes through RegistrationManager_'s apiAction, not the
                // serverApiAction used to load the profile.
                val result = RegistrationManager_.getInstance_(hostActivity).apiAction.updateUserProfile(parameterMap)

                if (result.isSuccess) {
                    // The stored login changes only after the server accepts the update, using the
                    // submitted address; the activity then closes.
                    Storage.getInstance(hostActivity)
                        .setLogin(email)
                    hostActivity.finish()
                } else {
                    // On failure the screen stays open, so the user can correct the address and
                    // submit again.
                    getRegistrationHelper().hideProgress()
                    getRegistrationHelper().presentAlert(result.flatError())
                }

            }
        }

        loadProfile()
    }

    private fun loadProfile() {
        getRegistrationHelper().showProgress()
        GlobalScope.launch {
            try {
                profile = serverApiAction.userProfile()
                getRegistrationHelper().hideProgress()
                // A null profile also takes this branch; the let below then skips it, and the
                // field stays empty.
                if(profile == null || profile!!.isSuccess) {
                    // The coroutine runs off the main thread, so the EditText is changed on the UI
                    // thread, and view?. skips this if the view is already gone.
                    activity?.runOnUiThread {
                        profile?.let {
                            view?.findViewById<EditText>(R.id.editEmail)?.setText(it.email)
                        }
                    }
                } else {
                    getRegistrationHelper().presentAlert(profile!!.flatError())
                }
            } catch (ex: Exception) {
                // Failures from the request or from the helper calls all end up here and show the
                // exception's message.
                getRegistrationHelper().presentAlert(ex.localizedMessage)
            }

            // Runs on every path, including after an exception, so the progress indicator never
            // stays up.
            getRegistrationHelper().hideProgress()
        }
    }
}

/*
 * Collects a text report plus follow-up and anonymous switches and posts them as form fields
 * through ServerApiAction.addReview, showing the registration progress indicator meanwhile. The
 * API client is built lazily with the root URL from RootUrlUtils. A failed response shows its
 * flattened error in an alert, while a successful or null response closes the activity. Back pops
 * this fragment.
 */
package com.mm.neopanicguard.neopg.registrationv2.rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.springframework.util.LinkedMultiValueMap

class RateSubmitReportFragment : BaseRegistrationFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_rate_submit_report, container, false)
    }

    /**
     * It is lazy, so requireContext runs only on first use in the submit handler, after the
     * fragment is attached.
     */
    val serverApiAction: ServerApiAction by lazy {
        ServerApiAction_(requireContext()).also { it.rootUrl = RootUrlUtils(requireContext()).rootUrl }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        requireView().findViewById<Button>(R.id.buttonProceed).setOnClickListener {
            registrationHelper.showProgress()

            GlobalScope.launch {
                try {
                    val multiValueMap = LinkedMultiValueMap<String, String>()

                    // Rate is always sent as "0", and each switch maps to "1" when checked or "0"
                    // otherwise.
                    multiValueMap.add("rate", "0")
                    multiValueMap.add("text", requireView().findViewById<EditText>(R.id.rateEditText).text.toString())
                    multiValueMap.add("like_follow_up", if (requireView().findViewById<Switch>(R.id.followUpSwitch).isChecked) "1" else "0")
                    multiValueMap.add("anonymously", if (requireView().findViewById<Switch>(R.id.anonymousSwitch).isChecked) "1" else "0")
                    val response = serverApiAction.addReview(multiValueMap)

                    registrationHelper.hideProgress()

                    if (response != null && !response.isSuccess) {
                        registrationHelper.presentAlert(response.flatError())
                    } else {
                        requireActivity().finish()
                    }
                } catch (e: Exception) {
                    // Any exception from reading the views or from the request ends here, with its
                    // message shown in an alert instead of closing.
                    registrationHelper.presentAlert(e.localizedMessage)
                }
                // This runs on the UI thread after both the success and failure paths, so the
                // progress indicator is hidden even when an exception skipped the earlier call.
                activity?.runOnUiThread { registrationHelper.hideProgress() }
            }
        }
    }
}

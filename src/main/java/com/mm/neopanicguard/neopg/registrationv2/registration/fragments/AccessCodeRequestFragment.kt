/*
 * Registration screen that asks whether the user already has an access code, using a two-tab
 * yes/no TabLayout. On the yes tab (position 0), submit sends the entered code to
 * RegistrationManager_ for validation, then loads app settings, then moves on to
 * AccessCodeAcceptedFragment. On the no tab (position 1), the skipCodeForRegistration setting
 * decides between phone-number registration and opening LoginActivity. Navigation, progress and
 * alerts all go through registrationHelper from the base class. Click listeners are set first and
 * setupTabs runs last, which builds the tabs and applies the first tab's state.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.login.LoginActivity

class AccessCodeRequestFragment : BaseRegistrationFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_access_code_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // Positions follow the order in setupTabs: 0 is the yes tab and 1 is the no tab.
            val tabPosition = requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
            if (tabPosition == 1) {
                val data = RegistrationManager_.getInstance_(requireContext()).settingsData.data
                // Comparing with true treats missing settings data or a null flag as false, so
                // that case opens LoginActivity.
                if (data?.skipCodeForRegistration == true) {
                    registrationHelper.addFragment(PhoneNumberRequestFragment.newInstance())
                } else {
                    requireActivity().startActivity(Intent(activity, LoginActivity::class.java))
                }
            } else {
                // Only a null text skips validation. An empty field is still sent as an empty
                // code.
                requireView().findViewById<EditText>(R.id.pinEntryView).text?.let { code ->
                    registrationHelper.showProgress(getString(R.string.reg_checking_code))
                    RegistrationManager_.getInstance_(activity)
                        .performActivationCodeValidation(code.toString(),
                            object : RegistrationManager.Callback {
                                override fun onSuccess() {
                                    // Progress is hidden before the settings request starts, so
                                    // the settings step shows no spinner.
                                    registrationHelper.hideProgress()
                                    // Settings are loaded only after the code is accepted. The
                                    // next fragment is added only if this second call also
                                    // succeeds.
                                    RegistrationManager_.getInstance_(activity)
                                        .getAppSettings(object : RegistrationManager.Callback {
                                            override fun onSuccess() {
                                                registrationHelper.addFragment(AccessCodeAcceptedFragment.newInstance())
                                            }

                                            override fun onError(status: String?) {
                                                status?.let {
                                                    registrationHelper.presentAlert(it)
                                                }
                                            }
                                        })
                                }
                                override fun onError(status: String?) {
                                    // This error path switches to the UI thread before touching
                                    // views; the success path above does not.
                                    activity?.runOnUiThread {
                                        registrationHelper.hideProgress();
                                        status?.let {
                                            registrationHelper.presentAlert(it)
                                        }
                                    }
                                }
                            })
                }
            }
        }
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            // Passes this fragment so the helper knows which screen to go back from.
            registrationHelper.onBack(this)
        }

        setupTabs()
    }

    private fun setupTabs() {
        // Adds two tabs, 0 labelled yes and 1 labelled no. The position checks in this class rely
        // on this order.
        for (i in 0..1) {
            val tab  = requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
            tab.text = getText(if (i == 0) R.string.yes else R.string.no)
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
        }
        // Leave a gap between the two tabs
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            // The TabLayout's first child is the strip that holds the tab views, so child i is the
            // view of tab i.
            val tab = (requireView().findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(i)
            val p = tab.layoutParams as ViewGroup.MarginLayoutParams
            // Tab 0 gets margins (0, 0, 25, 0) and tab 1 gets (25, 0, 0, 0). The two inner margins
            // add up to a 50 pixel gap with no outer margin.
            p.setMargins(if (i == 0) 0 else 25, 0, if (i == 1) 0 else 25, 0)
            tab.requestLayout()
        }
        val selectedTabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
                requireView().findViewById<Button>(R.id.buttonSubmit).setText(if (position == 0) {
                    R.string.reg_submit_code
                } else {
                    val data = RegistrationManager_.getInstance_(requireContext()).settingsData.data
                    // Uses the same setting check as the submit handler, so the button label
                    // matches what submit will do.
                    if (data?.skipCodeForRegistration == true) R.string.register else R.string.log_in
                })
                requireView().findViewById<TextView>(R.id.textViewHint).visibility = if (position == 0) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
                val data = RegistrationManager_.getInstance_(requireContext()).settingsData.data
                // The hint text is replaced only when the flag is true; otherwise the layout's own
                // text stays.
                if (data?.skipCodeForRegistration == true) {
                    requireView().findViewById<TextView>(R.id.textViewHint).text = getString(R.string.reg_access_code_skip_text)
                }
                requireView().findViewById<EditText>(R.id.pinEntryView).visibility = if (position == 1) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(selectedTabListener)
        // The listener is attached after the tabs are added, so it did not run for the first
        // selection. Calling it by hand applies tab 0's label and visibility state. Tab 0 exists
        // because the loop above added two tabs.
        selectedTabListener.onTabSelected(requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!)
    }

    companion object {

        @JvmStatic
        fun newInstance(): AccessCodeRequestFragment {
            return AccessCodeRequestFragment()
        }
    }
}

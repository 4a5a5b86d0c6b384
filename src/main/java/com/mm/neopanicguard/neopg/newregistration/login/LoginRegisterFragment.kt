/*
 * Hosts the login and register screen of the registration flow. newInstance stores the register
 * flag in the arguments under the "register" key, and onCreate reads it back from that same key,
 * so the two must stay in step. The view holds a tab layout and a sign-up button, and the button
 * moves the flow on to the first registration step only while the second tab is selected.
 * PagerCustomAdapter maps the two tab positions to the login and register pages and their titles.
 */
package com.mm.neopanicguard.neopg.newregistration.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.newregistration.RegisterStep1Fragment
import java.security.InvalidParameterException

class LoginRegisterFragment : BaseRegistrationFragment() {

    private var pagerAdapter: PagerCustomAdapter? = null
    /**
     * Stays null when the fragment is created without arguments, for example when it is not built
     * through newInstance.
     */
    private var registerMode: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            registerMode = it.getBoolean("register")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pagerAdapter = PagerCustomAdapter(childFragmentManager)

        requireView().findViewById<Button>(R.id.buttonSignUp).setOnClickListener {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
            // Tab 1 is the register page in PagerCustomAdapter's order, so on the login tab the
            // click does nothing.
            if (tabLayout.selectedTabPosition == 1) {
                // registrationHelper comes from BaseRegistrationFragment and pushes the next step
                // into the flow.
                registrationHelper.addFragment(RegisterStep1Fragment.newInstance())
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(registerMode: Boolean) =
            LoginRegisterFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("register", registerMode)
                }
            }
    }

    class PagerCustomAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        /**
         * getCount returns 2, so a pager asks only for positions 0 and 1. The exception is reached
         * only by a direct call with another position.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> LoginPageFragment()
                1 -> RegisterPageFragment()
                else -> throw InvalidParameterException()
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                // Titles are read through Session.context because the adapter is given only a
                // FragmentManager and holds no context of its own.
                0 -> Session.context.getString(R.string.login)
                1 -> Session.context.getString(R.string.register_view_header)
                else -> super.getPageTitle(position)
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }
}

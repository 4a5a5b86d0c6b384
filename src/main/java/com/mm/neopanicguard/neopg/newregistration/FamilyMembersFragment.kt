/*
 * Shows the family-member step of registration: a list of member slots held by the
 * RegistrationManager_ singleton, a package image and a title sized by that list, and a Next
 * button whose role depends on whether any member is named yet. Members with a non-empty first
 * name count as ready and are listed first, and the rest are open slots. Tapping a row, or tapping
 * Next when no member is ready, stores a member as the manager's selectedFamilyMember and pushes
 * FamilyMemberDetailsFragment with a reference back to this fragment. When members are ready, Next
 * sends them through performAddFamilyMembers and then leaves registration via goToLogin.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.util.Utils

class FamilyMembersFragment : BaseRegistrationFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = com.mm.neopanicguard.neopg.registrationv2.registration.fragments.FamilyMembersFragment()
    }

    /**
     * Created in onViewCreated and null until the view exists.
     */
    var adapter: FamilyMembersAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_family_members, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = FamilyMembersAdapter(activity!!)
        val list = requireView().findViewById<ListView>(R.id.listFamilyMembers)
        list.adapter = adapter
        // Two or more entries in the manager's list pick the family package image; one or none
        // pick the individual one.
        requireView().findViewById<ImageView>(R.id.imageViewPackage).setImageResource(if (RegistrationManager_.getInstance_(activity as Context).familyMembers.size > 1) R.drawable.family_package else R.drawable.individual_package)
        // The slot count is the list size minus one, so a list of 4 gives 3 and the title reads
        // "up to three"; any count outside 1 to 6 leaves the number blank.
        val num = when (RegistrationManager_.getInstance_(activity as Context).familyMembers.size - 1) {
            1 -> "one"
            2 -> "two"
            3 -> "three"
            4 -> "four"
            5 -> "five"
            6 -> "six"
            else -> ""
        }
        requireView().findViewById<TextView>(R.id.textViewTitle).text = "You can add up to $num\nfamily members"
        // Split once, when the view is created: the button text and the click handler below use
        // these snapshots, so members named later are not seen until the view is built again.
        val familyMembers =
            RegistrationManager_.getInstance_(activity as Context).familyMembers
        val readyFamilyMembers = arrayListOf<RegistrationManager.FamilyMember>()
        for (i in familyMembers) {
            if (i.firstName.count() > 0) {
                readyFamilyMembers.add(i)
            }
        }
        val nextFamilyMemberToAdd = arrayListOf<RegistrationManager.FamilyMember>()
        for (i in familyMembers) {
            if (i.firstName.count() == 0) {
                nextFamilyMemberToAdd.add(i)
            }
        }
        requireView().findViewById<Button>(R.id.buttonNext).text =
            if (readyFamilyMembers.isNotEmpty()) "Send Invites" else "Add Users"
        requireView().findViewById<Button>(R.id.buttonNext).setOnClickListener {
            if (readyFamilyMembers.count() > 0) {
                // Progress shows before the request and hides on both callbacks; success ends
                // registration through goToLogin, and an error shows its message in an alert.
                registrationHelper.showProgress()
                RegistrationManager_.getInstance_(activity as Context).performAddFamilyMembers(object :
                    RegistrationManager.Callback {
                    override fun onSuccess() {
                        registrationHelper.hideProgress()
                        goToLogin()
                    }

                    override fun onError(error: String) {
                        registrationHelper.hideProgress()
                        registrationHelper.presentAlert(error)
                    }
                })
            } else {
                // With no member ready, Next opens the details page for the first unnamed slot.
                RegistrationManager_.getInstance_(activity as Context).selectedFamilyMember =
                    nextFamilyMemberToAdd[0]
                val fragment = FamilyMemberDetailsFragment.newInstance()
                fragment.membersFragment = this
                registrationHelper.addFragment(fragment)
            }
        }
        requireView().findViewById<Button>(R.id.buttonSkip).setOnClickListener {
            registrationHelper.loginToApp()
        }
    }

    /**
     * Ends registration: when Utils.isHollie(context) is true, the completion page replaces the
     * current one; otherwise the helper opens the login screen.
     */
    fun goToLogin() {
        if (Utils.isHollie(context))
            registrationHelper.replaceFragment(RegistrationCompleteFragment.newInstance())
        else
            registrationHelper.loginToApp()
    }

    /**
     * Every getView call rebuilds its row from the manager's list without reusing convertView, so
     * each row shows the list as it stands when drawn.
     */
    inner class FamilyMembersAdapter : BaseAdapter {

        val context: Context

        constructor(context: Context) : super() {
            this.context = context
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val inflater = LayoutInflater.from(context)
            val familyMembers =
                RegistrationManager_.getInstance_(activity as Context).familyMembers
            val readyFamilyMembers = arrayListOf<RegistrationManager.FamilyMember>()
            for (i in familyMembers) {
                if (i.firstName.count() > 0) {
                    readyFamilyMembers.add(i)
                }
            }
            // Rows below the ready count show a named member; the rest are empty slots.
            val view: View? = if (position >= readyFamilyMembers.size) {
                inflater.inflate(R.layout.fragment_register_family_members_item_empty, parent, false)
            } else {
                val v = inflater.inflate(R.layout.fragment_register_family_members_item_filled, parent, false)
                v.findViewById<TextView>(R.id.textViewName).text =
                    "${readyFamilyMembers[position].firstName} ${readyFamilyMembers[position].lastName}"
                v
            }
            // A click selects the member shown in the row; an empty row selects the matching open slot.
            view?.setOnClickListener {
                // For example, a list of 5 with 2 named entries has 4 rows, and a tap on row 3
                // selects the unnamed entry at index 3 - 2 = 1.
                RegistrationManager_.getInstance_(activity as Context).selectedFamilyMember =
                    if (position < readyFamilyMembers.size) readyFamilyMembers[position]
                    else familyMembers.filter { it.firstName.count() == 0 }[position - readyFamilyMembers.size]
                val fragment = FamilyMemberDetailsFragment.newInstance()
                fragment.membersFragment = this@FamilyMembersFragment
                registrationHelper.addFragment(fragment)
            }
            return view!!
        }

        override fun getItem(position: Int): Any {
            // Indexes the manager's list as stored, not in the named-first order that getView
            // draws.
            return RegistrationManager_.getInstance_(activity as Context).familyMembers[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            // One row fewer than the list holds, the same number used in the title.
            return RegistrationManager_.getInstance_(activity as Context).familyMembers.size - 1
        }
    }
}

/*
 * Shows the registration's family member slots as tappable items with a progress indicator, and
 * submits all of them once at least one is filled. reload derives each item's title and state from
 * RegistrationManager's familyMembers list, which FamilyMemberDetailsFragment writes into. Tapping
 * an item opens that editor for the matching index. Submitting calls performAddFamilyMembers and,
 * on success, copies the user's phone, country code and PIN into Session before logging into the
 * app.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.views.AccountSetupItemView
import com.mm.neopanicguard.neopg.registrationv2.views.CompleteView

class FamilyMembersFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_register_family_members_v2, container, false)
    }

    /**
     * Rebuilds the whole screen from familyMembers on each call, so it reflects edits made in the
     * details screen. It reads views through requireView, so the fragment's view must already
     * exist. The list needs at most four entries, one per item view.
     */
    override fun reload() {
        super.reload()
        val familyMembers = RegistrationManager_.getInstance_(activity).familyMembers
        // Members count as added once they have a first name
        val activeFamilyMembers = ArrayList<RegistrationManager.FamilyMember?>()
        for (element in familyMembers) {
            // A slot counts as filled once its first name is non-empty. Each view is titled from
            // its own slot in familyMembers.
            if (element.firstName.length > 0) activeFamilyMembers.add(element)
        }
        // The progress bar has one step per slot, named or not.
        requireView().findViewById<CompleteView>(R.id.completeView).numberOfSteps = familyMembers.size

        // The four fixed item views map one-to-one to list positions 0 to 3.
        val familyMemberViews = arrayOf(
            requireView().findViewById<AccountSetupItemView>(R.id.familyMemberButton1),
            requireView().findViewById<AccountSetupItemView>(R.id.familyMemberButton2),
            requireView().findViewById<AccountSetupItemView>(R.id.familyMemberButton3),
            requireView().findViewById<AccountSetupItemView>(R.id.familyMemberButton4)
        )

        for (i in familyMembers.indices) {
            familyMemberViews[i].visibility = View.VISIBLE
            // Default title for an unnamed slot; the branch below replaces it when a first name
            // exists.
            familyMemberViews[i].findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.reg_add_user)

            // Views whose slot is named are completed, the view at the count of named members is
            // current, and others are neither. With 4 slots and only slot 0 named: view 0
            // completed, view 1 current, views 2–3 idle.
            if (familyMembers[i].firstName.length > 0) {
                familyMemberViews[i].findViewById<TextView>(R.id.textViewTitle).text =
                    familyMembers[i].firstName + " " + familyMembers[i].lastName
                familyMemberViews[i].setCompleted(true)
                familyMemberViews[i].setCurrent(true)
            } else if (i == activeFamilyMembers.size) {
                familyMemberViews[i].setCompleted(false)
                familyMemberViews[i].setCurrent(true)
            } else {
                familyMemberViews[i].setCompleted(false)
                familyMemberViews[i].setCurrent(false)
                familyMemberViews[i].setCurrent(false)
            }

            val index = i
            familyMemberViews[i].setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Opens the editor for this item's list position. The new fragment writes its
                    // result back into that same list entry.
                    val fragment = FamilyMemberDetailsFragment.newInstance(index)
                    fragment.membersFragment = this@FamilyMembersFragment
                    registrationHelper.addFragment(fragment)
                }
            })

            // The progress bar and label are hidden once every slot is named and shown otherwise.
            // The values depend only on the two counts, so every pass of the loop sets the same
            // result. With one of three slots named, currentStep is 1, the label argument is "1/3"
            // and both stay visible.
            requireView().findViewById<CompleteView>(R.id.completeView).visibility =
                if (activeFamilyMembers.size == familyMembers.size) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.completeLabel).visibility =
                if (activeFamilyMembers.size == familyMembers.size) View.INVISIBLE else View.VISIBLE
            requireView().findViewById<CompleteView>(R.id.completeView).currentStep = activeFamilyMembers.size
            requireView().findViewById<TextView>(R.id.completeLabel).text =
                getString(R.string.reg_family_members_progress, activeFamilyMembers.size.toString() + "/" + familyMembers.size)
        }

        // Submit appears only when at least one slot is named, so an empty list or all-blank slots
        // cannot be submitted.
        requireView().findViewById<Button>(R.id.buttonSubmit).visibility = if (activeFamilyMembers.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fills titles, states and progress before the submit listener is attached.
        reload()

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                registrationHelper.showProgress()

                // Both callbacks switch to the UI thread before touching the progress indicator,
                // alerts or navigation.
                RegistrationManager_.getInstance_(activity).performAddFamilyMembers(object : RegistrationManager.Callback {
                    override fun onSuccess() {
                        requireActivity().runOnUiThread(object : Runnable {
                            override fun run() {
                                registrationHelper.hideProgress()
                                goToLogin()
                            }
                        })
                    }

                    override fun onError(error: String) {
                        requireActivity().runOnUiThread(object : Runnable {
                            override fun run() {
                                registrationHelper.hideProgress()
                                registrationHelper.presentAlert(error)
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Copies phone, country code and PIN from the registration's user data into the Session
     * singleton, then calls loginToApp(true) with those session fields already set.
     */
    fun goToLogin() {

        val userData = RegistrationManager_.getInstance_(requireContext()).userData

        val session = Session.getInstance()

        session.phoneNumber = userData.phone
        session.countryCode = userData.code
        session.pin = userData.pin

        registrationHelper.loginToApp(true)
    }

    companion object {
        @JvmStatic
        fun newInstance(): FamilyMembersFragment {
            return FamilyMembersFragment()
        }
    }
}

/*
 * Shows five dropdowns for gender, hair colour, eye colour, build and height, filled from the
 * lists in Session's registration settings, and records each choice as text plus list index in the
 * AboutUser taken from RegistrationManager_. onViewCreated must fetch that object before
 * setSpinners runs, because each spinner restores its saved index from it. Submit pushes
 * BioVehicleDetailsFragment, back goes through registrationHelper.onBack, and skip copies the
 * manager's phone, country code and PIN into Session before logging into the app.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments.bio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registrationv2.views.BioItemView

class BioAboutYouFragment : BaseRegistrationFragment() {

    /**
     * Empty placeholder replaced in onViewCreated; the spinner callbacks write into whatever
     * object this holds at the moment setSpinners runs.
     */
    private var aboutYou: AboutUser = AboutUser("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bio_about_you_reg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before setSpinners below, which reads the saved positions from this object.
        aboutYou = RegistrationManager_.getInstance_(context).aboutYou
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            registrationHelper.addFragment(BioVehicleDetailsFragment.newInstance())
        }
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
        requireView().findViewById<TextView>(R.id.textViewSkip).setOnClickListener {
            // Skipping ends the bio steps here: Session needs the phone, country code and PIN in
            // place before loginToApp(true) is called.
            val rm = RegistrationManager_.getInstance_(requireContext())
            Session.getInstance().phoneNumber = rm.userData.phone
            Session.getInstance().countryCode = rm.userData.code
            Session.getInstance().pin = rm.userData.pin
            registrationHelper.loginToApp(true)
        }
        setSpinners()
    }

    private fun setSpinners() {
        // With no registration settings in Session, no spinner gets an adapter and aboutYou is
        // left unchanged.
        Session.getInstance().registrationSettings?.let { rs ->
            requireView().findViewById<BioItemView>(R.id.viewGender).let {
                // Each call pairs one view with its option list, its saved index and a callback
                // that stores both the chosen text and its index in the matching pair of aboutYou
                // fields.
                setSpinner(it, aboutYou.spGenderPosition, rs.gender, object : SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        aboutYou.gender = itemFromSpinner
                        aboutYou.spGenderPosition = position
                    }
                })
            }
            requireView().findViewById<BioItemView>(R.id.viewHairColor).let {
                setSpinner(it, aboutYou.spHairColorPosition, rs.hairColor, object : SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        aboutYou.hairColor = itemFromSpinner
                        aboutYou.spHairColorPosition = position
                    }
                })
            }
            requireView().findViewById<BioItemView>(R.id.viewEyeColor).let {
                setSpinner(it, aboutYou.spEyeColorPosition, rs.eyeColor, object : SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        aboutYou.eyeColor = itemFromSpinner
                        aboutYou.spEyeColorPosition = position
                    }
                })
            }
            requireView().findViewById<BioItemView>(R.id.viewBuild).let {
                setSpinner(it, aboutYou.spBuildPosition, rs.build, object : SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        aboutYou.build = itemFromSpinner
                        aboutYou.spBuildPosition = position
                    }
                })
            }
            requireView().findViewById<BioItemView>(R.id.viewHeight).let {
                setSpinner(it, aboutYou.spHeightPosition, rs.height, object : SpinnerBlock {
                    override fun setText(itemFromSpinner: String, position: Int) {
                        aboutYou.height = itemFromSpinner
                        aboutYou.spHeightPosition = position
                    }
                })
            }
        }
    }

    /**
     * Looks up the spinner and title inside the BioItemView, binds items to the spinner, restores
     * a saved index, and after a delay starts forwarding the user's picks to vsb.
     */
    private fun setSpinner(v: BioItemView, spPosition: Int, items: List<String>, vsb: SpinnerBlock) {
        val spinner = v.findViewById<AppCompatSpinner>(R.id.spinner)
        val textViewTitle = v.findViewById<TextView>(R.id.textViewTitle)
        val spinnerAdapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_item, items)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter
        // The listener is attached only after 500 ms, so the selection event a spinner raises on
        // its first layout does not reach vsb; with no saved index, this keeps item 0 from being
        // recorded as a user choice.
        spinner.postDelayed({
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                    // position indexes the same items list the adapter was built from, so it stays
                    // within range here.
                    textViewTitle.text = items[position]
                    vsb.setText(items[position], position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        }, 500)
        // -1 means nothing was saved yet, so the title and aboutYou stay untouched until the user
        // picks. Otherwise spPosition must be below items.size; for example, 2 over a three-item
        // list shows and stores the third item.
        if (spPosition != -1) {
            textViewTitle.text = items[spPosition]
            // Re-reports the saved choice so the shared AboutUser holds the value again, and moves
            // the spinner's own selection to it.
            spinner.setSelection(spPosition, false)
            vsb.setText(items[spPosition], spPosition)
        }
    }

    /**
     * Callback each spinner uses to report its chosen text and index back to the fragment.
     */
    interface SpinnerBlock {
        fun setText(itemFromSpinner: String, position: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(): BioAboutYouFragment {
            return BioAboutYouFragment()
        }
    }
}

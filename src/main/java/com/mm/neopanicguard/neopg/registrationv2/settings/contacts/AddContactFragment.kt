/*
 * A fragment screen for adding or editing one emergency contact. Its arguments carry the list of
 * groups, an optional existing contact and an optional default group id. It fills the name, phone,
 * email and group picker from them and keeps the chosen groups in a Boolean array indexed like the
 * groups array. A valid submit sends a create or an update on a background coroutine, and the
 * remove link sends a delete. On success the screen removes itself through the registration
 * helper, and on failure it shows an alert.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson
import com.mm.neopanicguard.neopg.objects.OneContactResponse
import com.mm.neopanicguard.neopg.objects.OneGroupResponse
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registrationv2.views.GroupsItemView
import com.mm.neopanicguard.neopg.registrationv2.views.MultiSpinner
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import com.mm.neopanicguard.neopg.util.SA
import com.segment.analytics.Properties
import kotlinx.android.synthetic.main.fragment_add_contact.*
import kotlinx.android.synthetic.main.fragment_add_contact.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddContactFragment: BaseRegistrationFragment() {

    /**
     * Parallel to groups: entry i says whether groups[i] is chosen. It stays empty until
     * setSpinner sizes it, which happens before any submit can read it.
     */
    var groups: Array<OneGroupResponse>? = null
    var contact: OneContactResponse? = null
    var defaultGroupId: Int? = null
    var selectedGroupIndices = BooleanArray(0)

    /**
     * Built on first use, which comes from inside a coroutine, so the fragment must still be
     * attached to a context then. The root URL is read once and kept for this fragment's lifetime.
     */
    internal val serverApiAction: ServerApiAction by lazy {
        val serverApiAction = ServerApiAction_(requireContext())
        serverApiAction.rootUrl = RootUrlUtils(requireContext()).getRootUrl()
        serverApiAction
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val registrationManager = RegistrationManager_.getInstance_(context)
        val countryCodes = registrationManager.getCountryCodes()
        // The registration manager's codes are a comma-separated list of country name codes that
        // limits the picker. The first entry becomes the default, so "gb,ie" preselects "gb".
        requireView().countryCode.setCustomMasterCountries(countryCodes)
        if (countryCodes.isNotEmpty()) {
            requireView().countryCode.setCountryForNameCode(countryCodes.split(",")[0])
        }

        contact = arguments?.get("contact") as? OneContactResponse
        groups = arguments?.get("groups") as? Array<OneGroupResponse>
        // The bundle can't hold a null Int, so -1 marks an absent default group and is turned back
        // into null.
        defaultGroupId = arguments?.getInt("default-group", -1)
        if (defaultGroupId == -1) {
            defaultGroupId = null
        }
        // Only a new contact is reported as the add screen.
        if (contact == null) {
            SA.screen(SA.Screen.contactAdd)
        }

        val contactSave = this.contact
        if (contactSave != null) {
            editEmail.setText(contactSave.email)

            textViewTitle.text = getString(R.string.reg_edit_emergency_contact)
            textViewRemoveContact.visibility = View.VISIBLE
            // This splits on the first space only. For example, "Ann Marie Smith" fills first
            // "Ann" and last "Marie Smith".
            val contactName = contactSave.name.split(" ", limit = 2)
            editTextFirstName.setText(contactName[0])
            if (contactName.size > 1) {
                editTextLastName.setText(contactName[1])
            }
            val mobileCountryCode = contactSave.mobile_country_code
            mobileCountryCode?.let { code ->
                if (code.toInt() == 44) {
                    countryCode.setCountryForNameCode("gb")
                } else {
                    countryCode.setCountryForPhoneCode(code.replace("+","").toInt())
                }
                // The stored phone includes the country code. With code "+44" and phone "+441234",
                // the field shows "1234"; a phone without that prefix is shown unchanged.
                editTextPhone.setText(contactSave.phone.removePrefix(code))
            }
        }

        buttonSubmit.setOnClickListener {
            if (validate()) {
                val userXml = EmergencyContactsSendJson()
                userXml.email = editEmail.text.toString()
                // First and last names are joined with one space, the inverse of the first-space
                // split used when loading.
                userXml.name = editTextFirstName.text.toString() + " " + editTextLastName.text
                // The plus is added so that the code matches the form parsed back on edit.
                userXml.mobile_country_code = "+" + countryCode.selectedCountryCode
                userXml.mobile = editTextPhone.text.toString()
                // Each group is kept if the flag at its own index is set, and its id is sent as
                // text. With ids ["5","7","9"] and flags [true,false,true], the result is
                // ["5","9"].
                userXml.groups = ArrayList(groups!!
                    .filter { group -> selectedGroupIndices[groups!!.indexOfFirst { it.id == group.id }] }
                    .map { group -> group.id.toString() })

                // Setting the id is what makes saveUpdateContact choose update over create.
                contact?.let { contact ->
                    userXml.id = contact.id
                }

                saveUpdateContact(userXml)
            }
        }

        buttonBack.setOnClickListener {
            registrationHelper.onBack(this)
        }

        // This needs the "groups" argument; without it the !! throws while the view is being set
        // up.
        viewGroups.setSpinner(groups!!.map { it.name })

        textViewRemoveContact.setOnClickListener {
            requireActivity().runOnUiThread {
                val alertDialog = AlertDialog.Builder(requireActivity())
                alertDialog.apply {
                    this.setTitle("Warning")
                        .setMessage(R.string.reg_delete_contact_prompt)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            deleteContact()
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                }
                val alert: AlertDialog = alertDialog.create()
                alert.show()
            }
        }
    }

    /**
     * Reached only from the remove link, which is shown only when a contact was passed, so
     * contact!! holds here. Progress is shown on the UI thread, and the request runs in
     * GlobalScope, outside the fragment's lifecycle.
     */
    internal fun deleteContact() {
        requireActivity().runOnUiThread {
            registrationHelper.showProgress()
        }
        GlobalScope.launch {
            try {
                val signupResponse = serverApiAction.deleteEmergencyContact(contact!!.id)

                registrationHelper.hideProgress()
                // A server-side failure shows its flattened error text, while a thrown exception
                // shows its localized message. Both paths hide progress first.
                if (!signupResponse.isSuccess) {
                    registrationHelper.presentAlert(signupResponse.flatError())
                } else {
                    requireActivity().runOnUiThread {
                        //In case of success
                        registrationHelper.removeFragment(this@AddContactFragment)
                    }
                }
            } catch (e: Exception) {
                registrationHelper.hideProgress()
                registrationHelper.presentAlert(e.localizedMessage)
            }
        }
    }

    /**
     * Whether a contact was passed decides between update (using the id set by the submit handler)
     * and create.
     */
    private fun saveUpdateContact(userXml: EmergencyContactsSendJson) {
        requireActivity().runOnUiThread {
            registrationHelper.showProgress()
        }
        GlobalScope.launch {
            try {
                var signupResponse: DefaultJsonResponse
                if (contact != null) {
                    signupResponse = serverApiAction.updateContact(userXml.multiValueMap(), userXml.id)
                } else {
                    signupResponse = serverApiAction.createContact(userXml.multiValueMap())
                }
                // The event is sent for both create and update, before success is known, and
                // carries the chosen group ids.
                SA.track(SA.Event.event_contact_added,
                    Properties().putValue(SA.Property.group_ids.value, userXml.groups))

                registrationHelper.hideProgress()
                if (!signupResponse.isSuccess) {
                    registrationHelper.presentAlert(signupResponse.flatError())
                } else {
                    requireActivity().runOnUiThread {
                        //In case of success
                        registrationHelper.removeFragment(this@AddContactFragment)
                    }
                }
            } catch (e: Exception) {
                registrationHelper.hideProgress()
                registrationHelper.presentAlert(e.localizedMessage)
            }
        }
    }

    /**
     * It fills the picker with group names, builds the starting selection and keeps the title
     * showing the first chosen group's name. Example: with ids ["5","7","9"], no default and a
     * contact in group "9", the flags go from [true,false,false] to [false,false,true] and the
     * title shows group 9's name.
     */
    private fun GroupsItemView.setSpinner(items: List<String>) {
        val editGroup = this.findViewById<MultiSpinner>(R.id.spinner)
        val textViewGroup = this.findViewById<TextView>(R.id.textViewTitle)
        selectedGroupIndices = BooleanArray(groups!!.size)
        defaultGroupId?.let { groupId ->
            selectedGroupIndices[groups!!.indexOfFirst { it.id == groupId.toString() }] = true
        } ?: run {
            // Without a default group the first group is selected
            selectedGroupIndices[0] = true
        }
        // An existing contact shows its own groups instead of the first one
        contact?.let { contact ->
            selectedGroupIndices[0] = false
            for (groupId in contact.groups.map { group ->
                groups!!.indexOfFirst { it.id == group }
            }) {
                // A default group set above stays selected alongside the contact's groups.
                selectedGroupIndices[groupId] = true
            }
        }
        // Each change from the picker replaces the whole array, and the title falls back to empty
        // when nothing is chosen.
        editGroup.setItems(items, selectedGroupIndices) { selectedItems ->
            textViewGroup.text = groups!!.getOrNull(selectedItems.indexOfFirst { it == true })?.name ?: ""
            selectedGroupIndices = selectedItems
        }
        val selectedGroupIndex = this@AddContactFragment.selectedGroupIndices.indexOfFirst { it == true }
        textViewGroup.text = groups!!.getOrNull(selectedGroupIndex)?.name ?: ""
    }

    /**
     * Fields are checked in the order first name, last name, phone. Only the first empty one is
     * highlighted, and email is never required.
     */
    private fun validate(): Boolean {
        if (editTextFirstName.text == null || editTextFirstName.text.isEmpty()) {
            registrationHelper.playRed(editTextFirstName)
            return false
        } else if (editTextLastName.text == null || editTextLastName.text.isEmpty()) {
            registrationHelper.playRed(editTextLastName)
            return false
        } else if (editTextPhone.text == null || editTextPhone.text.isEmpty()){
            registrationHelper.playRed(editTextPhone)
            return false
        }
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(groups: Array<OneGroupResponse>, contact: OneContactResponse? = null, defaultGroupId: Int? = null) =
            AddContactFragment().apply {
                // Contact and default group are stored only when given, so an absent key reads
                // back as null or -1 in onViewCreated.
                arguments = Bundle().apply {
                    putSerializable("groups", groups)
                    contact?.let { contact ->
                        putSerializable("contact", contact)
                    }
                    defaultGroupId?.let { defaultGroupId ->
                        putInt("default-group", defaultGroupId)
                    }
                }
            }
    }
}

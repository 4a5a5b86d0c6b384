/*
 * Lets the user create or rename a contact group, delete it, and manage which contacts belong to
 * it through a server API. When the fragment is opened with a serialized group in its arguments,
 * it works in edit mode: the name is prefilled, the remove option is shown, and reload fetches the
 * group's members. Server calls run in coroutines, and their results are posted back to the UI
 * thread to close the screen, refresh the list or move on to adding members. The group field is
 * shared state: for a new group it stays null until a create that was given a callback succeeds,
 * which then fills it with the returned id.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.objects.CreateGroupJsonResponse
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson
import com.mm.neopanicguard.neopg.objects.OneContactResponse
import com.mm.neopanicguard.neopg.objects.OneGroupResponse
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import com.mm.neopanicguard.neopg.util.SA
import com.segment.analytics.Properties
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.springframework.util.LinkedMultiValueMap

class EditGroupFragment : BaseRegistrationFragment() {

    /**
     * Built on first use because requireContext only works once the fragment is attached; the root
     * URL comes from RootUrlUtils, so every call targets the configured server.
     */
    internal val serverApiAction: ServerApiAction by lazy {
        val action = ServerApiAction_(requireContext())
        action.rootUrl = RootUrlUtils(requireContext()).rootUrl
        action
    }

    /**
     * Null means a new, unsaved group. It is set from the arguments in onViewCreated, or after a
     * successful create that was given a callback.
     */
    var group: OneGroupResponse? = null
    /**
     * Holds only the contacts that belong to group, as filtered in getContacts. The adapter reads
     * this list directly, so it must be replaced before notifyDataSetChanged runs.
     */
    var contacts: List<OneContactResponse>? = null
    var contactsAdapter: ContactsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.removeFragment(this@EditGroupFragment)
        }

        contactsAdapter = ContactsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = contactsAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())

        // A missing or non-group argument gives null through the safe cast, so the screen stays in
        // create mode.
        this.group = arguments?.getSerializable("group") as? OneGroupResponse

        // Only an existing group gets its name prefilled and the remove option made visible.
        this.group?.let { group ->
            requireView().findViewById<EditText>(R.id.editTextGroupName).setText(group.name)
            requireView().findViewById<TextView>(R.id.textViewRemoveGroup).visibility =
                View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.textViewRemoveGroup).setOnClickListener {
            requireActivity().runOnUiThread {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle("Warning")
                builder.setMessage(R.string.reg_delete_group_prompt)
                // Deletion starts only after the user confirms. The dialog closes as soon as
                // deleteGroup has launched, not after the server replies.
                builder.setPositiveButton(R.string.ok) { dialog, which ->
                    deleteGroup()
                    dialog.dismiss() // Close the dialog
                }

                builder.setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss() // Close the dialog
                }

                val dialog = builder.create()
                dialog.show()
            }
        }

        requireView().findViewById<TextView>(R.id.textViewAddNewMember).setOnClickListener {
            // Adding members needs a group id, so an existing group goes straight to
            // AddContactsToGroupFragment.
            group?.let {
                registrationHelper.addFragment(
                    AddContactsToGroupFragment.newInstance(
                        it
                    )
                )
            } ?: run {
                // A new group has to be saved first so it has an id
                createUpdateGroup {
                    // Runs only after createUpdateGroup has set group from the create response,
                    // which is why the non-null assertion holds here.
                    registrationHelper.addFragment(
                        AddContactsToGroupFragment.newInstance(
                            group!!
                        )
                    )
                }
            }
        }
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            createUpdateGroup()
        }

        // Members are fetched only in edit mode. For a new group the list stays empty, because
        // getItemCount returns 0.
        reload()
    }

    override fun reload() {
        super.reload()
        group?.let {
            getContacts()
        }
    }

    /**
     * Creates the group when group is null and otherwise updates the existing one. With no
     * callback, success closes the screen. With a callback, the new id is stored in group and the
     * callback runs on the UI thread. An empty name flags the field and returns before any
     * progress indicator or request.
     */
    internal fun createUpdateGroup(callback: Runnable? = null) {
        if (requireView().findViewById<EditText>(R.id.editTextGroupName).text.length == 0) {
            registrationHelper.playRed(requireView().findViewById<EditText>(R.id.editTextGroupName))
            return
        }
        requireActivity().runOnUiThread {
            registrationHelper.showProgress()
        }


        GlobalScope.launch {
            try {
                // Create and update send the same form fields: the typed name, and is_active set
                // to "1".
                val params = LinkedMultiValueMap<String, String>()
                params.add(
                    "name",
                    requireView().findViewById<EditText>(R.id.editTextGroupName).text.toString()
                )
                params.add("is_active", "1")

                val response: DefaultJsonResponse = if (group == null) {
                    serverApiAction.createNewGroup(params)
                } else {
                    serverApiAction.updateGroup(params, group!!.id)
                }

                // The analytics event fires only for a fresh create whose response carries the new
                // id.
                if (group == null && response is CreateGroupJsonResponse) {
                    SA.track(
                        SA.Event.event_group_added,
                        Properties().putValue(SA.Property.group_id.value, response.id)
                    )
                }

                // Progress is hidden before the success check, so it is dismissed on both
                // outcomes; the catch branch hides it as well.
                registrationHelper.hideProgress()
                if (!response.isSuccess) {
                    registrationHelper.presentAlert(response.flatError())
                } else {
                    requireActivity().runOnUiThread {
                        if (callback == null) {
                            registrationHelper.removeFragment(this@EditGroupFragment)
                        } else {
                            // This branch is reached only for a new group, so the response is the
                            // create response. Its id is stored with toString so it matches the
                            // string ids that getContacts looks for in each contact's groups.
                            group = OneGroupResponse().apply {
                                name =
                                    requireView().findViewById<EditText>(R.id.editTextGroupName).text.toString();
                                id = (response as CreateGroupJsonResponse).id.toString()
                            }
                            callback.run()
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                registrationHelper.hideProgress()
                registrationHelper.presentAlert(e.localizedMessage)
            }
        }
    }

    private fun getContacts() {
        GlobalScope.launch {
            try {
            // Fetches every contact and keeps those whose groups list contains this group's id.
            // For example, a contact with groups ["3","7"] is kept for group id "7" and dropped
            // for "5".
            val response = serverApiAction.allContacts
            this@EditGroupFragment.contacts = response.contacts.filter { t ->
                t.groups.indexOf(group!!.id.toString()) >= 0
            }

            // If the fragment has lost its activity while the request ran, the refresh is skipped.
            activity?.runOnUiThread {
                contactsAdapter?.notifyDataSetChanged()
            }
            } catch (e: java.lang.Exception) {
                registrationHelper.presentAlert(e.localizedMessage)
            }
        }
    }

    internal fun deleteGroup() {
        requireActivity().runOnUiThread {
            registrationHelper.showProgress()
        }
        GlobalScope.launch {
            try {
                val response = serverApiAction.deleteGroup(group!!.id)

                registrationHelper.hideProgress()
                if (!response.isSuccess) {
                    registrationHelper.presentAlert(response.flatError())
                } else {
                    requireActivity().runOnUiThread {
                        registrationHelper.removeFragment(this@EditGroupFragment)
                    }
                }
            } catch (e: java.lang.Exception) {
                registrationHelper.hideProgress()
                registrationHelper.presentAlert(e.localizedMessage)
            }
        }
    }

    /**
     * Takes the group id out of the contact's local list first, then sends the contact's full
     * details with the reduced group list. On success, reload fetches the members again so the row
     * disappears.
     */
    internal fun removeFromGroup(contact: OneContactResponse) {
        contact.groups.remove(this.group!!.id)
        requireActivity().runOnUiThread {
            registrationHelper.showProgress()
        }

        GlobalScope.launch {
            try {
                val emergencyContactsSendJson = EmergencyContactsSendJson().apply {
                    name = contact.name
                    mobile_country_code = contact.mobile_country_code
                    mobile = contact.phone
                    // The request gets its own copy of the groups rather than the contact's list.
                    groups = java.util.ArrayList(contact.groups)
                    id = contact.id
                }

                val response = serverApiAction.updateContact(
                    emergencyContactsSendJson.multiValueMap(),
                    contact.id
                )

                if (!response.isSuccess) {
                    registrationHelper.presentAlert(response.flatError())
                } else {
                    requireActivity().runOnUiThread {
                        reload()
                    }
                }
            } catch (e: java.lang.Exception) {
                registrationHelper.presentAlert(e.localizedMessage)
            }
            // Because this line follows the try/catch, progress is hidden after success, a server
            // error or an exception.
            registrationHelper.hideProgress()
        }
    }

    /**
     * Shows each member's name with a remove action. It reads the fragment's contacts field, so
     * the row count and content follow the latest getContacts result.
     */
    inner class ContactsAdapter : RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(com.mm.safer.R.id.textViewTitle)
            val removeFromGroupTextView: TextView = itemView.findViewById(R.id.removeFromGroupTextView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_contact_remove, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            contacts?.let {
                val item = it[position]
                item?.let {
                    holder.title.text = it.name

                    // Each bind sets a new listener that captures this row's contact, so a tap
                    // removes the right contact even when holders are reused.
                    holder.removeFromGroupTextView.setOnClickListener {
                        removeFromGroup(item)
                    }

                }
            }
        }

        override fun getItemCount(): Int {
            // Zero until contacts has been loaded, which is always the case for a new group.
            return contacts?.size ?: 0
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            group: OneGroupResponse? = null
        ): EditGroupFragment {
            val fragment = EditGroupFragment()

            // Arguments are set only when a group is given, so a null group opens the screen in
            // create mode.
            group?.let {
                val args = Bundle().apply {
                    putSerializable("group", group)
                }
                fragment.arguments = args
            }
            return fragment
        }
    }
}

/*
 * Registration-flow fragment that lists the contacts not yet in one group and adds a tapped
 * contact to it. The group arrives through the "group" argument written by newInstance.
 * onViewCreated shows the group name, wires the buttons and adapter, then reload fetches contacts
 * and groups on a GlobalScope coroutine and refreshes the list on the UI thread. Tapping a row
 * adds the group id to that contact locally, sends the update, and removes the id again on
 * failure; on success the fragment removes itself.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson
import com.mm.neopanicguard.neopg.objects.OneContactResponse
import com.mm.neopanicguard.neopg.objects.OneGroupResponse
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddContactsToGroupFragment : BaseRegistrationFragment() {
    private var group: OneGroupResponse? = null
    private var contacts: Array<OneContactResponse>? = null
    /**
     * All groups, loaded alongside the contacts and handed to the add-contact screen by the submit
     * button.
     */
    private var groups: Array<OneGroupResponse>? = null
    private var contactsAdapter: ContactsAdapter? = null

    /**
     * Lazy, so requireContext is first called on use after the fragment is attached; the root URL
     * is set once at creation.
     */
    val serverApiAction: ServerApiAction by lazy {
        ServerApiAction_(
            requireContext()
        ).apply {
            setRootUrl(RootUrlUtils(requireContext()).rootUrl)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_contacts_to_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val selectedGroup = arguments?.getSerializable("group")
        group = selectedGroup as? OneGroupResponse
        // Built as HTML so the group name appears in bold after the localized prefix.
        requireView().findViewById<TextView>(R.id.textViewGroupName).text =
            HtmlCompat.fromHtml(
                "${getString(R.string.reg_adding_contacts_to_group)}<b>${
                    group!!.name
                }</b>", HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            // Back finishes the whole host activity, not just this fragment.
            requireActivity().finish()
        }
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // Opens the add-contact screen with the groups loaded by getContacts and this group's
            // id converted to Int.
            registrationHelper.addFragment(
                AddContactFragment.newInstance(
                    groups!!,
                    null,
                    group!!.id.toInt()
                )
            )
        }
        contactsAdapter = ContactsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = contactsAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())
        reload()
    }

    override fun reload() {
        super.reload()
        getContacts()
    }

    private fun getContacts() {
        registrationHelper.showProgress()

        GlobalScope.launch {
            // The filter keeps a contact only when indexOfFirst finds no match (returns -1); e.g.
            // with group id 7, a contact in groups [3, 7] is dropped and one in [3, 5] is kept.
            try {
                // only contacts that are not yet in this group
                contacts = serverApiAction.allContacts.contacts.filter { contact ->
                    contact.groups.indexOfFirst { gid -> gid == group!!.id } < 0
                }.toTypedArray()

                groups = serverApiAction.allGroups.groups

                // activity is null once the fragment is detached, and then the UI update is
                // skipped.
                activity?.runOnUiThread {
                    registrationHelper.hideProgress()
                    contactsAdapter?.notifyDataSetChanged()
                }
            } catch (ex: Exception) {
                activity?.runOnUiThread {
                    registrationHelper.hideProgress()
                    registrationHelper.presentAlert(ex.localizedMessage)
                }
            }
        }
    }

    fun addContactToGroup(contact: OneContactResponse) {
        // The id is added before the request because the request copies its groups from
        // contact.groups; both failure paths remove it again.
        contact.groups.add(group!!.id)
        requireActivity().runOnUiThread {
            registrationHelper.showProgress()
        }
        GlobalScope.launch {
            try {
                val contactsRequest = EmergencyContactsSendJson().apply {
                    name = contact.name
                    mobile_country_code = contact.mobile_country_code
                    mobile = contact.phone
                    // A copy, so later changes to contact.groups do not alter the request.
                    groups = ArrayList(contact.groups)
                    id = contact.id
                }
                val response = serverApiAction.updateContact(contactsRequest.multiValueMap(), contact.id)
                if (!response.isSuccess) {
                    contact.groups.remove(group!!.id)
                    registrationHelper.presentAlert(response.flatError())
                } else requireActivity().runOnUiThread {
                    registrationHelper.removeFragment(this@AddContactsToGroupFragment)
                }
            } catch (ex: Exception) {
                contact.groups.remove(group!!.id)
                registrationHelper.presentAlert(ex.localizedMessage)
            }
            // Runs after success, after a server-reported failure and after an exception alike.
            registrationHelper.hideProgress()
        }
    }

    inner class ContactsAdapter : RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_contact_add_to_group, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            contacts?.get(position)?.let { contact ->
                holder.title.text = contact.name
                // The listener is set on every bind, so a recycled holder acts on the contact now
                // shown in it.
                holder.itemView.setOnClickListener {
                    addContactToGroup(contact)
                }
            }
        }


        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(com.mm.safer.R.id.textViewTitle)
        }

        override fun getItemCount(): Int {
            // Zero rows until the first load assigns contacts.
            return contacts?.size ?: 0
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            group: OneGroupResponse
        ): AddContactsToGroupFragment {
            // Stores the group under the same "group" key that onViewCreated reads back.
            return AddContactsToGroupFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("group", group)
                }
            }
        }
    }
}

/*
 * A screen that shows either the contact list or the group list in one RecyclerView, picked by a
 * two-button segmented control that swaps the adapter and the submit button's label. onViewCreated
 * wires the listeners, creates both adapters and calls reload, which fetches contacts and then
 * groups off the main thread and stores them in the `contacts` and `groups` fields on the UI
 * thread. The adapters read those fields directly and show no rows while they are null. Each group
 * row nests a list of that group's members and has a switch whose change is written into the group
 * and sent to the server by updateGroupActiveState.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.contacts

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.objects.OneContactResponse
import com.mm.neopanicguard.neopg.objects.OneGroupResponse
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import com.mm.neopanicguard.neopg.registrationv2.views.SegmentedView
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import com.mm.neopanicguard.neopg.util.SA
import com.segment.analytics.Traits
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.springframework.util.LinkedMultiValueMap

class ContactsListFragment : BaseRegistrationFragment() {

    /**
     * Being lazy, the context is first needed on first use, which is inside getContacts'
     * coroutine; the root URL is set once from RootUrlUtils and kept for later calls.
     */
    internal val serverApiAction: ServerApiAction by lazy {
        val action = ServerApiAction_(requireContext())
        val rootUrlUtils = RootUrlUtils(requireContext())
        action.rootUrl = rootUrlUtils.rootUrl
        action
    }

    /**
     * Null until the first load finishes; both adapters treat null as an empty list.
     */
    var contacts: Array<OneContactResponse>? = null
    var groups: Array<OneGroupResponse>? = null

    /**
     * Kept as fields so the segmented control can swap them on the same RecyclerView without
     * losing their state.
     */
    var contactsAdapter: ContactsAdapter? = null
    var groupsAdapter: GroupsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contacts_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back ends the hosting activity rather than popping this fragment.
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener { requireActivity().finish() }
        SA.screen(SA.Screen.contacts)

        // The order of the button titles gives the indexes the `when` blocks below rely on: 0 is
        // contacts, 1 is groups.
        requireView().findViewById<SegmentedView>(R.id.segmentedView).setButtons(arrayOf(Session.context.getString(R.string.reg_contacts), Session.context.getString(R.string.reg_groups)))

        requireView().findViewById<SegmentedView>(R.id.segmentedView).selectionChangeListener = (object : SegmentedView.SelectionChangeListener {
            override fun onSelectionChanged(index: Int) {
                when (index) {
                    0 -> {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = contactsAdapter
                        requireView().findViewById<Button>(R.id.buttonSubmit).text = Session.context.getString(R.string.reg_add_new_contact)
                    }
                    1 -> {
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = groupsAdapter
                        requireView().findViewById<Button>(R.id.buttonSubmit).text = Session.context.getString(R.string.reg_add_new_group)
                    }
                }
                // Whatever adapter is now attached rebinds from the current fields; any other
                // index leaves the adapter as it was but still refreshes it.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            }
        })

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // Index 0 opens the new-contact form with the loaded groups, and `groups!!` throws if
            // groups are still null. Index 1 opens an empty group editor.
            when (requireView().findViewById<SegmentedView>(R.id.segmentedView).selectedIndex) {
                0 -> {
                    registrationHelper.addFragment(AddContactFragment.newInstance(groups!!))
                }
                1 -> {
                    registrationHelper.addFragment(EditGroupFragment.newInstance())
                }
            }
        }

        // Both adapters exist before reload, so the UI-thread callback in getContacts has
        // something to notify.
        contactsAdapter = ContactsAdapter()
        groupsAdapter = GroupsAdapter()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = contactsAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())

        reload()
    }

    /**
     * Each reload asks the server again for both lists.
     */
    override fun reload() {
        super.reload()

        getContacts()
    }

    private fun getContacts() {
        // Progress is hidden on the UI thread when loading succeeds, or in the catch block when it
        // fails.
        registrationHelper.showProgress()
        // Both requests run in order off the main thread. The adapters read the fields directly,
        // so the new lists replace them on the UI thread, together with the notify calls below.
        GlobalScope.launch {
            try {
            // Contacts are fetched before groups. If either call throws, control jumps to the
            // catch and neither field is replaced.
            val newContacts = serverApiAction.allContacts.contacts
            val newGroups = serverApiAction.allGroups.groups

            // The analytics traits get a count only for lists that came back non-null; for
            // example, 12 contacts and a null group list send only contact_count = 12.
            val traits = Traits()
            newContacts?.let { traits.putValue(SA.IdentifyField.contact_count.value, it.size) }
            newGroups?.let { traits.putValue(SA.IdentifyField.group_count.value, it.size) }
            SA.identify(traits)

            // When the fragment has no activity, this block is skipped, so nothing here hides the
            // progress or stores the lists.
            activity?.runOnUiThread {
                contacts = newContacts
                groups = newGroups
                registrationHelper.hideProgress()
                contactsAdapter?.notifyDataSetChanged()
                groupsAdapter?.notifyDataSetChanged()
            }
            } catch (ex: Exception) {
                // This runs on the coroutine's background thread, not through runOnUiThread.
                registrationHelper.hideProgress()
                registrationHelper.presentAlert(ex.localizedMessage)
            }
        }
    }


    /**
     * By the time this is called, the switch listener has already set `group.active` to 1 or 0, so
     * `is_active` is sent as "1" or "0", together with the group's name, under its id.
     */
    fun updateGroupActiveState(group: OneGroupResponse) {
        registrationHelper.showProgress()
        GlobalScope.launch {
            try {
                val params = LinkedMultiValueMap<String, String>()
                params.add("name", group.name)
                params.add("is_active", group.active.toString())
                val result = serverApiAction.updateGroup(params, group.id)
                // On success only a refresh is needed, because the local group object already
                // holds the new state; on failure the server's error text is shown.
                if (result.isSuccess) {
                    activity?.runOnUiThread {
                        groupsAdapter?.notifyDataSetChanged()
                    }
                } else {
                    registrationHelper.presentAlert(result.flatError())
                }
            }
            catch (ex: Exception) {
                registrationHelper.presentAlert(ex.localizedMessage)
            }

            // Reached after success, failure or an exception, so progress is hidden in every case.
            registrationHelper.hideProgress()
        }
    }


    /**
     * Each row shows a contact's name; a tap opens AddContactFragment with the loaded groups and
     * that contact.
     */
    inner class ContactsAdapter : RecyclerView.Adapter<ContactsAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.textViewTitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_contact, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // A null list or a null entry leaves the row unbound.
            contacts?.get(position)?.let { contact ->
                holder.title.text = contact.name
                holder.itemView.setOnClickListener {
                    registrationHelper.addFragment(AddContactFragment.newInstance(groups!!, contact))
                }
            }
        }

        /**
         * Returns 0 while the contacts are not loaded.
         */
        override fun getItemCount(): Int {
            contacts?.let {
                return it.size
            }
            return 0
        }
    }


    /**
     * Each group row has a title, an edit link, an expandable member list and an active switch.
     */
    inner class GroupsAdapter : RecyclerView.Adapter<GroupsAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.textViewTitle)
            val editGroupTextView: TextView = itemView.findViewById(R.id.textViewEditGroup)
            val showMembersLayout = itemView.findViewById<View>(R.id.showMemberLayout)
            val textViewShowMembers = itemView.findViewById<TextView>(R.id.textViewShowMembers)
            val imageViewArrow = itemView.findViewById<ImageView>(R.id.imageViewArrow)
            val groupMembers = itemView.findViewById<RecyclerView>(R.id.groupMembers)
            val switchGroupActive = itemView.findViewById<Switch>(R.id.switchGroupActive)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_group, parent, false)
            return ViewHolder(view)
        }

        /**
         * Rows are rebound from the group object itself, so expanded state and active state come
         * back when a holder is recycled.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            groups?.get(position)?.let { group ->
                holder.title.text = group.name
                holder.editGroupTextView.setOnClickListener {
                    registrationHelper.addFragment(EditGroupFragment.newInstance(group))
                }

                // `isOpened` lives on the group model, so a row keeps its expanded look after
                // scrolling.
                holder.textViewShowMembers.setText(if (group.isOpened) R.string.reg_members else R.string.reg_show_members)
                holder.imageViewArrow.setImageDrawable(requireActivity().resources.getDrawable(if (group.isOpened) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down))
                holder.groupMembers.visibility = if (group.isOpened) View.VISIBLE else View.GONE

                // If contacts are still null, the nested list keeps whatever adapter and height an
                // earlier binding gave this holder.
                contacts?.let { cs ->
                    val dp2px = {dp: Int -> (Resources.getSystem().getDisplayMetrics().density * dp).toInt() }

                    // A contact belongs to the group when its `groups` list holds the group id as
                    // a string; for example, id 7 matches "7". At density 2.0 the height becomes
                    // 80 px per row, so 3 members give 240 px.
                    val augmentedContacts = cs.filter { oc -> oc.groups.indexOf(group.id.toString()) >= 0 }
                    holder.groupMembers.adapter = GroupContactsAdapter(augmentedContacts)
                    holder.groupMembers.layoutManager = LinearLayoutManager(requireContext())
                    // each member row is 40dp high
                    holder.groupMembers.layoutParams.height = dp2px(40) * augmentedContacts.size
                }

                // Toggling flips the model flag and updates only this holder's views, without
                // notifying the adapter.
                holder.showMembersLayout.setOnClickListener {
                    group.isOpened = !group.isOpened
                    holder.textViewShowMembers.setText(if (group.isOpened) R.string.reg_members else R.string.reg_show_members)
                    holder.imageViewArrow.setImageDrawable(requireActivity().resources.getDrawable(if (group.isOpened) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down))
                    holder.groupMembers.visibility = if (group.isOpened) View.VISIBLE else View.GONE
                }

                // drop the listener of a previously bound group before the state is set
                holder.switchGroupActive.setOnCheckedChangeListener(null)
                // A null `active` counts as on; only 0 turns the switch off, so 2 also shows as
                // checked.
                holder.switchGroupActive.isChecked = (group.active == null || group.active != 0)
                // The new value is written into the model before the server call, which reads it
                // from there.
                holder.switchGroupActive.setOnCheckedChangeListener { _, checked ->
                    group.active = if (checked) 1 else 0
                    updateGroupActiveState(group)
                }
            }
        }

        override fun getItemCount(): Int {
            groups?.let {
                return it.size
            }
            return 0
        }
    }

    /**
     * A fixed list of one group's members; this `contacts` property hides the fragment's field of
     * the same name inside this class.
     */
    inner class GroupContactsAdapter(val contacts: List<OneContactResponse>) : RecyclerView.Adapter<GroupContactsAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.textViewTitle)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_group_contact, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            contacts.get(position).let { contact ->
                holder.title.text = contact.name
            }
        }

        override fun getItemCount(): Int {
            return contacts.size
        }
    }

    /**
     * Creates the fragment with no arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(): ContactsListFragment {
            val fragment = ContactsListFragment().apply {
            }
            return fragment
        }
    }
}

/*
 * Backs a grouped contacts list. Each group in the supplied map becomes a container, the
 * containers are ordered by creation time, and their contacts are flattened into one positional
 * list. getView draws that list, while getHeaderView draws one header per container index. A
 * contact-less trailing container with id "-1" is appended so the last header can offer group
 * creation. Every user action (open, remove, add, toggle, create) goes to the
 * ContactActivityInterface listener, and views carry their row or header index in their tag so
 * shared click listeners can find the item.
 */
package com.mm.neopanicguard.neopg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactsAdapter extends BaseAdapter  {

    /**
     * The name and id together mark the trailing container; getHeaderView needs both to match
     * before it draws the create-group view.
     */
    private static final String FOOTER = "footer";
    private static final String FOOTER_ID = "-1";
    private ContactActivityInterface contactsListner;
    private LayoutInflater inflater;
    /**
     * Holds every contact in container order; row positions and row view tags index into it, and
     * the footer container adds nothing to it.
     */
    private ArrayList<OneContactResponse> contactsList;
    /**
     * Holds one entry per group in ascending creation order, with the footer always last; header
     * positions and header view tags index into it.
     */
    private ArrayList<ContactsContainer> contactsContainers;
    /**
     * This is read only while binding, so a change shows up on the next getView or getHeaderView
     * call.
     */
    private boolean editMode;


    public void setContactsListner(ContactActivityInterface contactsListner) {
        this.contactsListner = contactsListner;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Rebuilds both lists from scratch, so nothing from an earlier call survives, and does not
     * notify the view itself. Example: a group created at 10:00 with 2 contacts and one created at
     * 09:00 with 1 contact give headers [09:00 group, 10:00 group, footer] and 3 rows, with the
     * 09:00 contact at position 0.
     */
    public void updateData(HashMap<OneGroupResponse, ArrayList<OneContactResponse>> data){

        contactsList = new ArrayList<>();
        contactsContainers = new ArrayList<>();

        for (OneGroupResponse group : data.keySet()) {
            contactsContainers.add(new ContactsContainer(group, data.get(group)));
            // The containers are in ascending created order once the loop ends, and the flattening
            // below follows that order.
            Collections.sort(contactsContainers, new DateComparator());
        }
        for (ContactsContainer oneContactResponse : contactsContainers) {
            contactsList.addAll(oneContactResponse.oneContactResponses);
        }
        // The footer is added after flattening, so it adds a header but no rows.
        addFooter();
    }


    /**
     * The Context is used only to get the LayoutInflater; the data is loaded at once, so the map
     * has to be non-null here.
     */
    public ContactsAdapter(Context context,final HashMap<OneGroupResponse, ArrayList<OneContactResponse>> data,
                           ContactActivityInterface contactsListner) {

        this.contactsListner = contactsListner;
        this.inflater = LayoutInflater.from(context);
        updateData(data);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void addFooter() {
        OneGroupResponse oneGroupResponse = new OneGroupResponse();
        oneGroupResponse.id = FOOTER_ID;
        oneGroupResponse.name = FOOTER;
        contactsContainers.add(
                new ContactsContainer(oneGroupResponse, new ArrayList<OneContactResponse>())
        );
    }

    /**
     * Gives the row count under one header; for the footer index, getNumHeaders() - 1, it is 0.
     */
    public int getCountForHeader(int header) {
        return contactsContainers.get(header).oneContactResponses.size();
    }

    /**
     * Counts the footer, so the result is one more than the number of groups.
     */
    public int getNumHeaders() {
        return contactsContainers.size();
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever updateData reorders or resizes the
        // list.
        return position;
    }

    /**
     * One instance serves all headers; the tag set in getHeaderView is a header index that picks
     * the group id to remove.
     */
    View.OnClickListener onClickListenerRemoveGroup=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position= (int) v.getTag();
            String id = contactsContainers.get(position).oneGroupResponse.id;
            contactsListner.removeGroup(id);
        }
    };

    /**
     * One instance serves all rows; the tag is the row position into contactsList.
     */
    View.OnClickListener onClickListenerOpenContact=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            String id = contactsList.get(position).id;
            contactsListner.openContact(id);
        }
    };

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolderItem viewHolderItem;

        // Row views are recycled: the holder is made once per inflated view and read back from its
        // tag. Each bind therefore resets visibility and listeners in both branches below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.init(convertView);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        OneContactResponse user = contactsList.get(position);

        // A row whose contact has id "-1" and name "AddToGroup" (case-insensitive) is drawn as an
        // add button instead of a contact. The target group comes from that row's current field.
        if (user.id.equalsIgnoreCase(FOOTER_ID) && user.name.equalsIgnoreCase("AddToGroup")) {
            viewHolderItem.add.setVisibility(View.VISIBLE);
            viewHolderItem.imageContact.setVisibility(View.GONE);
            viewHolderItem.contactName.setText(R.string.add);
            viewHolderItem.imageRemoveContact.setVisibility(View.GONE);
            viewHolderItem.add.setTag(position);
            View.OnClickListener addClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    OneGroupResponse group = contactsList.get(position).current;
                    contactsListner.addContact(group);
                }
            };
            viewHolderItem.add.setOnClickListener(addClickListener);
        } else {
            // Clears a root click listener that a recycled view may still carry.
            convertView.setOnClickListener(null);
            viewHolderItem.imageContact.setVisibility(View.VISIBLE);
            viewHolderItem.add.setVisibility(View.GONE);
            viewHolderItem.contactName.setText(user.name);
            if (editMode) {
                viewHolderItem.imageRemoveContact.setVisibility(View.VISIBLE);
            } else {
                viewHolderItem.imageRemoveContact.setVisibility(View.GONE);
            }

            View.OnClickListener removeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    removeContact(position);
                }
            };
            // A long press on the avatar leads to the same remove prompt as the delete button.
            View.OnLongClickListener removeLongClickLisneter = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int position = (int) v.getTag();
                    removeContact(position);
                    // Returning true consumes the long press so the click does not also fire.
                    return true;
                }
            };

            // Tags are rewritten on every bind because a recycled view may still hold an older
            // position.
            viewHolderItem.imageRemoveContact.setTag(position);
            viewHolderItem.imageRemoveContact.setOnClickListener(removeClickListener);

            viewHolderItem.imageContact.setTag(position);
            viewHolderItem.imageContact.setOnClickListener(onClickListenerOpenContact);
            viewHolderItem.imageContact.setOnLongClickListener(removeLongClickLisneter);
        }
        return convertView;
    }

    /**
     * Sends the contact's group id (from its current field) and its own id to the listener.
     * Nothing is removed from the adapter's lists here.
     */
    private void removeContact(int position) {
        String groupID = contactsList.get(position).current.id;
        String id = contactsList.get(position).id;
        contactsListner.showRemoveContact(groupID, id);
    }

    static class ViewHolderItem {
        ImageView add;
        ImageView imageContact;
        TextView contactName;
        ImageView imageRemoveContact;

        void init(View view) {
            contactName = (TextView) view.findViewById(R.id.user_name_textview);
            // The avatar id comes from the com.mm.safer R class, not from this module's R.
            imageContact = (ImageView) view.findViewById(com.mm.safer.R.id.avatar);
            imageRemoveContact = (ImageView) view.findViewById(R.id.delete_button);
            add = (ImageView) view.findViewById(R.id.add);
        }
    }

    /**
     * Inflates a fresh view on every call and ignores convertView, so no header state carries over
     * between calls. position is a header index into contactsContainers, not a row position.
     */
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        ViewHolderHeader headerHolder;
        convertView = inflater.inflate(R.layout.item_header_contacts, parent, false);
        headerHolder = new ViewHolderHeader();
        headerHolder.init(convertView);

        final OneGroupResponse groupResponse = contactsContainers.get(position).oneGroupResponse;
        if (groupResponse.id.equalsIgnoreCase(FOOTER_ID) && groupResponse.name.equalsIgnoreCase(FOOTER)) {
            // For the footer, the header just inflated is dropped for the create-group layout,
            // which is inflated without a parent, so the layout params of its root are not
            // applied.
            convertView = inflater.inflate(R.layout.group_create, null);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    contactsListner.showCreateNewGroup();
                }
            });
        } else {
            headerHolder.grout_title_text_view.setText(groupResponse.name);
            // In edit mode a non-default group shows the remove button and makes its title
            // clickable as well; both views carry the header index as their tag.
            if (editMode) {
                headerHolder.imageRemoveGroup.setTag(position);
                headerHolder.grout_title_text_view.setTag(position);
                Log.i(getClass().getSimpleName(), "is_default = " + groupResponse.is_default);
                if (!groupResponse.isDefaultGroup()) {
                    headerHolder.imageRemoveGroup.setVisibility(View.VISIBLE);
                    headerHolder.imageRemoveGroup.setOnClickListener(onClickListenerRemoveGroup);
                    headerHolder.grout_title_text_view.setOnClickListener(onClickListenerRemoveGroup);
                } else {
                    headerHolder.imageRemoveGroup.setVisibility(View.INVISIBLE);
                    headerHolder.imageRemoveGroup.setOnClickListener(null);
                    headerHolder.grout_title_text_view.setOnClickListener(null);
                }
            } else {
                headerHolder.imageRemoveGroup.setVisibility(View.INVISIBLE);
                headerHolder.imageRemoveGroup.setOnClickListener(null);
                headerHolder.grout_title_text_view.setOnClickListener(null);
            }

            // A null active value counts as off, and any nonzero value counts as on.
            headerHolder.toggleButton.setChecked(groupResponse.active != null && groupResponse.active != 0);

            // The listener is attached after setChecked on a freshly inflated view, so the initial
            // state does not reach setGroupActivated.
            headerHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    contactsListner.setGroupActivated(b, groupResponse);
                }
            });
        }
        return convertView;
    }

    static class ViewHolderHeader {
        TextView grout_title_text_view;
        ImageView imageRemoveGroup;
        ToggleButton toggleButton;

        void init(View view) {
            grout_title_text_view = (TextView) view.findViewById(R.id.grout_title_text_view);
            imageRemoveGroup = (ImageView) view.findViewById(R.id.removeGroup);
            toggleButton = (ToggleButton) view.findViewById(R.id.toggleEnableGroup);
        }
    }

    /**
     * Orders containers by parsing their created strings with the pattern below, oldest first. If
     * either value fails to parse, the pair compares as equal (0) and keeps the order the sort
     * gives equal items.
     */
    public static class DateComparator implements Comparator<ContactsAdapter.ContactsContainer> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public int compare(ContactsAdapter.ContactsContainer myObject, ContactsAdapter.ContactsContainer myOtherObject) {
            try {
                return dateFormat.parse(myObject.oneGroupResponse.created).compareTo(dateFormat.parse(myOtherObject.oneGroupResponse.created));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Pairs a group with its contacts; the list is kept by reference, as passed in.
     */
    public static class ContactsContainer {
        private OneGroupResponse oneGroupResponse;
        private ArrayList<OneContactResponse> oneContactResponses;

        public ContactsContainer(OneGroupResponse oneGroupResponse, ArrayList<OneContactResponse> oneContactResponse) {
            this.oneGroupResponse = oneGroupResponse;
            this.oneContactResponses = oneContactResponse;
        }
    }

    /**
     * The host screen implements these callbacks. The adapter only passes ids or group objects and
     * never changes its own lists in response.
     */
    public interface ContactActivityInterface {
        void removeGroup(String group);

        void showRemoveContact(String group, String id);

        void showCreateNewGroup();

        void setGroupActivated(boolean b, OneGroupResponse groupResponse);

        void addContact(OneGroupResponse oneGroupResponse);

        void openContact(String id);
    }

}

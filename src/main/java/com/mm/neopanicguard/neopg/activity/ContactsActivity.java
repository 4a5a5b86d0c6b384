/*
 * Shows the user's emergency contacts sorted under their groups, and lets the user create, enable,
 * disable and remove groups and add, open and remove contacts. getContacts fetches contacts and
 * groups into the shared Session fields. updateViews turns that cache into a group-to-contacts map
 * and hands it to the ContactsAdapter, and buildContactLayout then draws a header and a
 * three-column grid for each group. Dialog fragments and the adapter call back through the
 * implemented listener interfaces, and each change goes to apiAction and is followed by a refetch.
 * The ContactsActivity_ subclass sets apiAction and contactsGrid, runs network methods off the
 * main thread and runs view methods on it.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.adapter.ContactsAdapter;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.CreateGroupFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.RemoveContactDialogFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.RemoveGroupDialogFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class ContactsActivity extends BaseActivity implements CreateGroupFragment.OnCreateGroupListener, RemoveContactDialogFragment.OnRemoveFromGroupListener, RemoveGroupDialogFragment.OnRemoveGroupListener, ContactsAdapter.ContactActivityInterface {

    /**
     * Shows only the title, set to the emergency contacts string. contactsGrid must already be
     * bound, because clip-to-padding is turned off on it here so grid content can draw into its
     * padding.
     */
    @Override
    protected void tuneSupportActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.emergency_contacts));

        contactsGrid.setClipToPadding(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Makes the support action bar visible; it is called once the views are bound.
     */
    void hideActionBar() {
        getSupportActionBar().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }

    /**
     * Maps each group to its contacts. It is rebuilt on every updateViews call, and each list ends
     * with one placeholder entry.
     */
    protected HashMap<OneGroupResponse, ArrayList<OneContactResponse>> map;

    void updateViews() {
        // With no cached contacts it fetches instead, and the fetch calls this method again once
        // data arrives.
        if (Session.emergencyContactsResponseJson == null) {
            getContacts();
            return;
        }
        // Every fetched group starts with an empty list, and responseMap turns a contact's group
        // id into its group object.
        map = new HashMap<>();
        Map<String, OneGroupResponse> responseMap = new HashMap<>();
        for (OneGroupResponse groupResponse : Session.emergencyGroupsResponseJson.groups) {
            map.put(groupResponse, new ArrayList<>());
            responseMap.put(groupResponse.id, groupResponse);
        }

        for (OneContactResponse contactResponse : Session.emergencyContactsResponseJson.contacts) {
            // A contact in several groups is the same object in each of their lists, so its
            // current field ends up holding the last group processed.
            for (String groupId : contactResponse.groups) {
                // An id that is not among the fetched groups resolves to null, so the else branch
                // below collects such contacts under a null key.
                OneGroupResponse oneGroupResponse = responseMap.get(groupId);
                if (map.containsKey(oneGroupResponse)) {
                    ArrayList<OneContactResponse> oneContactResponseArrayList = map.get(oneGroupResponse);
                    if (oneContactResponseArrayList == null) {
                        oneContactResponseArrayList = new ArrayList<>();
                        contactResponse.current = oneGroupResponse;
                        oneContactResponseArrayList.add(contactResponse);
                    } else {
                        contactResponse.current = oneGroupResponse;
                        oneContactResponseArrayList.add(contactResponse);
                    }


                } else {
                    ArrayList<OneContactResponse> oneContactResponseArrayList = new ArrayList<>();
                    contactResponse.current = oneGroupResponse;
                    oneContactResponseArrayList.add(contactResponse);
                    map.put(oneGroupResponse, oneContactResponseArrayList);
                }

            }
        }

        // Every group gets a trailing "add contact" placeholder entry
        for (OneGroupResponse groupResponse : map.keySet()) {
            // The placeholder carries ADD_TO_GROUP_ID and ADD_TO_GROUP as id and name, and current
            // holds its group. Example: a group with two contacts ends with three entries.
            OneContactResponse oneGroupResponse = new OneContactResponse();
            oneGroupResponse.id = ADD_TO_GROUP_ID;
            oneGroupResponse.current = groupResponse;
            oneGroupResponse.name = ADD_TO_GROUP;
            map.get(groupResponse).add(oneGroupResponse);
        }

        // The adapter is created once and afterwards only given the new map.
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(this, map, this);
        } else {
            contactsAdapter.updateData(map);
        }

        buildContactLayout();
        hideProgressDialog();
    }

    LinearLayout contactsGrid;

    void buildContactLayout() {

        // Clears the old rows, then for each header adds the header view and a grid holding that
        // header's items. number is the adapter position where the current header's items start:
        // with counts 2 and 3, the first grid gets positions 0 and 1 and the second gets 2, 3 and
        // 4.
        contactsGrid.removeAllViews();
        int number = 0;
        int countheaders = contactsAdapter.getNumHeaders();
        for (int i = 0; i < countheaders; i++) {
            View headerView = contactsAdapter.getHeaderView(i, null, contactsGrid);
            contactsGrid.addView(headerView);

            GridLayout gridLayout = new GridLayout(this);
            gridLayout.setAlignmentMode(GridLayout.ALIGN_BOUNDS);
            gridLayout.setColumnCount(3);
            for (int pos = number; pos < contactsAdapter.getCountForHeader(i) + number; pos++) {
                View view = contactsAdapter.getView(pos, null, gridLayout);
                gridLayout.addView(view);
            }
            number += contactsAdapter.getCountForHeader(i);
            contactsGrid.addView(gridLayout);
        }
    }

    @Override
    public void showCreateNewGroup() {
        // The dialog reports the entered name back through groupCreate.
        CreateGroupFragment.newInstance().show(getSupportFragmentManager(), "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void groupCreate(String newGroupName) {
        // Progress shows before the request. The refetch that follows ends it, either in
        // updateViews or with the error dialog.
        showProgressDialog();
        groupCreateRequest(newGroupName);
    }

    void groupCreateRequest(String newGroupName) {
        // The group is created active (is_active 1). The refetch runs whatever the create result
        // is, so the grid shows the server's state.
        MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
        formData.add("name", newGroupName);
        formData.add("is_active", String.valueOf(1));
        apiAction.createNewGroup(formData);

        getContacts();
    }

    @Override
    public void contactRemoved(EmergencyContactsSendJson xmlRequest) {
        showProgressDialog();
        deleteContactFromGroup(xmlRequest);
    }

    void deleteContactFromGroup(EmergencyContactsSendJson xmlRequest) {

        // Only xmlRequest's id is sent; contacts and groups are then refetched.
        apiAction.deleteEmergencyContact(xmlRequest.id);

        getContacts();
    }

    void firstimeGetContacts() {
        // Initial load, run once the views are bound. Progress shows first, and updateViews or the
        // error dialog ends it.
        showProgressDialog();
        getContacts();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws from the Session cache when the user returns to this screen; it refetches only
        // if no contacts are cached.
        updateViews();
    }

    @Override
    public void setGroupActivated(boolean enabled, OneGroupResponse currentGroup) {
        showProgressDialog();
        sendGroupUpdate(currentGroup, enabled);

    }

    void getContacts() {
        try {
            // Both lists are fetched before any check. An exception from either lands in the catch
            // and shows the error dialog.
            Session.emergencyContactsResponseJson = apiAction.getAllContacts();
            Session.emergencyGroupsResponseJson = apiAction.getAllGroups();
            // Missing contacts data counts as a failure and shows the error dialog, which lets the
            // user retry or leave.
            if (Session.emergencyContactsResponseJson == null || Session.emergencyContactsResponseJson.contacts == null) {
                showError();
            } else if (Session.emergencyGroupsResponseJson.groups.length == 0) {
                // No groups yet: create a default one
                MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
                formData.add("name", getString(R.string.emergency_contacts));
                formData.add("is_active", String.valueOf(1));
                // If the default group is created, the whole fetch starts again so the new group
                // is included. updateViews below still runs either way, with the current empty
                // group list.
                if (apiAction.createNewGroup(formData).isSuccess()) {
                    getContacts();
                }
                updateViews();
            } else {
                updateViews();
            }
        } catch (Exception e) {
            showError();
        }
    }

    Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu0) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu = menu0;
        // The action_settings item handled below toggles edit mode.
        getMenuInflater().inflate(R.menu.destination_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each press flips editFields and switches the item title between the edit and done
        // strings; turning edit mode on shows done. The adapter is told first, then the views are
        // rebuilt from the cache.
        if (id == R.id.action_settings) {
            if (editFields) {
                item.setTitle(getResources().getString(R.string.edit));
                editFields = false;
            } else {
                item.setTitle(getResources().getString(R.string.done));
                editFields = true;
            }
            contactsAdapter.setEditMode(editFields);
            updateViews();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Whether the adapter shows edit controls; it starts off.
     */
    protected boolean editFields = false;

    void sendGroupUpdate(OneGroupResponse currentGroup, boolean enabled) {
        // Sends the group's current name with is_active 1 or 0. On success both lists are
        // refetched into Session before redrawing, and a message says whether the group will
        // receive alerts. On failure the server's flattened error is shown.
        MultiValueMap<String, String> formData = new LinkedMultiValueMap<>();
        formData.add("name", currentGroup.name);
        formData.add("is_active", enabled ? "1" : "0");
        DefaultJsonResponse response = apiAction.updateGroup(formData, currentGroup.id);

        if (response.isSuccess()) {
            Session.emergencyContactsResponseJson = apiAction.getAllContacts();
            Session.emergencyGroupsResponseJson = apiAction.getAllGroups();
            updateViews();
            if (enabled) {
                showTextAlertDialog(getString(R.string.group_recive_alert));
            } else {
                showTextAlertDialog(getString(R.string.group_not_receive_alert));
            }

        } else {
            hideProgressDialog();
            showTextAlertDialog(response.flatError());
        }
    }

    protected ContactsAdapter contactsAdapter;

    void showTextAlertDialog(String s) {
        // Hides the progress indicator first, so every message shown this way also ends a pending
        // operation's spinner.
        hideProgressDialog();
        Utils.showErrorDialog(this, s);
    }

    /**
     * Id and name that mark the add-contact placeholder built for each group in updateViews.
     */
    public final static String ADD_TO_GROUP_ID = "-1";
    public final static String ADD_TO_GROUP = "AddToGroup";

    @Override
    public void groupRemove(String id) {
        removeGroupNetworkCall(id);
    }

    void removeGroupNetworkCall(String id) {
        // On success the refetch redraws without the group; on failure the error text is shown.
        DefaultJsonResponse response = apiAction.deleteGroup(id);
        if (!response.isSuccess()) {
            showTextAlertDialog(response.flatError());
        } else {
            getContacts();
        }
    }

    @Override
    public void removeGroup(String id) {
        // groupnum stays 0 if the cached group data is missing, which leads to the refusal branch.
        // With 2 or more groups a confirmation dialog opens; with exactly 1, removing the last
        // group is refused.
        int groupnum = 0;
        try {
            groupnum = Session.emergencyGroupsResponseJson.groups.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (groupnum > 1) {
            RemoveGroupDialogFragment.newInstance(id).show(getSupportFragmentManager(), "");
        } else {
            showTextAlertDialog(getString(R.string.last_group_cannot_be_removed));
        }


    }

    void showError() {
        // It cannot be cancelled, so the user must choose OK or Try again.
        ShowErrorFragment showErrorFragment = new ShowErrorFragment(this);
        showErrorFragment.setCancelable(false);

        showErrorFragment.show(getSupportFragmentManager(), "");
    }

    @Override
    public void showRemoveContact(String groupName, String id) {
        // The dialog gets the group name and contact id and reports back through contactRemoved.
        RemoveContactDialogFragment.newInstance(groupName, id)
                .show(getSupportFragmentManager(), "");
    }

    @Override
    public void openContact(String id) {
        Intent intent = new Intent();
        // Opens the contact editor on an existing contact, passing the id as a string and update
        // as true.
        intent.setClass(this, AddContactActivity_.class);
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("update", true);
        startActivity(intent);
    }

    @Override
    public void addContact(OneGroupResponse currentGroup) {
        Intent intent = new Intent();
        // Starts the contact editor with the target group as an extra, and with no id or update
        // flag.
        intent.putExtra("OneGroupResponse", currentGroup);
        intent.setClass(this, AddContactActivity_.class);
        startActivity(intent);
    }

    /**
     * Dialog shown when loading fails: OK finishes the activity, and Try again reruns getContacts.
     * The public no-argument constructor lets the framework recreate the fragment; in that case
     * contactsActivity is null and onCreateDialog falls back to the hosting activity.
     */
    public static class ShowErrorFragment extends DialogFragment {
        ContactsActivity contactsActivity;

        public ShowErrorFragment() {
        }

        public ShowErrorFragment(ContactsActivity contactsActivity) {
            this.contactsActivity = contactsActivity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (contactsActivity == null) {
                contactsActivity = (ContactsActivity) getActivity();
            }
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.stat_notify_error)
                    .setMessage(R.string.lost_data_connection)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK also hides the progress indicator before finishing the activity.
                            getDialog().dismiss();
                            contactsActivity.hideProgressDialog();
                            contactsActivity.finish();
                        }
                    }).setNegativeButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // In ContactsActivity_ this starts a fresh background fetch.
                            contactsActivity.getContacts();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }


}

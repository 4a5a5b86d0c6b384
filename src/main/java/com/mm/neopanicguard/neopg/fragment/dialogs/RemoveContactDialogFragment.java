/*
 * Asks for confirmation before taking one contact out of one group. newInstance stores the group
 * and contact ids as arguments; the subclass it creates copies them into groupId and contactId and
 * sets apiAction before onCreate runs here. onAttach takes the host activity as the listener. On
 * OK, prepareRequestXml finds the contact in the session's cached emergency contacts and builds a
 * copy without groupId in its group list. That copy goes to contactRemoved before the dialog
 * closes.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;

import java.util.ArrayList;

public class RemoveContactDialogFragment extends DialogFragment {

    private OnRemoveFromGroupListener mListener;
    /**
     * Stays null until the subclass injects the CONTACT_ID argument.
     */
    String contactId = null;
    ServerApiAction apiAction;
    String groupId;
    EditText notesEditText;
    private static final String CONTACT_ID = "CONTACT_ID";
    private static final String GROUP_ID = "GROUP_ID";

    /**
     * The groupName parameter is stored under GROUP_ID and becomes groupId, the value compared
     * against each of the contact's group names.
     */
    public static DialogFragment newInstance(String groupName, String contactId){
        DialogFragment dialog = new RemoveContactDialogFragment_();
        Bundle args = new Bundle();
        args.putString(GROUP_ID, groupName);
        args.putString(CONTACT_ID, contactId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When created through newInstance, apiAction is already assigned because the subclass's
        // init_ runs before this super.onCreate call.
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this.getContext());
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface leaves mListener unassigned.
        try {
            mListener = (OnRemoveFromGroupListener) activity;
        } catch (ClassCastException e) {
            // The calling activity didn't implement the interface, do nothing
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog =
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.remove_from_group))
                        .setPositiveButton(
                                getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The listener receives the built contact, or null when
                                        // contactId is not found in the session cache.
                                        mListener.contactRemoved(prepareRequestXml());
                                        dismiss();
                                    }
                                }
                        )
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }).setCancelable(false)
                        .create();

        // Together with setCanceledOnTouchOutside(false), this stops back presses and outside taps
        // from closing the dialog, so only the two buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private EmergencyContactsSendJson prepareRequestXml() {

        OneContactResponse removeContact = null;

        // Linear scan of the session cache that does not stop at a match, so if several entries
        // share the id, the last one is used.
        for (int i = 0; i < Session.emergencyContactsResponseJson.contacts.length; i++){
            if (Session.emergencyContactsResponseJson.contacts[i].id.equals(contactId)){
                removeContact = Session.emergencyContactsResponseJson.contacts[i];
            }
        }

        if (removeContact == null){
            return null;
        }

        // Copies the contact's fields into the send object; the response's phone value is sent as
        // mobile.
        EmergencyContactsSendJson contact = new EmergencyContactsSendJson();
        contact.id = removeContact.id;
        contact.name = removeContact.name;
        contact.email = removeContact.email;
        contact.mobile = removeContact.phone;
        contact.mobile_country_code = removeContact.mobile_country_code;
        contact.avatar = removeContact.avatar;

        int groupCount = removeContact.groups.size();
        contact.groups = new ArrayList<>();
        for (int i = 0; i < groupCount; i++){
            // Drops every group equal to groupId, ignoring case, and keeps the rest in order. For
            // example, groups [Family, Work] with groupId "family" give [Work]; if no group
            // matches, the list is copied unchanged.
            if (!removeContact.groups.get(i).equalsIgnoreCase(groupId)){
                contact.groups.add(removeContact.groups.get(i));
            }
        }

        return contact;
    }

    /**
     * Implemented by the host activity to receive the contact with its reduced group list.
     */
    public interface OnRemoveFromGroupListener {
        void contactRemoved(EmergencyContactsSendJson contact);
    }

}

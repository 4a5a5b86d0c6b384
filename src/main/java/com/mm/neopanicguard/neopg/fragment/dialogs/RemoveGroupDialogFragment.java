/*
 * Asks for confirmation before deleting a group. OK passes groupId to the host activity's
 * groupRemove and closes the dialog; Cancel only closes it. groupId and apiAction are filled by
 * the subclass that newInstance creates, and onCreate points apiAction at the root URL from
 * RootUrlUtils.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;

public class RemoveGroupDialogFragment extends DialogFragment {

    private OnRemoveGroupListener mListener;

    ServerApiAction apiAction;
    String groupId;
    private static final String GROUP_ID = "GROUP_ID";

    /**
     * The groupName parameter is stored under GROUP_ID and comes back as groupId.
     */
    public static DialogFragment newInstance(String groupName){
        DialogFragment dialog = new RemoveGroupDialogFragment_();
        Bundle args = new Bundle();
        args.putString(GROUP_ID, groupName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootUrlUtils rootUrlUtils = new RootUrlUtils(this.getContext());
        // Depends on the subclass assigning apiAction in its init_ before calling this onCreate.
        apiAction.setRootUrl(rootUrlUtils.getRootUrl());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement OnRemoveGroupListener, mListener stays unassigned.
            mListener = (OnRemoveGroupListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.remove_group))
                        .setPositiveButton(getResources().getString(R.string.ok), (DialogInterface dialogInterface, int which) -> {
                            // Passes the id only; the listener performs the removal.
                            mListener.groupRemove(groupId);
                            dismiss();
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), (DialogInterface dialogInterface, int which) -> {
                    dismiss();
                })
                .setCancelable(false)
                .create();

        // Sets the fragment's cancelable flag, which DialogFragment applies to its dialog, so the
        // back key does not close it. Outside taps are blocked on the line below.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * Implemented by the host activity to act on the confirmed group id.
     */
    public interface OnRemoveGroupListener {
        void groupRemove(String groupId);
    }
}

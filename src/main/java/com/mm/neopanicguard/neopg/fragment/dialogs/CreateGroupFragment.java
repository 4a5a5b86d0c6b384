/*
 * Shows a single-line name field under the add-group title; OK closes the dialog and passes the
 * text to the host, while Cancel only closes it.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * Asks for the name of a new contact group and passes it to the host activity's
 * OnCreateGroupListener.
 */
public class CreateGroupFragment extends DialogFragment {

    public interface OnCreateGroupListener {
        void groupCreate(String newGroupName);
    }

    private OnCreateGroupListener mListener;

    /**
     * A plain factory; no arguments are set.
     */
    public static CreateGroupFragment newInstance() {
        return new CreateGroupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCreateGroupListener, or this cast throws
        // ClassCastException.
        mListener = (OnCreateGroupListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText name = new EditText(getActivity());
        // A single line stops Enter from adding line breaks to the name.
        name.setSingleLine(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reg_add_new_group)
                .setView(name)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    dismiss();
                    // The name is passed on unchecked after the dialog is dismissed, so blank or
                    // repeated names reach the host exactly as typed.
                    mListener.groupCreate(name.getText().toString());
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dismiss())
                .create();
    }
}

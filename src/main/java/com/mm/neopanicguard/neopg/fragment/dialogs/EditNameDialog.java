/*
 * Looks the place up by its id when the dialog is built, fills the field with the place's current
 * name, and on OK passes the place and the typed text to the host. The id is stored as a string
 * argument and compared with each place's id turned into a string, so a place with id 12 matches
 * the argument "12".
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.PlaceFromXml;

/**
 * Renames a saved place. The place is looked up in Session.destinationListJson by the "id"
 * argument; the new name goes to the host activity's OnUpdateNameListener.
 */
public class EditNameDialog extends DialogFragment {

    public interface OnUpdateNameListener {
        void onUpdateName(PlaceFromXml place, String newName);
    }

    private static final String ID = "id";

    private OnUpdateNameListener mListener;

    /**
     * The dialog must be created here, because onCreateDialog reads the id from the arguments.
     */
    public static EditNameDialog newInstance(String id) {
        EditNameDialog dialog = new EditNameDialog();
        Bundle args = new Bundle();
        args.putString(ID, id);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnUpdateNameListener, or this cast throws
        // ClassCastException.
        mListener = (OnUpdateNameListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The lookup runs once, when the dialog is created; later changes to the cached list do
        // not update it.
        final PlaceFromXml place = findPlace(getArguments().getString(ID));
        final EditText name = new EditText(getActivity());
        name.setSingleLine(true);
        // An unknown id leaves the field empty.
        if (place != null) {
            name.setText(place.getName());
        }
        return new AlertDialog.Builder(getActivity())
                .setView(name)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    dismiss();
                    // A place removed meanwhile is not renamed.
                    if (place != null) {
                        mListener.onUpdateName(place, name.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dismiss())
                .create();
    }

    /**
     * A linear search of the cached list in which the first match wins; a missing list, missing
     * places or no match all return null.
     */
    private PlaceFromXml findPlace(String id) {
        if (Session.destinationListJson == null || Session.destinationListJson.places == null) {
            return null;
        }
        for (PlaceFromXml place : Session.destinationListJson.places) {
            if (String.valueOf(place.getId()).equals(id)) {
                return place;
            }
        }
        return null;
    }
}

package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * Asks for a display name for the panic button and passes it to the host activity's
 * OnUpdateNameListener.
 */
public class NameYourButtonDialog extends DialogFragment {

    public interface OnUpdateNameListener {
        void onUpdateName(String name);
    }

    private OnUpdateNameListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnUpdateNameListener, or this cast throws
        // ClassCastException.
        mListener = (OnUpdateNameListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText name = new EditText(getActivity());
        name.setSingleLine(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.name_your_button)
                .setView(name)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    dismiss();
                    mListener.onUpdateName(name.getText().toString());
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dismiss())
                .create();
    }
}

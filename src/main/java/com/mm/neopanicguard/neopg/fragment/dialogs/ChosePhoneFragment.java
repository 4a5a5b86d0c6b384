/*
 * Builds a dialog around a phone-type text field; OK hands the typed text to the host and closes
 * the dialog, while Cancel only closes it.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * Asks for the phone number in use and passes it to the host activity's OnPhoneChooseListener.
 */
public class ChosePhoneFragment extends DialogFragment {

    public interface OnPhoneChooseListener {
        void onPhoneChoose(String phone);
    }

    private OnPhoneChooseListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnPhoneChooseListener, or this cast throws
        // ClassCastException.
        mListener = (OnPhoneChooseListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText phone = new EditText(getActivity());
        // The phone input type brings up a dial pad; the typed text is passed on unchecked, even
        // when the field is blank.
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.enter_your_phone)
                .setView(phone)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    // The listener is called before dismiss, while the field is still attached.
                    mListener.onPhoneChoose(phone.getText().toString());
                    dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dismiss())
                .create();
    }
}

/*
 * Shows a single-line e-mail field under a title and message. OK closes the dialog and hands the
 * typed text to the host activity; Cancel only closes it. The fragment framework calls onAttach
 * before onCreateDialog, so the host is captured as the listener before any button can be pressed.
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
 * Asks for the e-mail address to send a password reset to and passes it to the host activity's
 * OnResetPassword.
 */
public class PasswordResetDialog extends DialogFragment {

    public interface OnResetPassword {
        void resetPassword(String emailForReset);
    }

    private OnResetPassword mListener;

    /**
     * Built through PasswordResetDialog_'s builder rather than the plain constructor.
     */
    public static PasswordResetDialog newInstance() {
        return PasswordResetDialog_.builder().build();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnResetPassword, or this cast throws
        // ClassCastException.
        mListener = (OnResetPassword) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText email = new EditText(getActivity());
        email.setSingleLine(true);
        // The input type only asks the keyboard for an e-mail layout; the text is not checked
        // here, so an empty string can reach resetPassword.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reg_forgotten_password)
                .setMessage(R.string.password_reset_message)
                .setView(email)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    // The dialog is dismissed first, so it is already closing while the host
                    // handles the address.
                    dismiss();
                    mListener.resetPassword(email.getText().toString());
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dismiss())
                .create();
    }
}

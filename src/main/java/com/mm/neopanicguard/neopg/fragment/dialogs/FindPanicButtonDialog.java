package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * Shown while the paired buttons beep so they can be found. OK tells the host activity's
 * FindPanicButtonCallBack, which stops the beeping.
 */
public class FindPanicButtonDialog extends DialogFragment {

    public interface FindPanicButtonCallBack {
        void onFindButtonOkPress();
    }

    private FindPanicButtonCallBack mCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FindPanicButtonCallBack, or this cast throws
        // ClassCastException.
        mCallBack = (FindPanicButtonCallBack) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.find_panic_button_message)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    dismiss();
                    mCallBack.onFindButtonOkPress();
                })
                .setCancelable(false)
                .create();
        // OK is the only way out, so the beeping is always stopped.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

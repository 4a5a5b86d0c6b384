package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * Warning shown before a newly paired button is taken into use: Bluetooth must stay on for the
 * button to raise alerts. Accepting it tells the host activity's BluetoothWarningCallback.
 */
public class BluetoothWarningDialog extends DialogFragment {

    public interface BluetoothWarningCallback {
        void onAccept();
    }

    private BluetoothWarningCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement BluetoothWarningCallback, or this cast throws
        // ClassCastException.
        mCallback = (BluetoothWarningCallback) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.bluetooth_warning)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                    dismiss();
                    mCallback.onAccept();
                })
                .setCancelable(false)
                .create();
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

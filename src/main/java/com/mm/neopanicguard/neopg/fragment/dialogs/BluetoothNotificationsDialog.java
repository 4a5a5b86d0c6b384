/*
 * Offers two buttons: one opens the system notification settings page, and the other only closes
 * the dialog.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * Tells the user that the button's connection notifications are managed in the system settings,
 * and opens this app's notification settings on request.
 */
public class BluetoothNotificationsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.bluetooth_notifications_message)
                .setPositiveButton(R.string.bluetooth_notifications_settings, (dialogInterface, which) -> {
                    // The package extra selects this app's page in the system settings; the dialog
                    // is dismissed before that screen opens.
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
                    dismiss();
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, which) -> dismiss())
                .create();
    }
}

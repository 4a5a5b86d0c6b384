/*
 * Shows a single-choice list backed by an adapter that the host supplies, and reports either the
 * chosen device or Cancel through the host's callback. Both setters must run before the dialog is
 * created; when the adapter or callback is missing, the dialog only logs an error.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.util.L;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;
import com.vsnmobil.vsnconnect.adapter.ScannedDeviceAdapter;

/**
 * Lists the scanned panic buttons. setAdapter and setBlueToothCallback must be called before
 * showing; they are plain fields, so the host retains the instance.
 */
public class BluetoothDevicesListDialog extends DialogFragment {

    public interface BluetoothDialogCallback {
        void onDeviceSelected(ScannedDevice scannedDevice);

        void onDismissBluetoothDialog();
    }

    private BluetoothDialogCallback mBlueToothCallback;
    private ScannedDeviceAdapter mAdapter;

    public void setAdapter(ScannedDeviceAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void setBlueToothCallback(BluetoothDialogCallback callback) {
        this.mBlueToothCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_group_list, null);
        ListView devicesList = view.findViewById(R.id.groups_list);
        devicesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Without an adapter the list stays empty.
        if (mAdapter != null) {
            devicesList.setAdapter(mAdapter);
        } else {
            L.e("Set ScannedDeviceAdapter instance");
        }
        // A chosen device closes the list; the host goes on to connect it.
        devicesList.setOnItemClickListener((parent, itemView, position, id) -> {
            // Without a callback, a tap neither dismisses the dialog nor selects a device.
            if (mBlueToothCallback != null) {
                // The dialog is dismissed first; then the device is taken from the adapter at the
                // tapped position and passed to the host.
                dismiss();
                mBlueToothCallback.onDeviceSelected(mAdapter.getItem(position));
            } else {
                L.e("Set BluetoothDialogCallback instance");
            }
        });
        devicesList.setDividerHeight(0);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bluetooth_select_an_accessory)
                .setView(view)
                .setCancelable(false)
                .setNeutralButton(R.string.cancel, (dialogInterface, which) -> {
                    // Cancel also dismisses first and then notifies the host, if a callback is
                    // set.
                    dismiss();
                    if (mBlueToothCallback != null) {
                        mBlueToothCallback.onDismissBluetoothDialog();
                    }
                })
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Devices found while paused are shown on return.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}

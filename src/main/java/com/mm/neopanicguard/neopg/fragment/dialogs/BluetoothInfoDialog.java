/*
 * Reads a parcelable ScannedDevice from the arguments and builds a three-line message of model,
 * serial number and MAC, with only an OK button to close it.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;

/**
 * Product info of the paired panic button, passed as the "device" argument. Without a device only
 * dashes are shown.
 */
public class BluetoothInfoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ScannedDevice device = getArguments() == null ? null : getArguments().getParcelable("device");
        // Each field falls back to "--" on its own, so a device with only a MAC shows dashes for
        // its model and serial number.
        String model = device == null || device.getDeviceModel() == null ? "--" : device.getDeviceModel();
        String serial = device == null || device.getDeviceSerialNumber() == null ? "--" : device.getDeviceSerialNumber();
        String mac = device == null || device.getDeviceMac() == null ? "--" : device.getDeviceMac();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.bluetooth_product_info)
                .setMessage("MODEL: " + model + "\nSERIAL: " + serial + "\nMAC: " + mac)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialogInterface, which) -> dismiss())
                .create();
    }
}

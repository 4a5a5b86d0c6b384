// Stand-in for the VSN button SDK's BluetoothStateUtil (com.vsnmobil.vsnconnect is not served):
// whether the host's Bluetooth has a GATT link up to the device.
package com.vsnmobil.vsnconnect.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public final class BluetoothStateUtil {
    private BluetoothStateUtil() {
    }

    public static boolean checkConnectionState(Context context, String deviceMac) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null || deviceMac == null
                || !BluetoothAdapter.checkBluetoothAddress(deviceMac)) {
            return false;
        }
        try {
            return manager.getConnectionState(manager.getAdapter().getRemoteDevice(deviceMac),
                    BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            return false;
        }
    }
}

// Stand-in for the VSN button SDK's BluetoothLeService (com.vsnmobil.vsnconnect is not served): a
// bound service on Android's Bluetooth GATT. It connects to a button, broadcasts the link's state,
// reads the standard battery and device-information characteristics, writes the standard
// immediate-alert level (find and alert), and handles the app's start actions. A press of the
// connected button (a notification of 1 on BUTTON_PRESS, enabled once services are discovered)
// raises the app's alert.
package com.vsnmobil.vsnconnect.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.util.Utils;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothLeService extends Service {
    private static final String PREFIX = "com.vsnmobil.vsnconnect.";
    private static final String ACTION_GATT_CONNECTED = PREFIX + "ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = PREFIX + "ACTION_GATT_DISCONNECTED";
    private static final String ACTION_DATA_BATTERY_LEVEL = PREFIX + "ACTION_DATA_BATTERY_LEVEL";
    private static final String ACTION_DATA_DEVICE_MODEL = PREFIX + "ACTION_DATA_DEVICE_MODEL";
    private static final String ACTION_DATA_DEVICE_SERIAL = PREFIX + "ACTION_DATA_DEVICE_SERIAL";
    private static final String ACTION_TOGGLE_ALERT = PREFIX + "ACTION_TOGGLE_ALERT";
    private static final String ACTION_LOGOUT = PREFIX + "ACTION_LOGOUT";
    private static final String EXTRA_DATA = PREFIX + "EXTRA_DATA";

    // Bluetooth SIG assigned numbers
    private static final UUID BATTERY_SERVICE = uuid(0x180F), BATTERY_LEVEL = uuid(0x2A19);
    private static final UUID DEVICE_INFO = uuid(0x180A), MODEL_NUMBER = uuid(0x2A24), SERIAL_NUMBER = uuid(0x2A25);
    private static final UUID IMMEDIATE_ALERT = uuid(0x1802), ALERT_LEVEL = uuid(0x2A06);
    private static final UUID CLIENT_CONFIG = uuid(0x2902);
    // The button's press: this stand-in's own choice of service and characteristic (no SDK values)
    public static final UUID BUTTON_SERVICE = UUID.fromString("7f3a0001-5e6d-4c2b-9a1f-0b7e5c3d2a10");
    public static final UUID BUTTON_PRESS = UUID.fromString("7f3a0002-5e6d-4c2b-9a1f-0b7e5c3d2a10");
    private static final int NOTIFICATION_ID = 0x7653;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private BluetoothAdapter adapter;
    private String pairedMac;

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** An alert raised by the app sounds on the button; logging out drops every link. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_TOGGLE_ALERT.equals(action) && pairedMac != null) {
            initFindAlert(true, pairedMac);
        } else if (ACTION_LOGOUT.equals(action)) {
            for (BluetoothGatt gatt : gatts.values()) disconnect(gatt, true);
            pairedMac = null;
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null;
    }

    public boolean connect(String mac) {
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return false;
        try {
            BluetoothGatt gatt = gatts.get(mac);
            if (gatt != null) return gatt.connect();
            gatt = adapter.getRemoteDevice(mac).connectGatt(this, false, callback);
            if (gatt == null) return false;
            gatts.put(mac, gatt);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    public BluetoothGatt getGatt(String mac) {
        return mac == null ? null : gatts.get(mac);
    }

    public void disconnect(BluetoothGatt gatt, boolean close) {
        if (gatt == null) return;
        try {
            gatt.disconnect();
            if (close) {
                gatt.close();
                gatts.values().remove(gatt);
            }
        } catch (SecurityException ignored) {
        }
    }

    public void setPairedDevice(ScannedDevice device) {
        pairedMac = device != null ? device.getDeviceMac() : null;
    }

    /** The level arrives as ACTION_DATA_BATTERY_LEVEL (an int in EXTRA_DATA). */
    public void getBatteryLevel(String mac) {
        read(mac, BATTERY_SERVICE, BATTERY_LEVEL);
    }

    /** Model, then serial number, arrive as ACTION_DATA_DEVICE_MODEL / _SERIAL (text in EXTRA_DATA). */
    public void getDeviceInfo(String mac) {
        read(mac, DEVICE_INFO, MODEL_NUMBER);
    }

    /** Starts (high alert) or stops the button's find alert. */
    @SuppressWarnings("deprecation")
    public void initFindAlert(boolean start, String mac) {
        BluetoothGattCharacteristic c = characteristic(mac, IMMEDIATE_ALERT, ALERT_LEVEL);
        if (c == null) return;
        c.setValue(new byte[]{(byte) (start ? 2 : 0)});
        c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        try {
            gatts.get(mac).writeCharacteristic(c);
        } catch (SecurityException ignored) {
        }
    }

    /** Tells the user, in a notification, that the panic button's link is gone. */
    public static void notifyDisconnection(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        String channel = PREFIX + "connection";
        nm.createNotificationChannel(new NotificationChannel(channel, "Panic button",
                NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle("Panic button disconnected")
                .setAutoCancel(true)
                .build());
    }

    private BluetoothGattCharacteristic characteristic(String mac, UUID service, UUID characteristic) {
        BluetoothGatt gatt = getGatt(mac);
        BluetoothGattService s = gatt != null ? gatt.getService(service) : null;
        return s != null ? s.getCharacteristic(characteristic) : null;
    }

    private void read(String mac, UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = characteristic(mac, service, characteristic);
        if (c == null) return;
        try {
            gatts.get(mac).readCharacteristic(c);
        } catch (SecurityException ignored) {
        }
    }

    private void broadcast(String action, Intent extras) {
        sendBroadcast(extras.setAction(action).setPackage(getPackageName()));
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED, new Intent());
                try {
                    gatt.discoverServices();
                } catch (SecurityException ignored) {
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED, new Intent());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || value == null || value.length == 0) return;
            UUID id = c.getUuid();
            if (BATTERY_LEVEL.equals(id)) {
                broadcast(ACTION_DATA_BATTERY_LEVEL, new Intent().putExtra(EXTRA_DATA, value[0] & 0xff));
            } else if (MODEL_NUMBER.equals(id)) {
                broadcast(ACTION_DATA_DEVICE_MODEL,
                        new Intent().putExtra(EXTRA_DATA, new String(value, StandardCharsets.UTF_8)));
                read(gatt.getDevice().getAddress(), DEVICE_INFO, SERIAL_NUMBER);
            } else if (SERIAL_NUMBER.equals(id)) {
                broadcast(ACTION_DATA_DEVICE_SERIAL,
                        new Intent().putExtra(EXTRA_DATA, new String(value, StandardCharsets.UTF_8)));
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(gatt, c, c.getValue(), status);
        }

        /** The button tells of its presses. */
        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic c = characteristic(gatt.getDevice().getAddress(), BUTTON_SERVICE, BUTTON_PRESS);
            if (c == null) return;
            try {
                gatt.setCharacteristicNotification(c, true);
                BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                if (d == null) return;
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(d);
            } catch (SecurityException ignored) {
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            if (!BUTTON_PRESS.equals(c.getUuid()) || value == null || value.length == 0 || value[0] != 1) return;
            new Handler(Looper.getMainLooper()).post(
                    () -> Utils.showAlert(getApplicationContext(), Storage.TriggerType.VSN));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(gatt, c, c.getValue());
        }
    };
}

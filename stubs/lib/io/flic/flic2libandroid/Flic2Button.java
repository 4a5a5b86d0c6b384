// Stand-in for the Flic 2 button SDK, io.flic.flic2libandroid (not served): see Flic2Manager.java.
package io.flic.flic2libandroid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A paired button over Android's Bluetooth GATT: the link reaching or leaving the button goes to
 * the listeners, and each notification it sends is a press (first byte 1) or a release (0).
 */
public class Flic2Button {
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED_READY = 3;

    private final Flic2Manager manager;
    private final String bdAddr;
    private final List<Flic2ButtonListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int connectionState = CONNECTION_STATE_DISCONNECTED;
    private BluetoothGatt gatt;
    /** Told once when the first connection is made or fails (pairing). */
    private Runnable onFirstConnect;
    private Runnable onFirstFailure;

    Flic2Button(Flic2Manager manager, String bdAddr) {
        this.manager = manager;
        this.bdAddr = bdAddr;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    /** The stand-in's button is known by its address only. */
    public String getSerialNumber() {
        return bdAddr;
    }

    /** No battery reading reaches the stand-in: null, as before a button reports one. */
    public BatteryLevel getLastKnownBatteryLevel() {
        return null;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void addListener(Flic2ButtonListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Connects now and again after each loss of the link, until the button is forgotten. */
    public synchronized void connect() {
        if (gatt != null) return;
        connectionState = CONNECTION_STATE_CONNECTING;
        try {
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bdAddr)
                    .connectGatt(manager.context, true, callback);
        } catch (SecurityException | IllegalArgumentException e) {
            connectionState = CONNECTION_STATE_DISCONNECTED;
            failed(BluetoothGatt.GATT_FAILURE);
        }
    }

    synchronized void pair(Runnable onConnected, Runnable onFailure) {
        onFirstConnect = onConnected;
        onFirstFailure = onFailure;
        connect();
    }

    synchronized void disconnect() {
        if (gatt != null) {
            try {
                gatt.close();
            } catch (SecurityException ignored) {
            }
            gatt = null;
        }
        connectionState = CONNECTION_STATE_DISCONNECTED;
    }

    private void failed(int status) {
        manager.handler.post(() -> {
            Runnable r = onFirstFailure;
            onFirstConnect = onFirstFailure = null;
            if (r != null) r.run();
            for (Flic2ButtonListener l : listeners) l.onFailure(this, status, 0);
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = CONNECTION_STATE_CONNECTED_READY;
                manager.handler.post(() -> {
                    Runnable r = onFirstConnect;
                    onFirstConnect = onFirstFailure = null;
                    if (r != null) r.run();
                    for (Flic2ButtonListener l : listeners) l.onConnect(Flic2Button.this);
                    for (Flic2ButtonListener l : listeners) l.onReady(Flic2Button.this, System.currentTimeMillis());
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasReady = connectionState == CONNECTION_STATE_CONNECTED_READY;
                connectionState = gatt != null ? CONNECTION_STATE_CONNECTING : CONNECTION_STATE_DISCONNECTED;
                if (wasReady) {
                    manager.handler.post(() -> {
                        for (Flic2ButtonListener l : listeners) l.onDisconnect(Flic2Button.this);
                    });
                } else {
                    failed(status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (value == null || value.length == 0) return;
            boolean down = value[0] == 1;
            long timestamp = SystemClock.uptimeMillis();
            manager.handler.post(() -> {
                for (Flic2ButtonListener l : listeners) {
                    // The Flic 2 SDK can hand over presses that were queued while the link was
                    // down, with wasQueued set. Here both queue flags are always false, so every
                    // event counts as live.
                    l.onButtonUpOrDown(Flic2Button.this, false, false, timestamp, !down, down);
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };
}

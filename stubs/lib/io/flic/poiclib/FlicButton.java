// Stand-in for the Flic (1) button SDK, io.flic.poiclib (not served): see FlicManager.java.
package io.flic.poiclib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A paired button over Android's Bluetooth GATT: connecting and losing the link reach the
 * listeners, and each notification the button sends is a press (first byte 1) or a release (0).
 */
public class FlicButton {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 2;

    private final Context context;
    private final Handler handler;
    private final String bdAddr;
    private final List<FlicButtonListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int connectionState = STATE_DISCONNECTED;
    private BluetoothGatt gatt;

    FlicButton(Context context, Handler handler, String bdAddr) {
        this.context = context;
        this.handler = handler;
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
    public Integer getBatteryLevel() {
        return null;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void addEventListener(FlicButtonListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Connects now and again after each loss of the link, until the button is forgotten. */
    public synchronized void connect() {
        if (gatt != null) return;
        try {
            gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bdAddr)
                    .connectGatt(context, true, callback);
        } catch (SecurityException | IllegalArgumentException e) {
            handler.post(() -> {
                for (FlicButtonListener l : listeners) l.onConnectionFailed(this, BluetoothGatt.GATT_FAILURE);
            });
        }
    }

    synchronized void disconnect() {
        if (gatt != null) {
            try {
                gatt.close();
            } catch (SecurityException ignored) {
            }
            gatt = null;
        }
        connectionState = STATE_DISCONNECTED;
    }

    /** The LED shows the find pattern; the stand-in's button has no LED to drive. */
    public void setLED(int mode, int onTime, int offTime, int repeat) {
    }

    public void turnOffLED() {
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectionState = STATE_CONNECTED;
                    for (FlicButtonListener l : listeners) l.onConnect(FlicButton.this);
                    for (FlicButtonListener l : listeners) l.onReady(FlicButton.this);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean wasConnected = connectionState == STATE_CONNECTED;
                    connectionState = STATE_DISCONNECTED;
                    for (FlicButtonListener l : listeners) {
                        if (wasConnected) l.onDisconnect(FlicButton.this, status, gatt != null);
                        else l.onConnectionFailed(FlicButton.this, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (value == null || value.length == 0) return;
            boolean down = value[0] == 1;
            handler.post(() -> {
                for (FlicButtonListener l : listeners) l.onButtonUpOrDown(FlicButton.this, false, 0, !down, down);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };
}

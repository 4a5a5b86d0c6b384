// Stand-in for the Flic 2 button SDK, io.flic.flic2libandroid (not served, and it drives real
// buttons): plain code on Android's Bluetooth classes, which the host provides. A scan asks the
// host's adapter (Bluetooth LE) and pairs the first new device it reports; known buttons are kept
// in the app's preferences and connect over GATT, and a paired button's press reaches the app's
// listener (Flic2Button). Callbacks run on the handler given to init.
package io.flic.flic2libandroid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Flic2Manager {
    private static final String PREFS = "io.flic.flic2libandroid.buttons";
    private static Flic2Manager instance;

    final Context context;
    final Handler handler;
    private final Map<String, Flic2Button> buttons = new LinkedHashMap<>();
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    private Flic2Manager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        for (String address : prefs().getAll().keySet()) buttons.put(address, new Flic2Button(this, address));
    }

    public static synchronized Flic2Manager init(Context context, Handler handler) {
        if (instance == null) instance = new Flic2Manager(context.getApplicationContext(), handler);
        return instance;
    }

    public static synchronized Flic2Manager getInstance() {
        if (instance == null) throw new IllegalStateException("Flic2Manager.init was not called");
        return instance;
    }

    public synchronized List<Flic2Button> getButtons() {
        return new ArrayList<>(buttons.values());
    }

    public synchronized void forgetButton(Flic2Button button) {
        if (button == null) return;
        button.disconnect();
        buttons.remove(button.getBdAddr());
        prefs().edit().remove(button.getBdAddr()).apply();
    }

    public synchronized void startScan(Flic2ScanCallback callback) {
        stopScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            handler.post(() -> callback.onComplete(Flic2ScanCallback.RESULT_FAILED_BLUETOOTH_OFF, 0, null));
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Any device the Bluetooth LE scan reports is taken here, since the stub never
                // checks that it is a Flic 2 button; the real SDK discovers only Flic 2 buttons.
                String address = result.getDevice().getAddress();
                Flic2Button button;
                synchronized (Flic2Manager.this) {
                    if (scanCallback != this) return;
                    Flic2Button known = buttons.get(address);
                    if (known != null) {
                        handler.post(() -> callback.onDiscoveredAlreadyPairedButton(known));
                        return;
                    }
                    stopScan();
                    button = new Flic2Button(Flic2Manager.this, address);
                }
                handler.post(() -> callback.onDiscovered(address));
                button.pair(() -> {
                    synchronized (Flic2Manager.this) {
                        buttons.put(address, button);
                        prefs().edit().putBoolean(address, true).apply();
                    }
                    callback.onConnected();
                    callback.onComplete(Flic2ScanCallback.RESULT_SUCCESS, 0, button);
                }, () -> {
                    button.disconnect();
                    callback.onComplete(Flic2ScanCallback.RESULT_FAILED_CONNECT, 0, null);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                stopScan();
                handler.post(() -> callback.onComplete(Flic2ScanCallback.RESULT_FAILED_SCAN, errorCode, null));
            }
        };
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            scanCallback = null;
            handler.post(() -> callback.onComplete(Flic2ScanCallback.RESULT_FAILED_SCAN, 0, null));
        }
    }

    public synchronized void stopScan() {
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException ignored) {
            }
        }
        scanCallback = null;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

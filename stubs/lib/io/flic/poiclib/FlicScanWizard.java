// Stand-in for the Flic (1) button SDK, io.flic.poiclib (not served): see FlicManager.java.
package io.flic.poiclib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

/**
 * Pairing: a Bluetooth LE scan on the host's adapter; the first device it reports that isn't a
 * known button (a Flic advertises while pressed) becomes a known button, connected at once.
 */
public class FlicScanWizard {
    public static final int RESULT_BLUETOOTH_OFF = 1;
    public static final int RESULT_SCAN_FAILED = 2;

    public abstract static class Callback {
        public abstract void onDiscovered(FlicScanWizard wizard, String bdAddr);

        public abstract void onCompleted(FlicScanWizard wizard, FlicButton button);

        public abstract void onFailed(FlicScanWizard wizard, int errorCode);
    }

    private final FlicManager manager;
    private final Handler handler;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    FlicScanWizard(FlicManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    public synchronized void start(Callback callback) {
        cancel();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            handler.post(() -> callback.onFailed(this, RESULT_BLUETOOTH_OFF));
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress();
                synchronized (FlicScanWizard.this) {
                    // The only filter is whether the address is already known, so the first
                    // unknown device of any kind becomes a button; the real wizard pairs only Flic
                    // buttons.
                    if (scanCallback != this || manager.isKnown(address)) return;
                    cancel();
                }
                FlicButton button = manager.add(address);
                button.connect();
                handler.post(() -> {
                    callback.onDiscovered(FlicScanWizard.this, address);
                    callback.onCompleted(FlicScanWizard.this, button);
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                cancel();
                handler.post(() -> callback.onFailed(FlicScanWizard.this, RESULT_SCAN_FAILED));
            }
        };
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException e) {
            scanCallback = null;
            handler.post(() -> callback.onFailed(this, RESULT_SCAN_FAILED));
        }
    }

    public synchronized void cancel() {
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException ignored) {
            }
        }
        scanCallback = null;
    }
}

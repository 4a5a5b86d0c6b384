/*
 * Runs a step-by-step wizard that scans for Bluetooth LE devices and connects to the one the user
 * picks through a bound BluetoothLeService. It waits for the device's model and serial broadcasts,
 * lets the user name it, saves it as JSON in shared preferences and opens the settings screen. The
 * BluetoothConnectWizardActivity_ subclass binds the views and clicks, then calls initStartState.
 * onCreate binds the service, onResume registers the GATT receiver and starts a scan, and onPause
 * undoes both. headerBtnState and contentState hold the current header step and content panel.
 * mSelectedDevice and mIsConnectionWorkflowFinished decide whether leaving the screen drops the
 * connection.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothDevicesListDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothWarningDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NameYourButtonDialog;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.SA;
import com.segment.analytics.Properties;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;
import com.vsnmobil.vsnconnect.adapter.ScannedDeviceAdapter;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;

import java.util.ArrayList;

public class BluetoothConnectWizardActivity extends FragmentActivity implements BluetoothDevicesListDialog.BluetoothDialogCallback,
        BluetoothWarningDialog.BluetoothWarningCallback, BluetoothAdapter.LeScanCallback, NameYourButtonDialog.OnUpdateNameListener {

    /**
     * Request code that onActivityResult matches to detect the user declining the prompt to enable
     * Bluetooth.
     */
    private final static int REQUEST_ENABLE_BT = 1;

    Button headerBtnOne;
    Button headerBtnTwo;
    Button headerBtnThree;
    RelativeLayout mFirstStateRl;
    RelativeLayout mSecondStateRl;
    Button nextBtn;
    Button backBtn;
    Button confirmBtn;
    ImageView redSignal;
    TextView mBackBtn;
    FrameLayout mProgressView;

    private BluetoothAdapter mBluetoothAdapter;
    private ScannedDeviceAdapter mScannedDeviceAdapter;
    private Handler mHandler;
    /**
     * Scan length in milliseconds: a scan stops by itself 10000 ms, that is ten seconds, after it
     * starts.
     */
    private static final long SCAN_PERIOD = 10000;

    /**
     * Header step index 0..2 and content panel index (0 is the first panel, anything else the
     * second); the subclass saves and restores both, and initStartState reapplies them.
     */
    int headerBtnState = 0;
    int contentState = 0;
    private BluetoothLeService mBluetoothLeService;
    ScannedDevice mSelectedDevice;
    /**
     * Set true only in onAccept; while it is false, a selected device is disconnected on back, on
     * destroy or when another device is picked.
     */
    boolean mIsConnectionWorkflowFinished;

    // Called once the views have been bound.
    void initStartState() {
        // Reapplies the saved step and panel so a recreated activity shows where it left off; on
        // first launch both are 0.
        setBtnState(headerBtnState);
        setGlobalState(contentState);

        // Without the BLE hardware feature the activity shows a toast and closes.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // One adapter collects every scan result and is handed to the device list dialog, so
        // devices found before the dialog opens still appear in it.
        mScannedDeviceAdapter = new ScannedDeviceAdapter(this, R.layout.listitem_device, new ArrayList<ScannedDevice>());
        // Created while onCreate runs on the main thread; used only to schedule the scan timeout
        // in scanLeDevice.
        mHandler = new Handler();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; mBluetoothLeService stays null until
        // onServiceConnected runs.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GATT receiver is registered only while the activity is resumed, so broadcasts sent
        // while it is paused are not received; each resume also restarts a full scan.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // If Bluetooth is off, the user is asked to turn it on; a decline comes back through
        // onActivityResult with REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }

        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: unregisters the receiver, then stops the scan together with its
        // pending timeout.
        unregisterReceiver(mGattUpdateReceiver);
        scanLeDevice(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unfinished connection is dropped before unbinding, while the service reference is
        // still set.
        checkAndDisconnectIfNeeded();
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the wizard, so a connection still in progress is torn down first.
        checkAndDisconnectIfNeeded();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void onNextBtnPress() {
        // Starting step 1 clears the finished flag, so whatever device is picked from here is
        // disconnected if the user leaves early.
        mIsConnectionWorkflowFinished = false;
        setBtnState(1);
        showDevicesList();
    }

    void onConfirmPress() {
        new NameYourButtonDialog().show(getSupportFragmentManager(), "NAME_YOUR_BUTTON_DIALOG");
    }

    void onBackClick() {
        onBackPressed();
    }

    /**
     * Returns the wizard to the first panel and the welcome step without leaving the screen,
     * unlike onBackClick; the log records how long the reset took.
     */
    void onBackPress() {
        long start = System.currentTimeMillis();
        setGlobalState(0);
        setBtnState(0);
        L.e("------ end :: " + (System.currentTimeMillis() - start));
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScannedDeviceAdapter.update(device, rssi, scanRecord);
                mScannedDeviceAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDeviceSelected(ScannedDevice scannedDevice) {
        // Disconnects the previously chosen device when the choice changes, and clears the model
        // and serial flags so the progress overlay waits for this device's data.
        checkAndDisconnectIfNeeded();
        isModelReaded = false;
        isSerialReaded = false;
        mSelectedDevice = scannedDevice;
        // The result is only logged; the progress overlay hides later, once both device-info
        // broadcasts have arrived.
        boolean isConnected = mBluetoothLeService.connect(scannedDevice.getDeviceMac());
        L.e("---- isConnected :: " + isConnected);
        mIsConnectionWorkflowFinished = false;
        mProgressView.setVisibility(View.VISIBLE);
        // Shows the second panel and header step index 2 ("success_screen") while the progress
        // overlay covers it.
        setGlobalState(1);
        setBtnState(2);
    }

    @Override
    public void onDismissBluetoothDialog() {
        // Closing the device list without a choice returns the header to step 0.
        setBtnState(0);
    }

    @Override
    public void onAccept() {
        Intent intent = new Intent(BluetoothConnectWizardActivity.this, PanicButtonSettingsActivity_.class);

        // The selected device is stored as JSON under a fixed key in a private preferences file,
        // and the service then keeps it as its paired device.
        getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", MODE_PRIVATE)
                .edit()
                .putString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", new Gson().toJson(mSelectedDevice))
                .apply();

        startActivity(intent);
        mBluetoothLeService.setPairedDevice(mSelectedDevice);
        // Setting the flag before finish() keeps onDestroy from disconnecting the device that was
        // just paired.
        mIsConnectionWorkflowFinished = true;
        finish();
    }

    @Override
    public void onUpdateName(final String name) {
        // The name chosen in the name dialog goes onto the selected device; accepting the warning
        // dialog that follows leads to onAccept.
        mSelectedDevice.setDisplayName(name);
        new BluetoothWarningDialog().show(getSupportFragmentManager(), "WARNING_DIALOG_TAG");
    }

    private void showDevicesList() {
        BluetoothDevicesListDialog blueToothDevicesListDialog = new BluetoothDevicesListDialog();
        blueToothDevicesListDialog.setAdapter(mScannedDeviceAdapter);
        blueToothDevicesListDialog.setBlueToothCallback(this);
        // Not cancelable, so it closes only through its callbacks; the retained instance survives
        // configuration changes.
        blueToothDevicesListDialog.setCancelable(false);
        blueToothDevicesListDialog.setRetainInstance(true);
        blueToothDevicesListDialog.show(getSupportFragmentManager(), "tag");
    }

    private void startRedBlink() {
        redSignal.setVisibility(View.INVISIBLE);

    }

    private void scanLeDevice(final boolean enable) {
        // Clearing every pending callback cancels an earlier timeout, so a new scan always gets a
        // full SCAN_PERIOD, and stopping also drops the pending stop.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // Example: a scan started at t=0 stops at t=10000 ms, unless scanLeDevice runs again
            // before then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(BluetoothConnectWizardActivity.this);
                }
            }, SCAN_PERIOD);

            mBluetoothAdapter.startLeScan(this);
        } else {
            mBluetoothAdapter.stopLeScan(this);
        }
    }

    private void setGlobalState(int index) {
        contentState = index;
        // Index 0 shows the first panel; any other value shows the second one and calls
        // startRedBlink.
        if (index == 0) {
            mFirstStateRl.setVisibility(View.VISIBLE);
            mSecondStateRl.setVisibility(View.GONE);
        } else {
            mFirstStateRl.setVisibility(View.GONE);
            mSecondStateRl.setVisibility(View.VISIBLE);
            startRedBlink();
        }
    }

    private void setBtnState(int index) {
        headerBtnState = index;
        // Only the header button matching the step is enabled; an index outside 0..2 enables none
        // of them.
        headerBtnOne.setEnabled(index == 0);
        headerBtnTwo.setEnabled(index == 1);
        headerBtnThree.setEnabled(index == 2);
        String step = "";
        switch (index) {
            case 0:
                step = "welcome_screen";
                break;
            case 1:
                step = "confirm_screen";
                break;
            case 2:
                step = "success_screen";
                break;
        }
        // Analytics receives the step as one-based together with its name, e.g. index 1 sends step
        // 2 and "confirm_screen"; indexes outside 0..2 send an empty name.
        SA.INSTANCE.track(SA.Event.event_meeting_cancelled, new Properties()
                .putValue(SA.Property.step.getValue(), index + 1)
                .putValue(SA.Property.step_name.getValue(), step)

        );
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service fails to initialize, the wizard closes.
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Once GATT connects, device info is requested for the selected MAC; the model and
            // serial come back as the two data actions below.
            if ("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
                mBluetoothLeService.getDeviceInfo(mSelectedDevice.getDeviceMac());
            } else if ("com.vsnmobil.vsnconnect.ACTION_DATA_DEVICE_MODEL".equals(action)) {
                final Bundle extras = intent.getExtras();
                // Both data actions carry their value under the same extra key.
                String dataModel = extras.getString("com.vsnmobil.vsnconnect.EXTRA_DATA");
                mSelectedDevice.setDeviceModel(dataModel);
                isModelReaded = true;
            } else if ("com.vsnmobil.vsnconnect.ACTION_DATA_DEVICE_SERIAL".equals(action)) {
                final Bundle extras = intent.getExtras();
                String dataModel = extras.getString("com.vsnmobil.vsnconnect.EXTRA_DATA");
                mSelectedDevice.setDeviceSerialNumber(dataModel);
                isSerialReaded = true;
            }

            // The progress overlay hides only after both the model and the serial have arrived, in
            // either order.
            if (isSerialReaded && isModelReaded) {
                mProgressView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Must list the same three actions that onReceive handles; an action left out here never
     * reaches the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_DATA_DEVICE_MODEL");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_DATA_DEVICE_SERIAL");
        return intentFilter;
    }

    /**
     * Record which device-info replies have arrived for the current selection; onDeviceSelected
     * resets them, and they are saved with the instance state.
     */
    boolean isModelReaded = false;
    boolean isSerialReaded = false;

    private void checkAndDisconnectIfNeeded() {
        // Only an unfinished workflow with a chosen device is disconnected; after onAccept the
        // connection stays open.
        if (!mIsConnectionWorkflowFinished && mSelectedDevice != null) {
            mBluetoothLeService.disconnect(mBluetoothLeService.getGatt(mSelectedDevice.getDeviceMac()), true);
        }
    }
}

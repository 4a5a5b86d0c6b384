/*
 * Settings screen for two Bluetooth accessories: a BLE panic button driven through a bound
 * BluetoothLeService, and an inReach device driven through the InReachManagerPG singleton.
 * onCreate binds the service and restores the paired button from JSON in SharedPreferences. Once
 * the service connects, the header shows live connection state, and between onResume and onPause a
 * broadcast receiver keeps it current from GATT events. Click handlers open dialogs, start or stop
 * the find alert, or pair and unpair; unpairing removes the stored device and resets the section.
 * mDevice and isBLEServiceConnected are the shared state checked before most service calls.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothInfoDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothNotificationsDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.FindPanicButtonDialog;
import com.mm.neopanicguard.neopg.fragment.dialogs.NameYourButtonDialog;
import com.mm.neopanicguard.neopg.inreach.InreachDeviceAdapter;
import com.mm.neopanicguard.neopg.inreach.InreachDevicesListDialog;
import com.mm.neopanicguard.neopg.inreach.InreachProductInfoDialog;
import com.vsnmobil.vsnconnect.adapter.ScannedDevice;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;
import com.vsnmobil.vsnconnect.utils.BluetoothStateUtil;

import java.util.ArrayList;

public class BluetoothSettingsActivity extends FragmentActivity implements NameYourButtonDialog.OnUpdateNameListener, FindPanicButtonDialog.FindPanicButtonCallBack {

    /**
     * getClass() is the runtime class, so logs carry the subclass name when that subclass is what
     * runs.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * The SharedPreferences file name and the key under which the paired button is kept as Gson
     * JSON; onCreate reads this pair and unpair removes it.
     */
    public static final String PAIRED_DEVICE_PREF = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF";
    public static final String PAIRED_DEVICE_EXTRA = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA";
    /**
     * Request code checked in onActivityResult; only a cancelled result with this code skips
     * pairing.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * These view fields stay null here and are assigned by the subclass after the layout is set,
     * so nothing may touch them earlier.
     */
    Button mFindPanicBtn;

    Button mNotificationSettingBtn;

    Button mHowItWorksBtn;

    Button mUnpairBtn;

    Button mRenameBtn;

    Button mProductInfoBtn;

    TextView mBackBtn;

    TextView mConnectionState;

    LinearLayout mHeaderLL;

    Button mInReachUnPair;

    LinearLayout mInReachHeaderLL;

    Button mInReachProductInfo;

    TextView mConnectionStateInReach;

    /**
     * The alert starts as soon as the dialog opens and is stopped through onFindButtonOkPress;
     * with no bound service or paired device, startButtonFinding does nothing.
     */
    void onFindPanicBtnClick(){
        FindPanicButtonDialog dialog = new FindPanicButtonDialog();

        dialog.show(getSupportFragmentManager(), "FindPanicButtonDialog");

        startButtonFinding();
    }

    void onBackClick(){
        onBackPressed();
    }

    void onNotificationSettingsClick(){
        DialogFragment dialog = new BluetoothNotificationsDialog();

        dialog.show(getSupportFragmentManager(), "BluetoothNotificationsDialog");
    }

    void onHowWorksClick(){
        Intent intent = new Intent(BluetoothSettingsActivity.this, HowItWorksWebViewActivity_.class);
        startActivity(intent);
    }

    /**
     * With no paired device this button reads as Pair (see initConnectionState), so it opens the
     * connect wizard and closes this screen instead of unpairing.
     */
    void onUnpairClick(){
        if (mDevice == null) {
            Intent intent = new Intent(BluetoothSettingsActivity.this, BluetoothConnectWizardActivity_.class);
            startActivity(intent);
            finish();
            return;
        }

        unpair();
    }

    void onRenameBtnClick(){
        DialogFragment dialog = new NameYourButtonDialog();

        dialog.show(getSupportFragmentManager(), "NameYourButtonDialog");
    }

    void onProductInfoClick(){
        BluetoothInfoDialog dialog = new BluetoothInfoDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("device", mDevice);
        dialog.setArguments(bundle);

        dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
    }

    /**
     * Interface defining interaction with internal connected device
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Set only after initialize() succeeds and cleared on service disconnect; pair, unpair and the
     * find-alert methods check it before calling the service.
     */
    private boolean isBLEServiceConnected = false;   // BLE service indicator

    // Paired panic button, restored from preferences
    ScannedDevice mDevice;

    @Override
    public void onFindButtonOkPress() {
        stopButtonFinding();
    }

    /**
     * Find always follows the connection flag, but notifications, rename and product info are
     * toggled only when no device is paired, so with a paired device they keep their earlier
     * state. The label depends on whether mDevice exists, not on the connection.
     */
    void initConnectionState(boolean isConnected){
        mFindPanicBtn.setEnabled(isConnected);

        if (mDevice == null){
            mNotificationSettingBtn.setEnabled(isConnected);
            mRenameBtn.setEnabled(isConnected);
            mProductInfoBtn.setEnabled(isConnected);
            mUnpairBtn.setText(R.string.pair_btn);
        }
        else {
            mUnpairBtn.setText(R.string.bluetooth_unpair);
        }

        if (isConnected){
            mConnectionState.setText(R.string.bluetooth_сonnected_status);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        }
        else {
            mConnectionState.setText(R.string.bluetooth_disconnected_status);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * Same pattern as initConnectionState, except the paired-device check asks the
     * InReachManagerPG singleton and only the product info button is toggled.
     */
    void initConnectionStateInReach(boolean isConnected){

        if(InReachManagerPG.INSTANCE.getPairedDevice() == null) {
            mInReachProductInfo.setEnabled(isConnected);
            mInReachUnPair.setText(R.string.pair_btn);
        }
        else {
            mInReachUnPair.setText(R.string.bluetooth_unpair);
        }

        if (isConnected){
            mConnectionStateInReach.setText(R.string.inreach_сonnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        }
        else {
            mConnectionStateInReach.setText(R.string.inreach_disconnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_not_connected));
        }
    }

    /**
     * Called once the views are bound, so the screen starts in the disconnected look until the
     * service or a broadcast reports otherwise.
     */
    void initStartState(){
        initConnectionState(false);
    }

    /**
     * Method handling event of changing name of the device
     * @param newName - new device name
     */
    @Override
    public void onUpdateName(String newName) {
        // Only the in-memory object changes; nothing is written back to preferences here.
        if (mDevice != null) {
            mDevice.setDisplayName(newName);
        }
    }

    /** Application lifecycle methods **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // The service is created if needed, but onServiceConnected arrives later, so
        // mBluetoothLeService is still null for the rest of onCreate.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        SharedPreferences settings = getSharedPreferences(PAIRED_DEVICE_PREF, 0);
        String pairedDeviceJson = settings.getString(PAIRED_DEVICE_EXTRA, "");

        // Getting trusted device from json string
        Gson gson = new Gson();
        // When nothing is stored, the empty default parses to null under Gson, so the screen
        // treats the button as unpaired.
        mDevice = gson.fromJson(pairedDeviceJson, ScannedDevice.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered per resume and removed in onPause, so connection and battery updates are
        // handled only while the screen is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

        // On the first resume the service is usually not bound yet and this is skipped; later
        // resumes ask it to reconnect to the saved address.
        if (mBluetoothLeService != null && mDevice != null) {
            boolean result = mBluetoothLeService.connect(mDevice.getDeviceMac());

            Log.d(TAG, "Connect request result=" + result);
        }

        // The inReach section is refreshed only when the session has inReach enabled.
        if(Session.getInstance().getInReachEnabled())
            initConnectionStateInReach(InReachManagerPG.INSTANCE.isConnected());

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled enable-Bluetooth request returns early; every other result, including
        // other request codes, goes on to pair().
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        pair();

        super.onActivityResult(requestCode, resultCode, data);
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the ones compared in mGattUpdateReceiver.
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_DATA_BATTERY_LEVEL");

        return intentFilter;
    }

    /**
     * With a saved device it only reconnects if the service is bound and otherwise does nothing;
     * without one it opens the wizard but, unlike onUnpairClick, keeps this screen open.
     */
    private void pair() {
        if (mDevice != null) {
            if (isBLEServiceConnected) {
                mBluetoothLeService.connect(mDevice.getDeviceMac());
            }
        } else {
            Intent intent = new Intent(BluetoothSettingsActivity.this, BluetoothConnectWizardActivity_.class);
            startActivity(intent);
        }
    }

    /**
     * Nothing happens unless the service is bound. The order matters: mDevice is cleared before
     * initConnectionState(false), so that call relabels the button as Pair and disables the
     * device-only buttons.
     */
    private void unpair() {

        if (isBLEServiceConnected) {
            mBluetoothLeService.disconnect(mBluetoothLeService.getGatt(mDevice.getDeviceMac()), true);
            BluetoothLeService.notifyDisconnection(this);
            mDevice = null;

            SharedPreferences settings = getSharedPreferences(PAIRED_DEVICE_PREF, 0);
            settings.edit().remove(PAIRED_DEVICE_EXTRA).apply();

            initConnectionState(false);
        }
    }

    // Code to manage Service life cycle
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // If initialize() fails, the service reference is dropped and the screen closes, so the
        // flag is never set.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                mBluetoothLeService = null;
                finish();
                return;
            }
            isBLEServiceConnected = true;

            // With no paired device the header keeps the state that initStartState set.
            if(mDevice != null) {
                initConnectionState(BluetoothStateUtil.checkConnectionState(BluetoothSettingsActivity.this,
                        mDevice.getDeviceMac()));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing both fields makes later pair, unpair and find calls skip the service.
            mBluetoothLeService = null;
            isBLEServiceConnected = false;
        }
    };

    // Handles connection state and battery level events from the BLE service
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Connected and disconnected events redraw the header, and a disconnect also triggers
            // the service's disconnection notice; a battery event toasts the EXTRA_DATA value,
            // with "" + turning it into a string (a missing value shows as "null").
            if ("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
                initConnectionState(true);
            } else if ("com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {
                initConnectionState(false);
                BluetoothLeService.notifyDisconnection(BluetoothSettingsActivity.this);
            } else if ("com.vsnmobil.vsnconnect.ACTION_DATA_BATTERY_LEVEL".equals(action)) {
                Toast.makeText(BluetoothSettingsActivity.this,
                        "" + intent.getExtras().get("com.vsnmobil.vsnconnect.EXTRA_DATA"),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * This has none of the guards used by the find methods, so the service must be bound and a
     * device paired before it is called.
     */
    private void checkBatteryLevel() {
        mBluetoothLeService.getBatteryLevel(mDevice.getDeviceMac());
    }

    /**
     * The true flag turns the alert on; stopButtonFinding sends false to the same address under
     * the same guards.
     */
    private void startButtonFinding() {
        if (isBLEServiceConnected && mDevice != null) {
            mBluetoothLeService.initFindAlert(true, mDevice.getDeviceMac());
        }
    }

    private void stopButtonFinding() {
        if (isBLEServiceConnected && mDevice != null) {
            mBluetoothLeService.initFindAlert(false, mDevice.getDeviceMac());
        }
    }


    /**
     * Like onProductInfoClick, this hands the dialog the panic button's mDevice under the key
     * "device" and uses the same fragment tag.
     */
    void onProductInfoInreach(){

        InreachProductInfoDialog dialog = new InreachProductInfoDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable("device", mDevice);
        dialog.setArguments(bundle);

        dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
    }

    /**
     * Acts as a toggle: a paired inReach device is unpaired and its section reset, and otherwise a
     * picker dialog opens with an empty adapter.
     */
    void onPairUnpairInReach(){
        BluetoothDevice device = InReachManagerPG.INSTANCE.getPairedDevice();

        if(device != null){

            InReachManagerPG.INSTANCE.unpairDevice(device);
            mInReachUnPair.setText(R.string.pair_btn);
            initConnectionStateInReach(false);
        }
        else {
            InreachDevicesListDialog dialog = new InreachDevicesListDialog();

            final InreachDeviceAdapter mListAdapter = new InreachDeviceAdapter(BluetoothSettingsActivity.this,
                    R.layout.listitem_device,
                    new ArrayList<BluetoothDevice>());

            dialog.setAdapter(mListAdapter);
            dialog.setCallback(new InreachDevicesListDialog.InreachDialogCallback() {
                @Override
                public void onDeviceSelected(BluetoothDevice device) {

                    // On success the picker closes and the section shows as connected; on failure
                    // a toast appears and the picker stays open so another device can be chosen.
                    boolean isPaired = InReachManagerPG.INSTANCE.pairDevice(device);

                    if(isPaired) {

                        dialog.dismiss();
                        mInReachUnPair.setText(R.string.bluetooth_unpair);
                        initConnectionStateInReach(true);
                    }
                    else {
                        Toast.makeText(BluetoothSettingsActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDismissBluetoothDialog() {
                    dialog.dismiss();
                }
            });

            // Because the dialog cannot be cancelled, only the two callbacks close it;
            // retainInstance keeps the fragment across configuration changes.
            dialog.setCancelable(false);
            dialog.setRetainInstance(true);

            dialog.show(getSupportFragmentManager(), "tag");
        }
    }
}

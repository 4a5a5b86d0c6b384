/*
 * Runs a settings screen for four kinds of Bluetooth alert devices: a BLE panic button driven
 * through a bound BluetoothLeService, an inReach device, and Flic and Flic 2 buttons driven
 * through singleton managers. onCreate binds the BLE service and restores the paired panic button
 * from preferences as JSON. onResume reconnects it, shows only the sections whose Session flag is
 * on, and repaints the Flic sections. Connection changes arrive as broadcasts to a receiver that
 * is registered only between onResume and onPause. Each section has a state method that repaints
 * its header colour, status text and button labels, and the click handlers pair, unpair, show info
 * dialogs or start find alerts.
 */
package com.mm.neopanicguard.neopg.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zendevan.inreachapp.service.InReachManagerPG;
import com.google.gson.Gson;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.flic.ConnectionListener;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import com.mm.neopanicguard.neopg.flic.FlicProductInfoDialog;
import com.mm.neopanicguard.neopg.flic2.Flic2ManagerPG;
import com.mm.neopanicguard.neopg.flic2.Flic2ProductInfoDialog;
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

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EActivity(R.layout.panic_button_settings)
public class PanicButtonSettingsActivity extends FragmentActivity implements NameYourButtonDialog.OnUpdateNameListener, FindPanicButtonDialog.FindPanicButtonCallBack, ConnectionListener {

    /**
     * Log tag, taken from the runtime class name, so the generated subclass logs under its own
     * name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Name of the private preferences file holding the paired panic button; the key below stores
     * it as Gson JSON and is removed on unpair.
     */
    public static final String PAIRED_DEVICE_PREF = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF";
    public static final String PAIRED_DEVICE_EXTRA = "com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA";
    /**
     * Request code that onActivityResult checks to detect that the user declined enabling
     * Bluetooth.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @ViewById
    TextView mConnectionState;

    @ViewById
    TextView mConnectionStateInReach;

    @ViewById
    TextView mConnectionStateFlic;
    @ViewById
    TextView mConnectionStateFlic2;

    @ViewById
    LinearLayout mFlicHeaderLL;
    @ViewById
    LinearLayout mFlic2HeaderLL;

    @ViewById
    LinearLayout mInReachHeaderLL;

    @ViewById
    View mFlicRoot;
    @ViewById
    Button mFlicProductInfo;
    @ViewById
    Button mFlicUnPair;
    @ViewById
    Button mFindFlicBtn;

    @ViewById
    Button mInReachProductInfo;
    @ViewById
    Button mInReachUnPair;

    @ViewById
    View mFlic2Root;
    @ViewById
    Button mFlic2ProductInfo;
    @ViewById
    Button mFlic2UnPair;
    @ViewById
    Button mFindFlicBtn2;

    @ViewById
    LinearLayout mHeaderLL;

    @ViewById
    View mInReachRoot;

    @ViewById
    View mPanicButtonRoot;

    @ViewById
    Button mFindPanicBtn;

    @ViewById
    ImageView mWearableIcon;

    @ViewById
    Button mUnpairBtn;

    @ViewById
    Button mNotificationSettingBtn;

    @ViewById
    Button mHowItWorksBtn;

    @ViewById
    Button mRenameBtn;

    @ViewById
    Button mProductInfoBtn;

    @ViewById
    TextView mBackBtn;

    // paired panic button, restored from preferences
    ScannedDevice mDevice;

    /**
     * Becomes true only after the bound service has initialised successfully; pair, unpair and the
     * find alerts check it before touching mBluetoothLeService.
     */
    private boolean isBLEServiceConnected = false;
    /**
     * Null until the binding completes, and again after a failed initialise, a service disconnect
     * or onDestroy.
     */
    private BluetoothLeService mBluetoothLeService;

    @Click(R.id.mFindPanicBtn)
    void onFindPanicBtnClick() {
        // The dialog is shown first and the alerts are then started; its OK press comes back
        // through onFindButtonOkPress, which stops them.
        DialogFragment dialog = new FindPanicButtonDialog();
        dialog.show(getSupportFragmentManager(), "FindPanicButtonDialog");
        startButtonFinding();
    }

    @Click(R.id.mBackBtn)
    void onBackClick() {
        onBackPressed();
    }

    @Click(R.id.mNotificationSettingBtn)
    void onNotificationSettingsClick() {
        DialogFragment dialog = new BluetoothNotificationsDialog();
        dialog.show(getSupportFragmentManager(), "BluetoothNotificationsDialog");
    }

    @Click(R.id.mHowItWorksBtn)
    void onHowWorksClick() {
        startActivity(new Intent(this, HowItWorksWebViewActivity_.class));
    }

    @Click(R.id.mUnpairBtn)
    void onUnpairClick() {
        // One button serves both roles: with no stored device it opens the pairing wizard and
        // closes this screen, otherwise it unpairs in place.
        if (mDevice == null) {
            startActivity(new Intent(this, BluetoothConnectWizardActivity_.class));
            finish();
        } else {
            unpair();
        }
    }

    @Click(R.id.mRenameBtn)
    void onRenameBtnClick() {
        DialogFragment dialog = new NameYourButtonDialog();
        dialog.show(getSupportFragmentManager(), "NameYourButtonDialog");
    }

    @Click(R.id.mProductInfoBtn)
    void onProductInfoClick() {
        DialogFragment dialog = new BluetoothInfoDialog();

        Bundle args = new Bundle();
        // The dialog reads the device under the "device" key; mDevice is null when nothing is
        // paired.
        args.putParcelable("device", mDevice);
        dialog.setArguments(args);

        dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
    }

    @Override
    public void onFindButtonOkPress() {
        // Called by FindPanicButtonDialog when the user confirms, ending the alerts started by
        // either find button.
        stopButtonFinding();
    }

    // manage current connection state
    void initConnectionState(boolean connected) {
        // The find button always follows connected. With no paired device the notification, rename
        // and product info buttons follow it too and the label asks to pair; with a paired device
        // those three keep their state and the label offers unpair. Example: mDevice null and
        // connected false disables all four buttons and shows the pair label.
        mFindPanicBtn.setEnabled(connected);
        if (mDevice == null) {
            mNotificationSettingBtn.setEnabled(connected);
            mRenameBtn.setEnabled(connected);
            mProductInfoBtn.setEnabled(connected);
            mUnpairBtn.setText(R.string.pair_btn);
        } else
            mUnpairBtn.setText(R.string.bluetooth_unpair);
        // The header colour and status text are what tell the two states apart here.
        if (connected) {
            mConnectionState.setText(R.string.bluetooth_сonnected_status);
            mWearableIcon.setImageResource(R.drawable.panicbutton_bluetooth_selector);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        } else {
            mConnectionState.setText(R.string.bluetooth_disconnected_status);
            mWearableIcon.setImageResource(R.drawable.panicbutton_bluetooth_selector);
            mHeaderLL.setBackgroundColor(getResources().getColor(R.color.light_gray));
        }
    }

    void initStartState() {
        // The screen starts in the disconnected look until a broadcast or a state check says
        // otherwise.
        initConnectionState(false);
    }

    @Override
    public void onUpdateName(String name) {
        // Called by NameYourButtonDialog with the entered name and changes the in-memory device.
        mDevice.setDisplayName(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BluetoothLeService.class);
        // Binding is asynchronous, so the service reference arrives later in mServiceConnection
        // and may still be null during the first onResume.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

        SharedPreferences pref = getSharedPreferences(PAIRED_DEVICE_PREF, MODE_PRIVATE);
        // The default is an empty string, for which Gson returns null, so mDevice is null when no
        // button has been paired.
        String device = pref.getString(PAIRED_DEVICE_EXTRA, "");
        Gson gson = new Gson();

        // The restored device is used later for its MAC address in connect, disconnect and find
        // calls.
        mDevice = gson.fromJson(device, ScannedDevice.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so state broadcasts update the views only
        // while the screen is in the foreground.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // Reconnects only when both the service and a paired device exist; right after onCreate
        // the state check in onServiceConnected covers the case where the service was not bound
        // yet.
        if (mBluetoothLeService != null && mDevice != null) {
            boolean connResult = mBluetoothLeService.connect(mDevice.getDeviceMac());
            Log.d(TAG, "Connect request result=" + connResult);
        }
        // The inReach section is repainted only when it is enabled, because otherwise it is hidden
        // just below.
        if (Session.getInstance().getInReachEnabled()) {
            initConnectionStateInReach(InReachManagerPG.INSTANCE.isConnected());
        }

        // Every section's header and body are shown or hidden together from the same Session flag.
        mHeaderLL.setVisibility(Session.getInstance().getButtonEnabled() ? View.VISIBLE : View.GONE);
        mPanicButtonRoot.setVisibility(Session.getInstance().getButtonEnabled() ? View.VISIBLE : View.GONE);
        mInReachHeaderLL.setVisibility(Session.getInstance().getInReachEnabled() ? View.VISIBLE : View.GONE);
        mInReachRoot.setVisibility(Session.getInstance().getInReachEnabled() ? View.VISIBLE : View.GONE);
        mFlicHeaderLL.setVisibility(Session.getInstance().getFlicEnabled() ? View.VISIBLE : View.GONE);
        mFlicRoot.setVisibility(Session.getInstance().getFlicEnabled() ? View.VISIBLE : View.GONE);
        mFlic2HeaderLL.setVisibility(Session.getInstance().getFlic2Enabled() ? View.VISIBLE : View.GONE);
        mFlic2Root.setVisibility(Session.getInstance().getFlic2Enabled() ? View.VISIBLE : View.GONE);

        // Repaints both Flic sections whatever their flags are, since hidden views can still be
        // updated.
        onConnectionStateChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // would throw.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call in onCreate and drops the service reference so no later
        // call reaches it.
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing to do when the user declined enabling Bluetooth
        if (requestCode != REQUEST_ENABLE_BT || resultCode != RESULT_CANCELED) {
            pair();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only for the in-process LocalBinder that BluetoothLeService returns.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If the service cannot initialise, this screen closes, because none of the panic
            // button controls can work without it.
            if (!mBluetoothLeService.initialize()) {
                mBluetoothLeService = null;
                finish();
                return;
            }
            isBLEServiceConnected = true;
            // Reads the current connection state straight away instead of waiting for a broadcast,
            // which may already have been sent before the receiver was registered.
            if (mDevice != null) {
                // check current connection state
                initConnectionState(BluetoothStateUtil.checkConnectionState(PanicButtonSettingsActivity.this, mDevice.getDeviceMac()));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            // Clearing the flag makes pair, unpair and the find alerts do nothing until the
            // service binds again.
            isBLEServiceConnected = false;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions must match those in makeGattUpdateIntentFilter, or the matching branch is
            // never reached.
            final String action = intent.getAction();
            if ("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED".equals(action)) {
                initConnectionState(true);
            } else if ("com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED".equals(action)) {
                initConnectionState(false);
                // After repainting as disconnected, the service is asked to announce the lost
                // connection.
                BluetoothLeService.notifyDisconnection(PanicButtonSettingsActivity.this);
            } else if ("com.vsnmobil.vsnconnect.ACTION_DATA_BATTERY_LEVEL".equals(action)) {
                // The battery value is turned into text by string concatenation and shown briefly
                // in a toast.
                Toast.makeText(PanicButtonSettingsActivity.this, intent.getExtras().get("com.vsnmobil.vsnconnect.EXTRA_DATA") + "", Toast.LENGTH_SHORT).show();
            } else if (FlicManagerPG.INSTANCE.getTAG().equals(action)) {
                onConnectionStateChange();
            }
        }
    };

    /**
     * Static because it uses no activity state; it lists the same four actions the receiver tests.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.vsnmobil.vsnconnect.ACTION_DATA_BATTERY_LEVEL");
        intentFilter.addAction(FlicManagerPG.INSTANCE.getTAG());
        return intentFilter;
    }

    private void pair() {
        // With a stored device it reconnects through the service, but only if the service is
        // bound; without one it opens the pairing wizard.
        if (mDevice != null) {
            if (isBLEServiceConnected) {
                mBluetoothLeService.connect(mDevice.getDeviceMac());
            }
        } else {
            startActivity(new Intent(PanicButtonSettingsActivity.this, BluetoothConnectWizardActivity_.class));
        }
    }

    private void unpair() {
        // Does nothing while the service is unbound. The MAC is read before mDevice is cleared,
        // and the preference key is removed so the next onCreate restores no device.
        if (isBLEServiceConnected) {
            mBluetoothLeService.disconnect(mBluetoothLeService.getGatt(mDevice.getDeviceMac()), true);
            BluetoothLeService.notifyDisconnection(this);
            mDevice = null;
            SharedPreferences pref = getSharedPreferences(PAIRED_DEVICE_PREF, MODE_PRIVATE);
            pref.edit().remove(PAIRED_DEVICE_EXTRA).apply();
            initConnectionState(false);
        }
    }

    private void checkBatteryLevel() {
        // Needs both the service and mDevice to be non-null.
        mBluetoothLeService.getBatteryLevel(mDevice.getDeviceMac());
    }

    private void startButtonFinding() {
        // Starts the alert on the BLE panic button and on the first-generation Flic, each only
        // when its section is enabled and it is usable; Flic 2 gets no find alert here.
        if (Session.getInstance().getButtonEnabled()) {
            if (isBLEServiceConnected && mDevice != null) {
                mBluetoothLeService.initFindAlert(true, mDevice.getDeviceMac());
            }
        }
        if (Session.getInstance().getFlicEnabled() && FlicManagerPG.INSTANCE.isConnected()) {
            FlicManagerPG.INSTANCE.startFindButton();
        }
    }

    private void stopButtonFinding() {
        // Mirrors startButtonFinding with the same conditions, so only the alerts that could have
        // started are stopped.
        if (Session.getInstance().getButtonEnabled()) {
            if (isBLEServiceConnected && mDevice != null) {
                mBluetoothLeService.initFindAlert(false, mDevice.getDeviceMac());
            }
        }
        if (Session.getInstance().getFlicEnabled() && FlicManagerPG.INSTANCE.isConnected()) {
            FlicManagerPG.INSTANCE.stopFindButton();
        }
    }

    @Click(R.id.mInReachProductInfo)
    void onProductInfoInreach() {
        // The dialog opens only while the inReach manager has a paired device and is connected;
        // otherwise the click does nothing.
        if (InReachManagerPG.INSTANCE.getPairedDevice() != null && InReachManagerPG.INSTANCE.isConnected()) {
            DialogFragment dialog = new InreachProductInfoDialog();

            Bundle args = new Bundle();
            args.putParcelable("device", mDevice);
            dialog.setArguments(args);

            dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
        }
    }

    @Click(R.id.mFlicProductInfo)
    void onProductInfoFlic() {
        // The Flic info dialog gets no arguments and opens only when the manager reports a
        // connected button.
        if (FlicManagerPG.INSTANCE.hasConnectedButton()) {
            DialogFragment dialog = new FlicProductInfoDialog();
            dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
        }
    }

    @Click(R.id.mFlic2ProductInfo)
    void onProductInfoFlic2() {
        // Same rule as the first Flic: the dialog opens only with a connected Flic 2 button.
        if (Flic2ManagerPG.INSTANCE.hasConnectedButton()) {
            DialogFragment dialog = new Flic2ProductInfoDialog();
            dialog.show(getSupportFragmentManager(), "BluetoothInfoDialog");
        }
    }

    void initConnectionStateInReach(boolean connected) {
        // The product info button follows connected only when no inReach device is paired, and the
        // label switches between pair and unpair. Example: device paired and connected false shows
        // unpair over the not-connected header colour.
        if (InReachManagerPG.INSTANCE.getPairedDevice() == null) {
            mInReachProductInfo.setEnabled(connected);
            mInReachUnPair.setText(R.string.pair_btn);
        } else
            mInReachUnPair.setText(R.string.bluetooth_unpair);

        if (connected) {
            mConnectionStateInReach.setText(R.string.inreach_сonnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        } else {
            mConnectionStateInReach.setText(R.string.inreach_disconnected_status);
            mInReachHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_not_connected));
        }
    }

    void initConnectionStateFlic() {
        // Repaints both Flic sections: the find buttons follow isConnected, while product info and
        // the pair or unpair label follow hasConnectedButton.
        mFindFlicBtn.setEnabled(FlicManagerPG.INSTANCE.isConnected());
        if (!FlicManagerPG.INSTANCE.hasConnectedButton()) {
            mFlicProductInfo.setEnabled(false);
            mFlicUnPair.setText(R.string.pair_btn);
        } else {
            mFlicUnPair.setText(R.string.bluetooth_unpair);
            mFlicProductInfo.setEnabled(true);
        }
        if (FlicManagerPG.INSTANCE.isConnected()) {
            mConnectionStateFlic.setText(R.string.flic_сonnected_status);
            mFlicHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        } else {
            mConnectionStateFlic.setText(R.string.flic_disconnected_status);
            mFlicHeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_not_connected));
        }


        // The same rules for the Flic 2 section, read from its own manager.
        mFindFlicBtn2.setEnabled(Flic2ManagerPG.INSTANCE.isConnected());
        if (!Flic2ManagerPG.INSTANCE.hasConnectedButton()) {
            mFlic2ProductInfo.setEnabled(false);
            mFlic2UnPair.setText(R.string.pair_btn);
        } else {
            mFlic2UnPair.setText(R.string.bluetooth_unpair);
            mFlic2ProductInfo.setEnabled(true);
        }

        if (Flic2ManagerPG.INSTANCE.isConnected()) {
            mConnectionStateFlic2.setText(R.string.flic_2_сonnected_status);
            mFlic2HeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_connected));
        } else {
            mConnectionStateFlic2.setText(R.string.flic_2_disconnected_status);
            mFlic2HeaderLL.setBackgroundColor(getResources().getColor(R.color.bluetooth_settings_header_not_connected));
        }
    }

    @Click(R.id.mFlicUnPair)
    void onPairUnpairFlic() {
        // Unpairs when a button is connected and repaints at once; otherwise it opens the Flic
        // pairing wizard and closes this screen.
        if (FlicManagerPG.INSTANCE.hasConnectedButton()) {
            FlicManagerPG.INSTANCE.unpair();
            mFlicUnPair.setText(R.string.pair_btn);
            initConnectionStateFlic();
        } else {
            startActivity(new Intent(PanicButtonSettingsActivity.this, FlicConnectWizartActivity.class));
            finish();
        }
    }

    @Click(R.id.mFlic2UnPair)
    void onPairUnpairFlic2() {
        // Same flow for Flic 2, with its own manager and wizard.
        if (Flic2ManagerPG.INSTANCE.hasConnectedButton()) {
            Flic2ManagerPG.INSTANCE.unpair();
            mFlic2UnPair.setText(R.string.pair_btn);
            initConnectionStateFlic();
        } else {
            startActivity(new Intent(PanicButtonSettingsActivity.this, Flic2ConnectWizartActivity.class));
            finish();
        }
    }

    @Click(R.id.mInReachUnPair)
    void onPairUnpairInReach() {
        BluetoothDevice device = InReachManagerPG.INSTANCE.getPairedDevice();
        // A paired device is unpaired and the section is shown as disconnected; without one, a
        // device picker dialog is opened instead.
        if (device != null) {
            InReachManagerPG.INSTANCE.unpairDevice(device);
            mInReachUnPair.setText(R.string.pair_btn);
            initConnectionStateInReach(false);
        } else {
            InreachDevicesListDialog dialog = new InreachDevicesListDialog();
            // The adapter starts with an empty list.
            dialog.setAdapter(new InreachDeviceAdapter(PanicButtonSettingsActivity.this, R.layout.listitem_device, new ArrayList<>()));
            dialog.setCallback(new InreachDevicesListDialog.InreachDialogCallback() {
                @Override
                public void onDeviceSelected(BluetoothDevice device) {
                    // The section is shown as connected only when pairDevice reports success; on
                    // failure the dialog stays open so another device can be picked.
                    if (InReachManagerPG.INSTANCE.pairDevice(device)) {
                        dialog.dismiss();
                        mInReachUnPair.setText(R.string.bluetooth_unpair);
                        initConnectionStateInReach(true);
                    } else {
                        Toast.makeText(PanicButtonSettingsActivity.this, "Failed to connect", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDismissBluetoothDialog() {
                    dialog.dismiss();
                }
            });
            // The dialog cannot be cancelled by back or an outside tap, so it closes only through
            // its callbacks, and it is retained across configuration changes.
            dialog.setCancelable(false);
            dialog.setRetainInstance(true);
            dialog.show(getSupportFragmentManager(), "tag");
        }
    }

    @Override
    public void onConnectionStateChange() {
        initConnectionStateFlic();
    }

    @Click(R.id.mFindFlicBtn)
    void onFindFlic() {
        // Uses the same find flow as the panic button, so it starts the alerts on every enabled
        // and usable device.
        DialogFragment dialog = new FindPanicButtonDialog();
        dialog.show(getSupportFragmentManager(), "FindPanicButtonDialog");
        startButtonFinding();
    }

    @Click(R.id.mHowItWorksFlic1)
    void onHowItWorksFlic1() {
        // Opens the same help page as the panic button's how-it-works button.
        startActivity(new Intent(this, HowItWorksWebViewActivity_.class));
    }

    @Click(R.id.mHowItWorksFlic2)
    void onHowItWorksFlic2() {
        // Opens the same help page as the other two how-it-works buttons.
        startActivity(new Intent(this, HowItWorksWebViewActivity_.class));
    }

}

/*
 * Pairs simulated Bluetooth panic buttons through the app's own screens, using Robolectric's
 * Bluetooth shadows in place of a radio. A scan result is fed to the callback the wizard
 * registered. connect() reports the link both to the GATT callback and to the BluetoothManager,
 * and a characteristic change on the device's first GATT acts as a press. start() turns the
 * adapter on, binds the VSN service by hand, logs in and opens the main screen. setupRow() reaches
 * the Integrations list row, and open() takes the next started activity of the wanted class and
 * sets it up. Each test uses its own MAC address, so its device shadow starts with no GATTs from
 * another test.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;
import java.util.UUID;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import rootservice.RootService;

/**
 * Bluetooth panic buttons the host's Bluetooth reports, from the side menu's Integrations: a VSN
 * button is paired, named, seen connected in the settings, raises the alert when pressed and is
 * unpaired; a Flic and a Flic 2 button are paired, seen in the settings, raise the alert when held,
 * and are unpaired.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothButtonsJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { Session.ACCESS_TOKEN = null; RootService.stop(); }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is Robolectric's shadowed default adapter, so its enabled state and its scan callbacks
     * are driven through shadowOf(adapter).
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Test
    public void pairNameSeeAndUnpairAVsnButtonItsPressRaisesTheAlert() throws Exception {
        BluetoothDevice button = adapter.getRemoteDevice("00:11:22:33:44:55");
        MainActivity main = start();

        // Row 0 of the setup list is the VSN button.
        BluetoothConnectWizardActivity_ wizard = open(setupRow(main, 0), BluetoothConnectWizardActivity_.class);
        // The VSN wizard scans through the adapter's single legacy LE scan callback. It is given
        // the device with an RSSI of -40 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(button, -40, new byte[0]);
        wizard.findViewById(R.id.btn_next).performClick();
        // Settling lets the "tag" dialog appear, and its first group row is then picked.
        Jobs.settle();
        ((ListView) dialog(wizard, "tag").findViewById(R.id.groups_list)).performItemClick(null, 0, 0);
        connect(button);
        // The button is connected before confirming, so the confirm step finds the link already
        // up.
        wizard.findViewById(R.id.btn_confirm).performClick();
        Jobs.settle();
        ((EditText) shadowOf(dialog(wizard, "NAME_YOUR_BUTTON_DIALOG")).getView()).setText("My button");
        // The name typed into the dialog's EditText view is saved with the positive button, and
        // the pairing preference must then contain it.
        dialog(wizard, "NAME_YOUR_BUTTON_DIALOG").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        // Accepting the warning makes the wizard start the settings screen, which open() then
        // takes.
        dialog(wizard, "WARNING_DIALOG_TAG").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        PanicButtonSettingsActivity_ settings = open(wizard, PanicButtonSettingsActivity_.class);
        assertEquals("Connected", settings.mConnectionState.getText().toString());
        // The paired device is kept as a string (JSON, as the how-it-works test stores it) under
        // PAIRED_DEVICE_EXTRA, so a match on the name proves it was saved.
        assertTrue(app.getSharedPreferences(PanicButtonSettingsActivity.PAIRED_DEVICE_PREF, 0)
                .getString(PanicButtonSettingsActivity.PAIRED_DEVICE_EXTRA, "").contains("My button"));
        // The first GATT the app opened on the device receives a change on the BUTTON_PRESS
        // characteristic with value 1, which stands for a press.
        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                new BluetoothGattCharacteristic(BluetoothLeService.BUTTON_PRESS, 0, 0), new byte[]{1});
        Jobs.until(() -> Session.appState == Storage.AppState.ALARM);
        // Unpairing both resets the button's label to "Pair" and removes the preference key, not
        // just its value.
        settings.mUnpairBtn.performClick();
        assertEquals("Pair", settings.mUnpairBtn.getText().toString());
        assertFalse(app.getSharedPreferences(PanicButtonSettingsActivity.PAIRED_DEVICE_PREF, 0)
                .contains(PanicButtonSettingsActivity.PAIRED_DEVICE_EXTRA));
    }

    @Test
    public void pairAFlicButtonItsHeldPressRaisesTheAlertThenUnpair() throws Exception {
        BluetoothDevice button = adapter.getRemoteDevice("00:11:22:33:44:66");
        MainActivity main = start();
        // Row 1 is the Flic button and row 2 the Flic 2 button. Both go through the same
        // pairAndPress steps.
        FlicConnectWizartActivity wizard = open(setupRow(main, 1), FlicConnectWizartActivity.class);
        pairAndPress(main, wizard, button);
        assertEquals("Connected", settingsOf(main).mConnectionStateFlic.getText().toString());
        // settingsOf returns the settings screen cached by pairAndPress, so the unpair and the
        // label check hit one instance.
        settingsOf(main).mFlicUnPair.performClick();
        assertEquals("Pair", settingsOf(main).mFlicUnPair.getText().toString());
    }

    @Test
    public void pairAFlic2ButtonItsHeldPressRaisesTheAlertThenUnpair() throws Exception {
        BluetoothDevice button = adapter.getRemoteDevice("00:11:22:33:44:77");
        MainActivity main = start();
        Flic2ConnectWizartActivity wizard = open(setupRow(main, 2), Flic2ConnectWizartActivity.class);
        pairAndPress(main, wizard, button);
        assertEquals("Connected", settingsOf(main).mConnectionStateFlic2.getText().toString());
        settingsOf(main).mFlic2UnPair.performClick();
        assertEquals("Pair", settingsOf(main).mFlic2UnPair.getText().toString());
    }

    @Test
    public void howItWorksOfAPairedButtonOpensItsPage() throws Exception {
        // commit() writes the pairing synchronously, so the settings screen reads it when it is
        // created.
        app.getSharedPreferences(PanicButtonSettingsActivity.PAIRED_DEVICE_PREF, 0).edit().putString(
                PanicButtonSettingsActivity.PAIRED_DEVICE_EXTRA, "{\"deviceName\":\"My button\",\"deviceMac\":\"00:11:22:33:44:88\"}").commit();
        // With a paired device stored, VSN row 0 must start the settings screen instead of the
        // wizard, and open() fails if it does not.
        PanicButtonSettingsActivity_ settings = open(setupRow(start(), 0), PanicButtonSettingsActivity_.class);
        settings.findViewById(R.id.how_it_works_btn).performClick();
        HowItWorksWebViewActivity_ page = open(settings, HowItWorksWebViewActivity_.class);
        // The page shows its WebView as the view of the fragment in fragment_container, and the
        // URL it last loaded must be the how_it_works_url resource.
        WebView web = (WebView) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(page.getString(R.string.how_it_works_url), shadowOf(web).getLastLoadedUrl());
    }

    /** The wizard's scan finds the button, it connects, the warning is accepted; the settings show it; held 3 s it raises the alert. */
    private void pairAndPress(MainActivity main, FragmentActivity wizard, BluetoothDevice button) throws Exception {
        // The Flic wizards scan through the BluetoothLeScanner rather than the legacy callback.
        // The first registered ScanCallback gets a result for the device with no scan record and
        // an RSSI of -40.
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(button, null, -40, 0));
        connect(button);
        // Waits until the wizard has added its warning dialog fragment, which it does only after
        // the connection is reported.
        Jobs.until(() -> wizard.getSupportFragmentManager().findFragmentByTag("WARNING_DIALOG_TAG") != null);
        dialog(wizard, "WARNING_DIALOG_TAG").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        assertTrue(wizard.isFinishing());
        // Clearing the cache makes settingsOf open a new settings screen, built after the pairing.
        settings = null;
        settingsOf(main);

        BluetoothGatt gatt = shadowOf(button).getBluetoothGatts().get(0);
        // Any characteristic UUID works here, unlike the VSN test's BUTTON_PRESS. The alert state
        // is then waited for, not read at once.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0), new byte[]{1});
        Jobs.until(() -> Session.appState == Storage.AppState.ALARM);
    }

    /**
     * Holds the settings screen opened from the side menu within one test. Each test gets a new
     * instance of this class, so the field starts as null.
     */
    private PanicButtonSettingsActivity_ settings;

    private PanicButtonSettingsActivity_ settingsOf(MainActivity main) throws Exception {
        if (settings == null) {
            // The side menu row is built through the adapter's getView and clicked, which starts
            // Integrations from the main screen.
            main.sideMenuAdapter.getView(main.sideMenuAdapter.getIntegrationsIndex(), null, main.drawerListView).performClick();
            settings = open(main, PanicButtonSettingsActivity_.class);
        }
        return settings;
    }

    private MainActivity start() throws Exception {
        shadowOf(adapter).setEnabled(true);
        // Resets the state that an earlier test's alert left at ALARM, so that waiting for ALARM
        // proves a new press.
        Session.appState = Storage.AppState.TRACK;
        // Robolectric runs no service by itself: the app's bindings reach the VSN service this way
        BluetoothLeService vsn = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Any bindService call for BluetoothLeService then receives the binder of the service
        // created here.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), vsn.onBind(null));
        Jobs.login("kim@example.org", "Buttons123");
        MainActivity main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(app, false, false, false)).setup().get();
        Jobs.settle();
        return main;
    }

    /** Integrations in the side menu, then the setup list's row (VSN, Flic, Flic 2). */
    private Activity setupRow(MainActivity main, int row) throws Exception {
        main.sideMenuAdapter.getView(main.sideMenuAdapter.getIntegrationsIndex(), null, main.drawerListView).performClick();
        BluetoothSetupActivity setup = open(main, BluetoothSetupActivity.class);
        ((RecyclerView) setup.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        return setup;
    }

    /** The host connects the button and reports the link. */
    private void connect(BluetoothDevice button) throws Exception {
        shadowOf(button).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The device is also registered with the BluetoothManager as a connected GATT device. This
        // way the link is visible both through the callback and through the manager's device
        // lists.
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, button);
        Jobs.settle();
    }

    /** The activity the given one started last, of the given class, set up. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        // Settling first lets pending work start its activities before the queue is read.
        Jobs.settle();
        Intent next;
        // Intents for other classes, and intents with no component, are taken off the queue and
        // skipped. The loop stops at the first match or when the queue runs empty.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(cls.getName())));
        assertTrue("no " + cls.getSimpleName() + " started", next != null);
        // setup() creates, starts and resumes the activity with the found intent, and settling
        // then lets its first jobs run.
        T a = Robolectric.buildActivity(cls, next).setup().get();
        Jobs.settle();
        return a;
    }

    private static AlertDialog dialog(FragmentActivity a, String tag) {
        // The tag must name a DialogFragment that the activity has added, and its dialog must be
        // an AlertDialog.
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}

/*
 * Starts the Flic pairing wizard while Bluetooth is off, and expects its own alert asking to turn
 * Bluetooth on. The Flic library is initialised and FlicManagerPG is given the application context
 * before the activity is built, so the wizard starts with both set up.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.mm.neopanicguard.neopg.flic.FlicManagerPG;
import io.flic.poiclib.FlicManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Pairing a Flic button with Bluetooth off: the wizard shows its own Bluetooth warning. */
@RunWith(RobolectricTestRunner.class)
public class FlicConnectWizartActivityTest {
    @Test
    public void withBluetoothOffTheWizardAsksToEnableIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        FlicManager.init(ctx, "app id", "app secret");
        FlicManagerPG.INSTANCE.setContext(ctx);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        Robolectric.buildActivity(FlicConnectWizartActivity.class).setup();
        // Idling the main looper runs the work the wizard posted, so its dialog exists when it is
        // read.
        ShadowLooper.idleMainLooper();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The exact message text is compared, so a change to that string breaks this test.
        assertEquals("Bluetooth is currently disabled on this device, please enable and try again.",
                shadowOf(error).getMessage().toString());
    }
}

// Stand-in for the Flic (1) button SDK, io.flic.poiclib (not served, and it drives real buttons):
// plain code on Android's Bluetooth classes, which the host provides. Pairing scans with the host's
// adapter (FlicScanWizard); known buttons are kept in the app's preferences and connect over GATT,
// and a paired button's press reaches the app's listener (FlicButton). Callbacks run on the main thread.
package io.flic.poiclib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlicManager {
    private static final String PREFS = "io.flic.poiclib.buttons";
    private static FlicManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, FlicButton> buttons = new LinkedHashMap<>();
    private final FlicScanWizard scanWizard = new FlicScanWizard(this, handler);

    private FlicManager(Context context) {
        this.context = context;
        for (String address : prefs().getAll().keySet()) {
            buttons.put(address, new FlicButton(context, handler, address));
        }
    }

    /** The app id and secret license the real SDK; this stand-in has nothing to license. */
    public static synchronized void init(Context context, String appId, String appSecret) {
        if (instance == null) instance = new FlicManager(context.getApplicationContext());
    }

    public static synchronized FlicManager getManager() {
        if (instance == null) throw new IllegalStateException("FlicManager.init was not called");
        return instance;
    }

    public synchronized List<FlicButton> getKnownButtons() {
        return new ArrayList<>(buttons.values());
    }

    public synchronized void forgetButton(FlicButton button) {
        if (button == null) return;
        button.disconnect();
        buttons.remove(button.getBdAddr());
        prefs().edit().remove(button.getBdAddr()).apply();
    }

    public FlicScanWizard getScanWizard() {
        return scanWizard;
    }

    synchronized boolean isKnown(String address) {
        return buttons.containsKey(address);
    }

    synchronized FlicButton add(String address) {
        FlicButton button = new FlicButton(context, handler, address);
        buttons.put(address, button);
        prefs().edit().putBoolean(address, true).apply();
        return button;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

package com.mm.neopanicguard.neopg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lokalise.sdk.Lokalise;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.squareup.picasso.PicassoProvider;
import com.vsnmobil.vsnconnect.service.BluetoothLeService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import rootservice.RootService;

/**
 * The start command (README), not a test: starts the server stand-in, then the launcher activity, and takes the steps of
 * -Dsteps in order (README lists them; -Dstandin=off starts without the server), doing the host's part as a phone does
 * (the app installed signed, its services run and bound, screens drawn each frame, a killed process closes the app,
 * an accelerometer and a camera that records), following the activities the app starts and printing the visible texts,
 * the toasts and notifications, and the intents it hands to other apps after each step.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.Recorder.class)
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<String, BluetoothDevice> buttons = new HashMap<>();
    private final Map<ActivityController<?>, ActivityController<?>> results = new HashMap<>(); // a screen started for a result: who asked
    private final Set<Notification> notices = Collections.newSetFromMap(new IdentityHashMap<>());
    private ActivityController<?> asker; // the screen that last asked another app for a result, and its intent
    private Intent asked;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Application app = RuntimeEnvironment.getApplication();
    private int shots = 0, startId = 0, toasts = 0, fixes = 0;
    private long lastTick = System.currentTimeMillis();

    @Test public void run() throws Exception {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() { // the stand-in's log (the SMS it sent) is read from here
            @Override public void write(int b) { out.write(b); log.write(b); }
            @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); log.write(b, off, len); } // whole characters: each write is read as text
        }, true));
        if (!"off".equals(System.getProperty("standin"))) RootService.ensureStarted();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
                | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        info.signatures = new Signature[]{new Signature("3082")}; // installed signed, as on a phone
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true); // a phone with Bluetooth LE
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // an accelerometer
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // and a camera
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // each sound plays for a second
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mm.safer.com.squareup.picasso"); // the host starts the manifest's providers
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager().resolveContentProvider("com.mm.safer.fileprovider", PackageManager.GET_META_DATA));
        // a bound service is created (once) and its binder handed to the connection, as Android does
        ReflectionHelpers.setField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForIntent", new HashMap<Object, Object>() {
            @Override public Object getOrDefault(Object key, Object none) {
                Intent i = ((Intent.FilterComparison) key).getIntent();
                binds.add(i);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), service(i).get().onBind(i));
                return get(key);
            }
        });
        launch();
        settle(1000);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank()) continue;
            String[] s = step.trim().split(":", 2), kv = s.length > 1 ? s[1].split("=", 2) : s;
            System.out.println("> " + step.trim());
            Activity a = stack.isEmpty() ? null : stack.peek().get();
            if (a == null && "tap enter type back allow shot hold slide pick".contains(s[0])) { System.out.println("(app closed)"); continue; }
            switch (s[0]) {
                case "tap": tap(view(a, s[1])); break;
                case "enter": view(a, s[1]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); break;
                case "type": ((TextView) view(a, kv[0])).setText(kv[1]); break;
                case "back": a.onBackPressed(); break;
                case "allow": allow(a); break;
                case "wait": settle(Math.round(Double.parseDouble(s[1]) * 1000)); continue;
                case "shot": shot(a); continue;
                case "server": if (s[1].equals("on")) RootService.ensureStarted(); else RootService.stop(); continue;
                case "hold": { View v = view(a, kv[0]); touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2); run(Double.parseDouble(kv[1])); touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2); break; }
                case "slide": { View v = view(a, kv[0]); float x = v.getWidth() * (kv.length > 1 ? Float.parseFloat(kv[1]) : 1); touch(v, MotionEvent.ACTION_DOWN, 0); touch(v, MotionEvent.ACTION_MOVE, x); touch(v, MotionEvent.ACTION_UP, x); break; }
                case "sms": app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.getPackageName())
                        .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS)).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code is: " + sms())); break;
                case "fix": fix(kv[0].split(",")); break;
                case "push": push(kv[0], kv[1]); break;
                case "notification": newest().contentIntent.send(); break;
                case "bluetooth": shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(s[1].equals("on")); break;
                case "button": button(s[1]); break;
                case "press": press(buttons.get(kv[0]), Double.parseDouble(kv[1])); break;
                case "reopen": close(); launch(); break;
                case "shake": for (int i = 0; i < Double.parseDouble(kv[1]) * 10; i++) { move(i % 2 == 0 ? Float.parseFloat(kv[0]) : -Float.parseFloat(kv[0]), 0, 9.8f); tick(); } break;
                case "fall": move(0, 0, 0); run(0.6); move(Float.parseFloat(s[1]), 0, 9.8f); break; // weightless for a drop of 1.8 m, then the impact
                case "volume": for (int i = 0; i < Integer.parseInt(s[1]); i++) { app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")); run(0.3); } break;
                case "pick": pick(s[1].split("x")); break;
                default: throw new IllegalArgumentException(step);
            }
            settle(1000);
        }
        RootService.stop();
    }

    void launch() {
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent i) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    /** The running service the intent names (an implicit one resolved in the manifest), created on its first use. */
    @SuppressWarnings("unchecked")
    ServiceController<? extends Service> service(Intent i) {
        String name = i.getComponent() != null ? i.getComponent().getClassName() : app.getPackageManager().resolveService(i, 0).serviceInfo.name;
        return services.computeIfAbsent(name, n -> Robolectric.buildService((Class<? extends Service>) ReflectionHelpers.loadClass(getClass().getClassLoader(), n), i).create());
    }

    /** Runs the phone until no activity came or went and no background task ran for quietMs (max 30 s, or quietMs when longer). */
    void settle(long quietMs) throws Exception {
        long end = System.currentTimeMillis() + Math.max(30000, quietMs);
        for (long last = System.currentTimeMillis(); System.currentTimeMillis() < end; ) {
            if (tick() | ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) last = System.currentTimeMillis();
            else if (System.currentTimeMillis() - last > quietMs) break;
        }
        if (stack.isEmpty()) System.out.println("(app closed)");
        else dump(stack.peek().get());
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) System.out.println("  (toast) " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            if (notices.add(n)) System.out.println("  (notification) " + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT)
                    + (n.extras.get(Notification.EXTRA_BIG_TEXT) != null ? " / " + n.extras.get(Notification.EXTRA_BIG_TEXT) : ""));
    }

    /** Runs the phone for the given seconds. */
    void run(double seconds) throws Exception {
        for (long end = System.currentTimeMillis() + Math.round(seconds * 1000); System.currentTimeMillis() < end; ) tick();
    }

    /** The app's screens close (its task is removed); its services go on. */
    void close() {
        for (ActivityController<? extends Activity> c : stack) (c == stack.peek() ? c.pause().stop() : c).destroy();
        stack.clear();
    }

    /**
     * 100 ms of the phone: the main looper runs up to now (its clock keeps up with the real one), started activities and
     * services start, stopped services stop, finished activities go, the top screen draws a frame (animations, drawers, a
     * held button move on). True when an activity came or went.
     */
    boolean tick() throws Exception {
        long now = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(Math.max(1, now - lastTick), TimeUnit.MILLISECONDS);
        lastTick = now;
        boolean changed = false;
        if (ShadowProcess.wasKilled(Process.myPid())) { // the app ended its own process: everything closes, and what it held in memory goes
            ShadowProcess.clearKilledProcesses();
            close();
            for (ServiceController<? extends Service> c : services.values()) c.destroy();
            services.clear();
            ReflectionHelpers.setStaticField(RegistrationManager_.class, "instance_", null); // the settings the splash fetched
            Session.ACCESS_TOKEN = null;
            ReflectionHelpers.<List<?>>getStaticField(Lokalise.class, "callbacks").clear(); // the splashes' update callbacks
            changed = true;
        }
        for (ShadowActivity.IntentForResult r; (r = ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult")) != null; ) {
            Intent next = r.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) continue; // answered by the allow step
            if (next.getComponent() == null) { // handed to another app
                System.out.println("  (intent) " + next.getAction() + " " + next.getData() + " " + next.getType());
                if (r.requestCode >= 0) { asker = stack.peek(); asked = next; }
                continue;
            }
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) close();
            ActivityController<?> from = stack.peek(); // the screen under the new one pauses and stops, and restarts when it is on top again
            if (from != null) from.pause();
            stack.push(start(next));
            if (from != null) from.stop();
            if (r.requestCode >= 0) results.put(stack.peek(), from);
            changed = true;
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (!binds.remove(i)) service(i).withIntent(i).startCommand(0, ++startId);
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        services.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController<?>[0])) {
            if (c.get().isFinishing()) {
                boolean top = c == stack.peek();
                stack.remove(c);
                if (top) c.pause();
                ActivityController<?> to = results.remove(c); // the screen that asked gets the result before it is on top again
                if (stack.contains(to)) shadowOf(to.get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                if (top && !stack.isEmpty()) stack.peek().restart().resume();
                (top ? c.stop() : c).destroy(); // those under the top are stopped already
                changed = true;
            }
        }
        if (!stack.isEmpty()) frame(stack.peek().get());
        Thread.sleep(100);
        return changed;
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A view of the activity or of its open dialog, by id name or by its text (a text shown, not typed, first). */
    static View view(Activity a, String idOrText) {
        Dialog d = dialog();
        View[] roots = d != null ? new View[]{d.getWindow().getDecorView(), a.getWindow().getDecorView()}
                : new View[]{a.getWindow().getDecorView()};
        int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
        for (boolean typed : new boolean[]{false, true}) for (View root : roots) {
            View v = id != 0 ? last(root, x -> x.getId() == id) : null;
            if (v == null && id != 0) v = root.findViewById(id);
            if (v == null) v = last(root, x -> x instanceof TextView && (typed || !(x instanceof EditText)) && idOrText.contentEquals(((TextView) x).getText()));
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view with id or text " + idOrText);
    }

    /** The last shown view that matches: of fragments stacked in one container, the one on top. */
    static View last(View v, Predicate<View> match) {
        if (!v.isShown()) return null;
        View found = match.test(v) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = last(((ViewGroup) v).getChildAt(i), match);
                if (f != null) found = f;
            }
        }
        return found;
    }

    /** A click on the view, or on the clickable view holding it (none when disabled); a row of a list (one in a dialog too) is the list's item click. */
    static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        if (!v.isEnabled()) return;
        if (v.isClickable() || !(v.getParent() instanceof AdapterView)) { v.performClick(); return; }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int at = list.getPositionForView(v);
        list.performItemClick(v, at, list.getItemIdAtPosition(at));
    }

    /** A finger on the view at x (its middle row): down, move or up. */
    static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0));
    }

    /** Grants the permissions the activity last asked for and hands it the answer, as a user tapping Allow (nothing when none asked). */
    static void allow(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        if (r == null) return;
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
    }

    /** The code of the SMS the stand-in sent last. */
    String sms() {
        Matcher m = Pattern.compile("verification code (\\d+)").matcher(log.toString());
        String code = "";
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Each of the phone's location providers (GPS, network) reports this place. */
    void fix(String[] latLng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        fixes++;
        for (String provider : lm.getAllProviders()) {
            Location l = new Location(provider);
            l.setLatitude(Double.parseDouble(latLng[0]));
            l.setLongitude(Double.parseDouble(latLng[1]));
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(TimeUnit.HOURS.toNanos(fixes)); // an hour after the last fix: no request's interval holds it back
            l.setAccuracy(5);
            shadowOf(lm).simulateLocation(l);
        }
    }

    /** A push of that title and body reaches the app's messaging service. */
    void push(String title, String body) throws Exception {
        JSONObject content = new JSONObject().put("title", title).put("body", body);
        app.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName())
                .putExtra("data", new JSONObject().put("content", content).toString()));
    }

    Notification newest() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream().max(Comparator.comparingLong(n -> n.when)).orElse(null);
    }

    /** The accelerometer reads these x, y, z (m/s²). */
    void move(float... xyz) {
        SensorManager sm = app.getSystemService(SensorManager.class);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(xyz).build());
    }

    /** The other app last asked for a result (gallery, camera) answers with a picture of that size: the camera writes it where it was told, the gallery hands its address. */
    void pick(String[] size) throws Exception {
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked = Uri.fromFile(new File(app.getCacheDir(), "picked.png"));
        Bitmap b = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF4A7FB0); // one solid colour
        try (OutputStream o = app.getContentResolver().openOutputStream(out != null ? out : picked)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        shadowOf(asker.get()).receiveResult(asked, Activity.RESULT_OK, out != null ? null : new Intent().setData(picked));
    }

    /** The phone's camera: a recording started leaves a short clip in the file the app named. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation protected void start() {
            super.start();
            try { Files.write(Paths.get(getOutputPath()), new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'}); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }

    /** A button of that name comes in range: the scans running find it, and it takes the links the app opens to it. */
    void button(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice b = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", buttons.size() + 1));
        buttons.put(name, b);
        shadowOf(b).setGattConnectionInterceptor(gatt -> new Handler(Looper.getMainLooper()).post(() -> {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            shadowOf(app.getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, b);
        }));
        for (BluetoothAdapter.LeScanCallback c : shadowOf(adapter).getLeScanCallbacks()) c.onLeScan(b, -40, new byte[0]);
        if (adapter.isEnabled()) for (ScanCallback c : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) c.onScanResult(1, new ScanResult(b, null, -40, 0));
    }

    /** The button is held down for the given seconds, then let go (a notification of 1, then of 0, on its press characteristic). */
    void press(BluetoothDevice b, double seconds) throws Exception {
        for (byte value : new byte[]{1, 0}) {
            for (BluetoothGatt g : shadowOf(b).getBluetoothGatts())
                shadowOf(g).getGattCallback().onCharacteristicChanged(g, new BluetoothGattCharacteristic(BluetoothLeService.BUTTON_PRESS, 0, 0), new byte[]{value});
            if (value == 1) run(seconds);
        }
    }

    static void dump(Activity a) {
        System.out.println("[" + a.getClass().getSimpleName() + "]");
        dump(a.getWindow().getDecorView());
        Dialog d = dialog();
        if (d != null) {
            System.out.println("[dialog]");
            dump(d.getWindow().getDecorView());
        }
    }

    static void dump(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String id = v.getId() > 0xFFFFFF ? v.getResources().getResourceEntryName(v.getId()) : "-"; // an id set in code names no resource
            if (t.getText().length() > 0 || t.getHint() != null)
                System.out.println("  " + id + ": " + (t.getText().length() > 0 ? t.getText() : "(hint) " + t.getHint()));
        }
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) System.out.println("  (web) " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }

    /** The screen (and its open dialog) drawn as the phone draws a frame. */
    static Bitmap frame(Activity a) {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        drawingTime(root);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            drawingTime(dv);
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        return b;
    }

    /** The frame's time, as the phone's draw pass sets it: animations are drawn as they stand now. */
    static void drawingTime(View root) {
        Object info = ReflectionHelpers.getField(root, "mAttachInfo");
        if (info != null) ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
    }

    void shot(Activity a) throws Exception {
        String file = "target/start-" + (++shots) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) { frame(a).compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("  saved " + file);
    }
}

package com.mm.neopanicguard.neopg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.squareup.picasso.PicassoProvider;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import rootservice.RootService;

/**
 * The start command (README), not a test: starts the server stand-in, then the launcher activity,
 * and takes the steps of -Dsteps in order ("tap:idOrText", "type:id=text", "enter:id", "back", "allow" (the permissions asked for), "wait:seconds",
 * "shot", "server:on" / "server:off"; -Dstandin=off starts without the server), following the activities the app starts and printing the visible texts after each.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int shots = 0;

    @Test public void run() throws Exception {
        if (!"off".equals(System.getProperty("standin"))) RootService.ensureStarted();
        Context ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mm.safer.com.squareup.picasso"); // the host starts the manifest's providers
        stack.push(start(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())));
        settle(1000);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank() || stack.isEmpty()) continue;
            String[] s = step.trim().split(":", 2);
            System.out.println("> " + step.trim());
            Activity a = stack.peek().get();
            switch (s[0]) {
                case "tap": { View v = view(a, s[1]); while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent(); v.performClick(); break; }
                case "enter": view(a, s[1]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); break;
                case "type": { String[] kv = s[1].split("=", 2); ((TextView) view(a, kv[0])).setText(kv[1]); break; }
                case "back": a.onBackPressed(); break;
                case "allow": allow(a); break;
                case "wait": settle(Math.round(Double.parseDouble(s[1]) * 1000)); continue;
                case "shot": shot(a); continue;
                case "server": if (s[1].equals("on")) RootService.ensureStarted(); else RootService.stop(); continue;
                default: throw new IllegalArgumentException(step);
            }
            settle(1000);
        }
        RootService.stop();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent i) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    /** Runs the main looper until nothing new happened for quietMs (max 30 s), following started activities. */
    void settle(long quietMs) throws Exception {
        long last = System.currentTimeMillis(), end = last + 30000;
        while (!stack.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next;
            while ((next = shadowOf(stack.peek().get()).getNextStartedActivity()) != null && next.getComponent() != null) {
                stack.push(start(next));
                last = System.currentTimeMillis();
            }
            for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController<?>[0])) {
                if (c.get().isFinishing()) {
                    stack.remove(c);
                    c.pause().stop().destroy();
                    last = System.currentTimeMillis();
                }
            }
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            if (!busy && System.currentTimeMillis() - last > quietMs) break;
            Thread.sleep(100);
        }
        if (stack.isEmpty()) System.out.println("(app closed)");
        else dump(stack.peek().get());
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A view of the activity or of its open dialog, by id name or by its text. */
    static View view(Activity a, String idOrText) {
        Dialog d = dialog();
        View[] roots = d != null ? new View[]{d.getWindow().getDecorView(), a.getWindow().getDecorView()}
                : new View[]{a.getWindow().getDecorView()};
        int id = a.getResources().getIdentifier(idOrText, "id", a.getPackageName());
        for (View root : roots) {
            View v = id != 0 ? last(root, x -> x.getId() == id) : null;
            if (v == null && id != 0) v = root.findViewById(id);
            if (v == null) v = last(root, x -> x instanceof TextView && idOrText.contentEquals(((TextView) x).getText()));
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

    /** Grants the permissions the activity last asked for and hands it the answer, as a user tapping Allow. */
    static void allow(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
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
            String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-";
            if (t.getText().length() > 0 || t.getHint() != null)
                System.out.println("  " + id + ": " + (t.getText().length() > 0 ? t.getText() : "(hint) " + t.getHint()));
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }

    void shot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        String file = "target/start-" + (++shots) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("  saved " + file);
    }
}

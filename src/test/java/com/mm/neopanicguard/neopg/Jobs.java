package com.mm.neopanicguard.neopg;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ComponentController;
import org.robolectric.shadows.ShadowLooper;

/** Steps the job tests share: the main looper, a login through the app's RegistrationManager, the server's answers. */
public final class Jobs {
    private Jobs() { }

    /** Runs the main looper for about a second, letting background calls answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static final List<Object> kept = new ArrayList<>();

    /** Keeps what the test built (a screen, a service or its controller) for stopTimers. */
    public static <T> T keep(T built) {
        kept.add(built instanceof ComponentController ? ((ComponentController<?, ?>) built).get() : built);
        return built;
    }

    /**
     * For @After: cancels the timers in the Timer fields of what the test kept (the slideshow's runs until Login or
     * Register, the location service's until the service is destroyed), then waits until no timer has work left (the
     * shake wheel's end by themselves), so that none posts to a later test's main looper.
     */
    public static void stopTimers() throws Exception {
        for (Object o : kept)
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getType() == Timer.class && f.trySetAccessible() && f.get(o) instanceof Timer t) t.cancel();
        kept.clear();
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && t.getState() != Thread.State.WAITING));
    }

    /** The settings the splash fetches. */
    public static void settings() throws InterruptedException {
        boolean[] done = {false};
        RegistrationManager_.getInstance_(RuntimeEnvironment.getApplication()).getAppSettings(callback(done, 0));
        until(() -> done[0]);
    }

    /** The settings, then the login the login screen makes. */
    public static void login(String email, String password) throws InterruptedException {
        Session.ACCESS_TOKEN = null; // a token of an earlier test's server would be refused
        settings();
        boolean[] done = {false};
        RegistrationManager_.getInstance_(RuntimeEnvironment.getApplication()).loginToAppWithEmail(email, password, callback(done, 0));
        until(() -> done[0]);
        assertTrue("not logged in", Session.ACCESS_TOKEN != null);
    }

    private static RegistrationManager.Callback callback(boolean[] done, int i) {
        return new RegistrationManager.Callback() {
            @Override public void onSuccess() { done[i] = true; }
            @Override public void onError(String errorMessage) { done[i] = true; }
        };
    }

    /** The server's JSON answer to a GET with the session's token. */
    public static JsonObject server(String path) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://api.rootservice.example/api/" + path).openConnection();
        c.setRequestProperty("Auth-Token", Session.ACCESS_TOKEN);
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The first error of the server's answer to a GET. */
    public static String refusal(String path) throws Exception {
        return server(path).getAsJsonArray("error").get(0).getAsString();
    }
}

// Stand-in for Lokalise's over-the-air strings (they come from Lokalise's servers, which the host
// can't reach): no update is ever available, and the callbacks are told so on the main thread.
package com.lokalise.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Lokalise {
    private static final List<LokaliseCallback> callbacks = new CopyOnWriteArrayList<>();

    private Lokalise() {
    }

    public static void addCallback(LokaliseCallback callback) {
        callbacks.add(callback);
    }

    public static void removeCallback(LokaliseCallback callback) {
        callbacks.remove(callback);
    }

    public static void updateTranslations() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (LokaliseCallback callback : callbacks) callback.onUpdateNotNeeded();
        });
    }
}

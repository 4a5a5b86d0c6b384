package com.mm.neopanicguard.neopg;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lokalise.sdk.LokaliseContextWrapper;
import com.mm.neopanicguard.neopg.cache.CountryCacheManager;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.LifecycleHandler;
import com.twilio.chat.demo.BasicChatClient;
import com.zendevan.inreachapp.service.InReachManagerPG;

/**
 * The app's Application: the context the session and helpers use (Session.unwrappedContext, and
 * Session.context with Lokalise's translations), the crash flag handler, the visibility of the
 * app's screens, the chat client and the inReach connection; the country dialling prefixes.
 */
public class Application extends android.app.Application {

    private final LifecycleHandler lifecycleHandler = new LifecycleHandler();

    /**
     * The response centre chat client.
     */
    public BasicChatClient basicClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Session.unwrappedContext = this;
        Session.context = LokaliseContextWrapper.wrap(this);
        CountryCacheManager.INSTANCE.cacheCountryInformation(this);
        Thread.setDefaultUncaughtExceptionHandler(new ThreadExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        registerActivityLifecycleCallbacks(lifecycleHandler);
        basicClient = new BasicChatClient(this);
    }

    /**
     * True while at least one of the app's activities is started.
     */
    public boolean isVisible() {
        return lifecycleHandler.isVisible();
    }

    /**
     * Callable from any thread; the toast is shown on the main thread.
     */
    public void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void startInReachService() {
        InReachManagerPG.INSTANCE.registerMessenger();
    }

    public void stopInReachService() {
        InReachManagerPG.INSTANCE.unregisterMessenger();
    }
}
